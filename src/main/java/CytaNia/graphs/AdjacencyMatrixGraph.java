package CytaNia.graphs;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Directed weighted graph of at most nbV vertices. Row and column i of the matrices belong to the
 * i-th vertex added.
 */
public class AdjacencyMatrixGraph implements IGraph {

	protected Object[] vertices;
	protected int n;
	protected boolean[][] adj;
	protected int[][] weight;

	public AdjacencyMatrixGraph(int nbV) {
		this.vertices = new Object[nbV];
		this.n = 0;
		this.adj = new boolean[nbV][nbV];
		this.weight = new int[nbV][nbV];
	}

	/** rank of v among the vertices, -1 if absent */
	protected int indexOf(Object v) {
		for (int i = 0; i < n; i++) {
			if (this.vertices[i].equals(v)) {
				return i;
			}
		}
		return -1;
	}

	public int getVerticesNumber() {
		return n;
	}

	/** a vertex already there is not added twice */
	public void addVertex(Object v) {
		if (indexOf(v) < 0) {
			this.vertices[n] = v;
			n++;
		}
	}

	/** adding an edge again replaces its weight */
	public void addEdge(Object v1, Object v2, int c) {
		int i = indexOf(v1), j = indexOf(v2);
		this.adj[i][j] = true;
		this.weight[i][j] = c;
	}

	public void removeEdge(Object v1, Object v2) {
		this.adj[indexOf(v1)][indexOf(v2)] = false;
	}

	public boolean edgeExist(Object vi, Object vj) {
		int i = indexOf(vi), j = indexOf(vj);
		return i >= 0 && j >= 0 && this.adj[i][j];
	}

	public boolean vertexExist(Object v) {
		return indexOf(v) >= 0;
	}

	public int getEdgeWeight(Object vi, Object vj) {
		return this.weight[indexOf(vi)][indexOf(vj)];
	}

	/** sum of the weights of the edges between consecutive vertices of the path */
	public int getEdgeWeight(Path p) {
		int w = 0;
		for (int k = 0; k < p.getLength(); k++) {
			w += getEdgeWeight(p.get(k), p.get(k + 1));
		}
		return w;
	}

	/** return the successors of vertex, in the order they were added */
	public Iterator getAdjacentVertices(Object v) {
		int i = indexOf(v);
		LinkedList l = new LinkedList();
		for (int j = 0; j < n; j++) {
			if (this.adj[i][j]) {
				l.add(this.vertices[j]);
			}
		}
		return l.iterator();
	}

	public int getNbAdjacentVertices(Object v) {
		int i = indexOf(v), nb = 0;
		for (int j = 0; j < n; j++) {
			if (this.adj[i][j]) {
				nb++;
			}
		}
		return nb;
	}

	public Iterator getPredecessors(Object v) {
		int j = indexOf(v);
		LinkedList l = new LinkedList();
		for (int i = 0; i < n; i++) {
			if (this.adj[i][j]) {
				l.add(this.vertices[i]);
			}
		}
		return l.iterator();
	}

}
