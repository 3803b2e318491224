package CytaNia.graphs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Shortest paths over the edge weights of a graph, which must not be negative.
 */
public class Dijkstra {

	protected IGraph graph;

	public Dijkstra(IGraph graph) {
		this.graph = graph;
	}

	/**
	 * @return the vertices from..to of a path of least total weight, or an empty path (length -1)
	 * when to cannot be reached from from
	 */
	public Path getShortestPath(Object from, Object to) {
		HashMap<Object,Integer> dist = new HashMap<Object,Integer>();
		HashMap<Object,Object> pred = new HashMap<Object,Object>();
		LinkedList<Object> open = new LinkedList<Object>();
		dist.put(from, 0);
		open.add(from);
		while (!open.isEmpty()) {
			// settles the open vertex nearest to from
			Object u = open.getFirst();
			for (Iterator<Object> it = open.iterator(); it.hasNext();) {
				Object o = it.next();
				if (dist.get(o) < dist.get(u)) {
					u = o;
				}
			}
			open.remove(u);
			if (u.equals(to)) {
				Path p = new Path();
				for (Object v = to; v != null; v = pred.get(v)) {
					p.verticesList.add(0, v);
				}
				return p;
			}
			for (Iterator it = graph.getAdjacentVertices(u); it.hasNext();) {
				Object v = it.next();
				int d = dist.get(u) + graph.getEdgeWeight(u, v);
				if (!dist.containsKey(v) || d < dist.get(v)) {
					if (!dist.containsKey(v)) {
						open.add(v);
					}
					dist.put(v, d);
					pred.put(v, u);
				}
			}
		}
		return new Path();
	}

}
