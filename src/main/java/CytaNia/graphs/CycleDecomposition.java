package CytaNia.graphs;

import CytaNia.Edge;

import choco.integer.IntDomainVar;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *   
 * Path collection to manage cycle decomposition
 *      
 *  We maintain a list of remanining verticies and another of remaining edges
 *  so as to keep justtrack of the <b>yet available</b> edges and verticies
 * 
 */
public class CycleDecomposition {
	public LinkedList<Path> cycleDecomposition;
	public LinkedList<Edge> remainingEdges;
	public LinkedList<Integer> remainingNodes;
	
	/**
	 * Both lists are copied, so later removals never touch the caller's lists.
	 */
	public CycleDecomposition(LinkedList<Edge> allEdges, LinkedList<Integer> allNodes){
		this.cycleDecomposition = new LinkedList<Path>();
		this.remainingEdges = new LinkedList<Edge>();
		this.remainingEdges.addAll(allEdges);
		this.remainingNodes = new LinkedList<Integer>();
		this.remainingNodes.addAll(allNodes);
	}
	
	
	/**
	 * 
	 * @return the Array of the paths cost variables of cycles
	 * of the decomposition
	 */
	public IntDomainVar[] getEdgeVarTable(){
		// Array order is insertion order; entries stay null for paths whose cost variables were
		// never set.
		IntDomainVar[] tab = new IntDomainVar[this.cycleDecomposition.size()];
		int cpt = 0;
		for(Iterator it = this.cycleDecomposition.iterator() ; it.hasNext() ; ){
			Path path = (Path) it.next();
			tab[cpt] = path.edge_cost;
			cpt++;
		}
		
		return tab;
	}
	
	public IntDomainVar[] getNodeVarTable(){
		IntDomainVar[] tab = new IntDomainVar[this.cycleDecomposition.size()];
		int cpt = 0;
		for(Iterator it = this.cycleDecomposition.iterator() ; it.hasNext() ; ){
			Path path = (Path) it.next();
			tab[cpt] = path.node_cost;
			cpt++;
		}
		
		return tab;
	}
	
	public int getSize(){
		return this.cycleDecomposition.size();
	}
	
	public Iterator<Path> cycleIterator(){
		return this.cycleDecomposition.iterator();
	}
	
	/**
	 * Adds p only if it shares no vertex with a stored cycle; otherwise nothing changes. The edges
	 * removed come from p.edgecycle, so computeEdgeList must have run first.
	 */
	public boolean addCycle(Path p){
		if(!this.intersectDecomposition(p)){
			this.cycleDecomposition.add(p);
			/** remove concerned edges and nodes from remaining lists */
			this.remainingEdges.removeAll(p.edgecycle);
			this.remainingNodes.removeAll(p.verticesList);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Only vertices are compared; one shared vertex is enough to return true.
	 */
	public boolean intersectDecomposition(Path p){
		for(Iterator<Path> it = this.cycleDecomposition.iterator() ; it.hasNext() ;){
			Path path = it.next();
			if(!path.isDisjoint(p)){
				return true;
			}
		}
		return false;
	}

}
