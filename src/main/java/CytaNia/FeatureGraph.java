package CytaNia;

import CytaNia.graphs.AdjacencyMatrixGraph;
import CytaNia.graphs.CycleDecomposition;
import CytaNia.graphs.Path;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps three graphs over the same vertices: preference edges, hard edges, and their union in the
 * complete graph. node maps a vertex index to its feature label.
 */
public class FeatureGraph {


	protected FeatureGraphStructure prefdg;//preference graph
	protected FeatureGraphStructure harddg;//hard graph
	protected FeatureGraphStructure compdg;//complete graph
	protected int[] node;
	protected int n;

	public FeatureGraph(int nbV){
		//preference graph
		this.prefdg = new FeatureGraphStructure(nbV);
		//hard graph
		this.harddg = new FeatureGraphStructure(nbV);
		//complete graph
		this.compdg = new FeatureGraphStructure(nbV);
		
		n=0;
		this.node =new int[nbV];
		
	}
	
	
	
	//add vertex to the preference, hard and complete graphs, need a feature id for display purpose
	public void addVertex(int v, int label) {
		// Indices must run 0..n-1 without gaps, because genGraph scans only the first n entries of
		// node. An out-of-range index is printed and leaves the graphs unchanged.
		try{
			this.node[v]= label;
			this.prefdg.addVertex(this.node[v]);
			this.harddg.addVertex(this.node[v]);
			this.compdg.addVertex(this.node[v]);
			n++;
		}catch(Exception e){e.printStackTrace();}
	}
	
	//add edge to either hard or preference graph, and always to the complete graph
	public void addEdges(int v1, int v2, boolean hard) {
		// v1 and v2 are indices. Each structure keeps them for its edge matrix and uses their
		// labels in its graph. Repeating a call appends a second Edge to the list.
		try{
			if(!hard){
				//prefdg is in fact the preference graph...
				this.prefdg.addEdge(v1,v2, this.node[v1], this.node[v2]);
			}else{
				this.harddg.addEdge(v1,v2, this.node[v1], this.node[v2]);
			}
			this.compdg.addEdge(v1,v2, this.node[v1], this.node[v2]);
		}catch(Exception e){e.printStackTrace();}
	}
	
	//compute preference cycles
	public LinkedList<Path> computePrefCycles(HashMap map){
		return this.prefdg.computeCycles(map, node);
	}
	
	//compute hard cycles
	public LinkedList<Path> computeHardCycles(HashMap map){
		return this.harddg.computeCycles(map, node);
	}
	
	//compute all cycles
	public LinkedList<Path> computeAllCycles(HashMap map){
		return this.compdg.computeCycles(map, node);
	}
	
	//compute hard cycle decomposition
	public List<CycleDecomposition> computeHardCycleDecomp(LinkedList<Path> paths){
		// The structure sorts and empties the given list, so pass a copy if the cycles are still
		// needed afterwards.
		return this.harddg.computeCycleDecomp(paths);
	}
	
	//compute preference cycle decomposition
	public List<CycleDecomposition> computePrefCycleDecomp(LinkedList<Path> paths){
		return this.prefdg.computeCycleDecomp(paths);
	}
	
	//does it contain a given path
	public boolean containPath(LinkedList<Path> paths, Path path){
		Iterator it = paths.iterator();
		while(it.hasNext()){
			Path o = (Path)it.next();
			if(o.isEqual(path)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Orders paths by ascending length.
	 */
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
	 * null writes the complete graph, true the hard one and false the preference one, to
	 * graph_null.dot, graph_true.dot or graph_false.dot in the working directory.
	 */
	public void genGraph(Boolean hard){
		try{
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File("graph_"+hard+".dot")));
		bw.write("digraph \"feature\" {\n");
		bw.write("node [\n");
		bw.write("fontname = \"Arial\"\n");
		bw.write("shape = \"circle\"\n");
		bw.write("width = \"0.400000\"\n");
		bw.write("height = \"0.400000\"\n");
		bw.write("color = \"black\"\n");
		bw.write("]\n");
		bw.write("edge [\n");
		bw.write("    color = \"black\"\n");
		bw.write("]\n");
		AdjacencyMatrixGraph g=null;
		if(hard==null)
			g = this.compdg.dg;
		else if(hard)
			g=this.harddg.dg;
		else 
			g = this.prefdg.dg;
		// Tests every ordered pair among the first n vertices, so each directed edge is written
		// once.
		for(int i=0;i<n;i++)
			for(int j=0;j<n;j++)
				if(g.edgeExist(this.node[i], this.node[j])){
					bw.write("\""+this.node[i]+"\" -> \""+this.node[j]+"\"\n");
				}
		bw.write("}");
		bw.flush();
		bw.close();
		}catch(Exception e){e.printStackTrace();}
		
	}

}
