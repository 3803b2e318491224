package CytaNia;

/**
 * The endpoints hold feature labels as passed by FeatureGraphStructure.addEdge, not vertex
 * indices.
 */
public class Edge {
	//source and destination vertices
	protected int s,d;
	public Edge(int s, int d) {
		super();
		this.s = s;
		this.d = d;
	}
}
