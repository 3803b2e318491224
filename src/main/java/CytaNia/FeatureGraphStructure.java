package CytaNia;

import CytaNia.graphs.AdjacencyMatrixGraph;
import CytaNia.graphs.CycleDecomposition;
import CytaNia.graphs.Dijkstra;
import CytaNia.graphs.Path;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * dg is keyed by feature labels, while edgesmat is keyed by vertex indices. addEdge fills both
 * together.
 */
public class FeatureGraphStructure {

	
	protected AdjacencyMatrixGraph dg;
	protected LinkedList<Edge> edges;
	protected LinkedList<Integer> nodes;
	protected Edge[][] edgesmat;
	protected int m,n;
	 
	
	public FeatureGraphStructure(int nbV) {
		this.dg=new AdjacencyMatrixGraph(nbV);
		m=0;
		n=0;
		this.edges=new LinkedList<Edge>();
		this.nodes= new LinkedList<Integer>();
		this.edgesmat = new Edge[nbV][nbV];
	}

	public void addVertex(int label) {
		try{
			this.dg.addVertex(label);
			this.nodes.add(label);
			n++;
		}catch(Exception e){e.printStackTrace();}
	}
	
		public void addEdge(int v1, int v2, int node1, int node2) {
			try{
				// Every edge gets weight 1.
				this.dg.addEdge(node1, node2,1);
				this.edges.addLast(new Edge(node1, node2));
				this.edgesmat[v1][v2]=this.edges.getLast();
				m++;
			}catch(Exception e){e.printStackTrace();}
		}

		
		public AdjacencyMatrixGraph getGraph(){
			return this.dg;
		}
		

		/**
		 * node must map indices 0..n-1 to labels. For each ordered pair, joins the shortest path
		 * there and back into a cycle. The pair (j,i) yields the same cycle again, which
		 * containPath filters out. Cycles longer than FeatureParser.MaxCycleSize are dropped.
		 */
		public LinkedList<Path> computeCycles(HashMap map, int[] node) {
			Dijkstra spaths = new Dijkstra(this.dg);
			Path p1,p2;
			LinkedList<Path> cycles = new LinkedList<Path>();
			Path p;
			for(int i=0;i<n;i++)
				for(int j=0;j<n;j++)
					if(i!=j){
						p1=spaths.getShortestPath(node[i], node[j]);
						p2=spaths.getShortestPath(node[j], node[i]);
						if(p1.getLength()>0 && p2.getLength()>0 && p1.isCompatible(p2)){
							p=new Path(p1,p2);
							if(p.getLength()<=FeatureParser.MaxCycleSize && !containPath(cycles, p)){
								p.computeEdgeList(this.edgesmat, map);
								cycles.add(p);
							}
						}
					}
			return cycles;
		}

		
		/**
		 * Sorts the caller's list by length and removes from it until it is empty. Each round
		 * greedily adds the cycles that addCycle accepts, shortest first, then drops the last
		 * accepted one. An empty list yields one empty decomposition.
		 */
		public List<CycleDecomposition> computeCycleDecomp(LinkedList<Path> paths) {
			LinkedList<CycleDecomposition> retl= new LinkedList<CycleDecomposition>();
			CycleDecomposition decomp;
			if(!paths.isEmpty()){
				Collections.sort(paths, new PathComparator());
				Path lastCycle;
				Iterator<Path> it;
				Path p;
				while(!paths.isEmpty()){
					lastCycle=null;
					decomp= new CycleDecomposition(edges, nodes);
					it=paths.iterator();
					while(it.hasNext()){
						p=it.next();
						if(decomp.addCycle(p)){
							lastCycle=p;
						}
					}
					paths.remove(lastCycle);
					retl.add(decomp);
				}
			}else{
				decomp= new CycleDecomposition(edges, nodes);
				retl.add(decomp);
			}
			return retl;
		}
		
		public class PathComparator implements Comparator{

			public int compare(Object o, Object o2) {
				Path v1=(Path)o;
				Path v2=(Path)o2;
				int w1= v1.getLength();
				int w2= v2.getLength();
				if(w1<w2)
					return -1;
				else if(w1==w2)
					return 0;
				else
					return 1;
			}
			
		}

		/**
		 * Rejects the new path if some stored o has the same vertices or gives o.isIncluded(path).
		 * Otherwise it removes the first stored o for which path.isIncluded(o) holds and stops
		 * there, so at most one path is removed per call.
		 */
		public boolean containPath(LinkedList<Path> paths, Path path){
			Iterator it = paths.iterator();
			while(it.hasNext()){
				Path o = (Path)it.next();
				if(o.isIncluded(path) || o.isEqual(path)){
					return true;
				}else if(path.isIncluded(o)){
					it.remove();
					return false;
				}
			}
			return false;
		}

}
