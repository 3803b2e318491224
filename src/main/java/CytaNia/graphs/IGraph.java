package CytaNia.graphs;

import java.util.Iterator;

/** graph interface */
public interface IGraph {

	public int getVerticesNumber();

	/**
	 * Vertices are passed as Object, so matching rests on the implementation's equals; no vertex
	 * type is fixed.
	 */
	public void addVertex(Object v);

	public void addEdge(Object v1, Object v2,int c);

	public void removeEdge(Object v1, Object v2);

	public boolean edgeExist(Object vi, Object vj);
	
	public boolean vertexExist(Object v);

	public int getEdgeWeight(Object vi, Object vj);

	/** return the sum of the weights */
	public int getEdgeWeight(Path p);

	/** return the adjacent vertices of vertex */
	public Iterator getAdjacentVertices(Object v);

	/** return the predecessors of vertex */
	public Iterator getPredecessors(Object v);

}
