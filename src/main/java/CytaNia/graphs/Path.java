package CytaNia.graphs;

import CytaNia.Edge;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Path implements Cloneable {
		//ArrayList because we need to access verticies index
		public ArrayList verticesList;
		// a path contains a list of Edge
		public LinkedList<Edge> edgecycle;
		
		public IntDomainVar edge_cost;
		public IntDomainVar node_cost;
		
		public Path() {
		    this.verticesList = new ArrayList();
		    this.edgecycle = new LinkedList<Edge>();
		}
		
		/**
		 * Path as subtour constructor
		 * @param p
		 * @param q
		 */
		public Path(Path p , Path q){
			// The edge list is left empty and the cost variables null.
			this.verticesList = new ArrayList();
		    this.edgecycle = new LinkedList<Edge>();
		    // vertices of p then those of q, without duplicates
			for(Iterator it = p.verticesList.iterator() ; it.hasNext() ;){
				Object o = it.next();
				if(!this.verticesList.contains(o)){
					this.verticesList.add(o);
				}
			}
			
			for(Iterator it = q.verticesList.iterator() ; it.hasNext() ;){
				Object o = it.next();
				if(!this.verticesList.contains(o)){
					this.verticesList.add(o);
				}
			}
		}
		
		public boolean isVarSet(){
			return edge_cost != null && node_cost != null;
		}
		
		/**
		 * The list is kept, not copied, and must be an ArrayList; edgecycle stays null here.
		 */
		public Path(List list) {
		    this.verticesList = (ArrayList)list;
		}
		
		public void setPathVarCost(AbstractProblem problem_){
			// The vertex string makes each variable name, e.g. "ep 1-2-3".
			edge_cost = problem_.makeBoundIntVar("ep "+ this.toString(), 0, 1000000);
			node_cost = problem_.makeBoundIntVar("np "+ this.toString(), 0, 1000000);
		}
		
		/**
		 * Check if two path are compatible i.e have exactly two common
		 * vertices
		 * @return true [-->-->-->-->]
	             * 			    |....|
	             *            [-->-->-->-->]
	             * 
		 */
		public boolean isCompatible(Path p){
			// Counts the vertices of p found here, a repeated vertex counting each time; a-b-c and
			// c-d-a give 2.
			int cpt = 0;
			for(Iterator it = p.verticesList.iterator() ; it.hasNext() ;){
				Object o = it.next();
				if(this.verticesList.contains(o)){
					cpt++;
				}
			}
			return (cpt == 2);
		}
		
		/**
		 * see if two paths have common verticies
		 * @param p
		 * @return
		 */
		public boolean isDisjoint(Path p){
			for(Iterator it = p.verticesList.iterator(); it.hasNext() ;){
				Object o = it.next();
				if(this.verticesList.contains(o)){
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Order is ignored: every vertex of p must appear here and the lengths must match.
		 */
		public boolean isEqual(Path p){
			for(Iterator it = p.verticesList.iterator(); it.hasNext() ;){
				Object o = it.next();
				if(!this.verticesList.contains(o)){
					return false;
				}
			}
			return p.getLength() == this.getLength();
		}
		
		/**
		 * verify if the path is strictly included in path entered:
		 * all of its verticies are present in it and it is shorter
		 * @param p
		 * @return
		 */
		public boolean isIncluded(Path p){
			if(this.getLength() > p.getLength()){
				return false;
			}
			for(Iterator it = this.verticesList.iterator(); it.hasNext() ;){
				Object o = it.next();
				if(!p.verticesList.contains(o)){
					return false;
				}
			}
			return this.getLength() < p.getLength();
		}
		
		/**
		 * Generate the edges list for the current path
		 * with nodes index in vertexIndex HashTable
		 */
		public void computeEdgeList(Edge [][] edgeMatrix , HashMap<Integer,Integer> vertexIndex ){
			// Closes the cycle: vertices a,b,c give edges a→b, b→c and c→a, and one vertex gives
			// its self entry. Every vertex must be a key of vertexIndex, and an empty path throws.
			this.edgecycle = new LinkedList<Edge>();
			Edge e;
			int firstNode , beginNode , endNode ;
			Iterator it = this.verticesList.iterator();
			//get the index of the begin node 
			firstNode = vertexIndex.get(it.next());
			beginNode = firstNode;
			endNode = beginNode;
			while(it.hasNext()){
				endNode = vertexIndex.get(it.next());
				e = edgeMatrix[beginNode][endNode];
				this.edgecycle.add(e);
				beginNode = endNode;
			}
			//Adding the ending edge from endNode back to the first node
			e = edgeMatrix[endNode][firstNode];
			this.edgecycle.add(e);
		}

		/**
		 * Counts the edges of the open path: three vertices give 2, an empty path gives -1.
		 */
		public int getLength() {
			return this.verticesList.size()-1;
		}
		
		public Path addVertex(Object o){
			this.verticesList.add(o);
			return this;
		}
		
		public Path addPath(Path p){
			this.verticesList.addAll(p.verticesList);
			return this;
		}
		
		public Object get(int a){
			return this.verticesList.get(a);
		}
		
		public Object getLast(){
			return this.verticesList.get(this.verticesList.size()-1);
		}
		
		@Override
		public Object clone() {
			Path newInstance = null;
			try {
				newInstance = (Path)super.clone();
			} catch(CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// Only the vertex list is copied; edgecycle and the cost variables stay shared with
			// the original.
			newInstance.verticesList = (ArrayList)this.verticesList.clone();
			return newInstance;
		}
		
		@Override
		public String toString(){
			String s = new String();
			for(Iterator iter = this.verticesList.iterator();iter.hasNext();){
				Object item = iter.next();
				s+= item.toString();
				if(iter.hasNext()){
					s+= "-";
				}
			}
			return s;
		}
		
		
	}
