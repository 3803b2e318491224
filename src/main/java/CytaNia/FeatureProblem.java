/*
 * Holds a choco constraint model of the feature problem: 0/1 variables for features (fbool),
 * preference relations (pbool) and hard pairs (hbool), an integer variable per feature (feat), and
 * an objective equal to the cost-weighted sum of feature and preference variables. The parser
 * calls stateProblem first, then setGraphMapping, postPreferences and postHard line by line, the
 * cost setters, postObjective and the cut methods, and finally solve. Cut methods translate graph
 * paths given in file ids to indices through map and read relation variables and weights from
 * vmapping and cost. solve maximizes the objective under a static cost-ordered branching.
 */
package CytaNia;

import CytaNia.constraints.BoolAnd;
import CytaNia.constraints.ConditionalConfig2;
import CytaNia.constraints.ConditionnalConfig;
import CytaNia.constraints.CycleBound;
import CytaNia.constraints.DominanceRuleConstraint;
import CytaNia.graphs.CycleDecomposition;
import CytaNia.graphs.Path;

import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.search.DecreasingDomain;
import choco.integer.search.StaticVarOrder;
import choco.util.UtilAlgo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class FeatureProblem{

	protected int nbFeature;
	protected int nbRelations;
	protected int nbHardCts;
	protected String name;
	
	/**
	 * map sends file ids to indices and invmap sends them back; vmapping[i][j] and cost[i][j] hold
	 * the variable and weight of the relation from index i to index j, staying null and 0 where
	 * none exists.
	 */
	protected HashMap<Integer,Integer> map;
	protected int[] invmap;
	protected int[] f_costs;
	protected int[] w_costs;
	/**
	 * allb and allcoefs are index-aligned, features first, then preferences; solve later reorders
	 * allb by cost.
	 */
	protected int[] allcoefs;
	protected IntDomainVar[][] vmapping;
	protected int[][] cost;
	
	protected Problem pb;
    protected IntDomainVar[] fbool;
    protected IntDomainVar[] pbool;
    protected IntDomainVar[] hbool;
    protected IntDomainVar[] allb;
    protected IntDomainVar[] feat;
   
    protected IntDomainVar objective;
    protected long time;

	public FeatureProblem(String name,int nbF,int nbR,int nbHardCts){
		nbFeature = nbF;
		nbRelations = nbR;
        this.nbHardCts = nbHardCts;
		vmapping = new IntDomainVar[nbF][nbF];
		cost = new int[nbF][nbF];
		this.name = name;
	}
	
	public void setF_costs(int[] f_costs) {
		this.f_costs = f_costs;
	}

	public void setW_costs(int[] w_costs) {
		this.w_costs = w_costs;
	}
	
	public void setGraphMapping(HashMap<Integer,Integer> m){
		map = m;
		// Sized from fbool, so stateProblem must run first; with duplicate file ids some slots
		// keep 0.
		invmap = new int[fbool.length];
		Iterator<Integer> it = map.keySet().iterator();
		for(;it.hasNext();){
			Integer k = it.next();
			invmap[map.get(k)] = k;
		}
	}

	
	/**
	 * Records the relation variable and weight for the ordered pair (f1,f2), given as indices, and
	 * ties it to both features' variables through ConditionnalConfig.
	 */
	public void postPreferences(int c,int pref,int f1,int f2){
		vmapping[f1][f2] = pbool[pref];
		cost[f1][f2] = c;
		pb.post(new ConditionnalConfig(pbool[pref],
				new IntDomainVar[]{fbool[f1],fbool[f2]},feat[f1],feat[f2]));
	}

	public void postHard(int hct,int f1,int f2){
		// Overwrites any preference variable stored for the same ordered pair while cost keeps the
		// preference weight, so later cuts on that pair use the hard variable.
		vmapping[f1][f2] = hbool[hct];
		pb.post(new BoolAnd(hbool[hct],fbool[f1],fbool[f2]));
        pb.post(new ConditionalConfig2(fbool[f1],fbool[f2],feat[f1],feat[f2]));
    }

	/**
	 * Closes the cycle with the pair from the last vertex back to the first: for vertices a, b, c
	 * the variables are (a,b), (b,c), (c,a) and their sum must stay below 3.
	 */
	public void postEdgeCut(Path p){
			Iterator<Integer> it = p.verticesList.iterator();
    		IntDomainVar[] cut_vars = new IntDomainVar[p.getLength()+1];
    		int cpt = 0;
    		int first = map.get(it.next());
    		int prev = first;
    		for(;it.hasNext();){
    			int succ = map.get(it.next());
    			cut_vars[cpt] = vmapping[prev][succ];
    			prev = succ;	cpt++;    			
    		}
    		cut_vars[cpt] = vmapping[prev][first];
    		
            pb.post(pb.lt(pb.sum(cut_vars), cut_vars.length));
		}
	

    /**
     * With four vertices, at most three of their fbool variables can be 1.
     */
    public void postNodeCut(Path p){
            Iterator<Integer> it = p.verticesList.iterator();
            IntDomainVar[] cut_vars = new IntDomainVar[p.verticesList.size()];
            int cpt = 0;
            for(;it.hasNext();){
                int node = map.get(it.next());            
                cut_vars[cpt] = fbool[node];
                cpt++;
            }
            pb.post(pb.lt(pb.sum(cut_vars), cut_vars.length));
    }

    /**
     * Like postEdgeCut, but keeps each pair's weight, sorts weights and variables together and
     * links them to the path's edge_cost variable through CycleBound.
     */
    public void postCycleEdgeBoundCuts(Path p){
        Iterator<Integer> it = p.verticesList.iterator();
        IntDomainVar[] cut_vars = new IntDomainVar[p.getLength()+1];
        int[] coefs = new int[p.getLength()+1];
        int cpt = 0;
        int first = map.get(it.next());
        int prev = first;
        for(;it.hasNext();){
            int succ = map.get(it.next());
            cut_vars[cpt] = vmapping[prev][succ];
            coefs[cpt] = cost[prev][succ];
            prev = succ;	cpt++;
        }
        cut_vars[cpt] = vmapping[prev][first];
        coefs[cpt] = cost[prev][first];

        UtilAlgo.quicksort(coefs,cut_vars,0,coefs.length-1);
        pb.post(new CycleBound(p.edge_cost,cut_vars,coefs));
    }

    //posts a CycleBound on the feature variables of the path, weighted by the feature costs
    //and sorted by cost, linked to the path's node_cost variable.
    public void postCycleNodeBoundCuts(Path p){
        Iterator<Integer> it = p.verticesList.iterator();
        IntDomainVar[] cut_vars = new IntDomainVar[p.verticesList.size()];
        int[] coefs = new int[p.verticesList.size()];
        int cpt = 0;
        for(;it.hasNext();){
            int node = map.get(it.next());
            cut_vars[cpt] = fbool[node];
            coefs[cpt] = f_costs[node];
            cpt++;
        }
        UtilAlgo.quicksort(coefs,cut_vars,0,coefs.length-1);
        pb.post(new CycleBound(p.node_cost,cut_vars,coefs));
    }



    //nodes and edges must be in same cycle
    public void postCycleDecomposition(CycleDecomposition node_cd,CycleDecomposition edges_cd){


            // Bounds are posted only for paths whose cost variable is not yet created, so a path
            // shared by several pairings is bounded once.
            postAllDecompBounds(node_cd,true);
            postAllDecompBounds(edges_cd,false);

        // Remaining-cost and total variables share the 0..100000 range of the objective.
        IntDomainVar remEdgesCost = pb.makeBoundIntVar("remEB",0,100000);
        IntDomainVar remNodesCost = pb.makeBoundIntVar("remNB",0,100000);
            
        IntDomainVar cycleUB = pb.makeBoundIntVar("cycB",0,100000);

        postSumEdgesEqual(edges_cd.remainingEdges,remEdgesCost);
        postSumNodesEqual(node_cd.remainingNodes,remNodesCost);

        IntDomainVar[] nodes = node_cd.getNodeVarTable();
        IntDomainVar[] edges = edges_cd.getEdgeVarTable();
        // Holds the node table, then the edge table, then the two remaining costs; their sum
        // defines cycleUB, which caps the objective from above.
        IntDomainVar[] interBounds = new IntDomainVar[nodes.length+edges.length+2];
        for(int i=0;i<nodes.length;i++)
            interBounds[i] = nodes[i];
        for(int i=0;i<edges.length;i++)
            interBounds[i+nodes.length] = edges[i];

        interBounds[nodes.length+edges.length] = remEdgesCost;
        interBounds[nodes.length+edges.length+1] = remNodesCost;

        pb.post(pb.eq(pb.sum(interBounds),cycleUB));
        pb.post(pb.leq(objective,cycleUB));
    }

    public void postAllDecompBounds(CycleDecomposition cd,boolean node){
        for(Iterator<Path> pit=cd.cycleDecomposition.iterator();pit.hasNext();){
            Path p = pit.next();
            if(!p.isVarSet()){
              // Must run before the bound cut, which reads the path's node_cost or edge_cost
              // variable.
              p.setPathVarCost(pb);
              if (node)
                  postCycleNodeBoundCuts(p);
              else
                  postCycleEdgeBoundCuts(p);
            }
        }
    }

    /**
     * Posts the constraint
     * sum(cost_e . y_e) == ccost
     * over the given edges.
     */
    public void postSumEdgesEqual(LinkedList<Edge> ledges,IntDomainVar ccost){
        IntDomainVar[] cut_vars = new IntDomainVar[ledges.size()];
        int[] coeff= new int[ledges.size()];
        int cpt = 0;
        for(Iterator<Edge> it= ledges.iterator();it.hasNext();){
            Edge e = it.next();
            // Edge endpoints are file ids and are translated through map before indexing vmapping
            // and cost.
            cut_vars[cpt] = vmapping[map.get(e.s)][map.get(e.d)];
            coeff[cpt] = cost[map.get(e.s)][map.get(e.d)];
            cpt++;
        }
        pb.post(pb.eq(pb.scalar(cut_vars,coeff),ccost));
    }

    /**
     * Posts the constraint
     * sum(f_cost_i . x_i) == ccost
     * over the given nodes.
     */
    public void postSumNodesEqual(LinkedList<Integer> lnodes,IntDomainVar ccost){
        IntDomainVar[] cut_vars = new IntDomainVar[lnodes.size()];
        int[] coeff = new int[lnodes.size()];
        int cpt = 0;
        for(Iterator<Integer> it= lnodes.iterator();it.hasNext();){
            int node = map.get(it.next());
            cut_vars[cpt] = fbool[node];
            coeff[cpt] = f_costs[node];
            cpt++;
        }
        pb.post(pb.eq(pb.scalar(cut_vars,coeff),ccost));
    }

    public void postObjective(){
	    // Needs f_costs, w_costs, fbool and pbool; hard-pair variables carry no weight. With
	    // feature costs [3,5] and one preference of cost 2, objective = 3*bf0 + 5*bf1 + 2*pf0.
	    allcoefs = new int[nbFeature+nbRelations];
	    System.arraycopy(f_costs, 0, allcoefs, 0, f_costs.length);
	    System.arraycopy(w_costs, 0, allcoefs, f_costs.length, w_costs.length);
	    
	    allb = new IntDomainVar[nbFeature+nbRelations];
	    System.arraycopy(fbool, 0, allb, 0, fbool.length);
	    System.arraycopy(pbool, 0, allb, fbool.length, pbool.length);
	    
	    pb.post(pb.eq(pb.scalar(allcoefs,allb),objective));
	}

	public void postDominanceRule(FeatureGraphStructure hardg,HashMap map){
        // Uses invmap, so setGraphMapping must have run first.
        pb.post(new DominanceRuleConstraint(invmap,vmapping,fbool,hardg,map));
    }

	public void stateProblem(){
	    pb = new Problem();
	    // Enumerated 0/1 domains for the three boolean arrays; feat has bounds 1..nbFeature and
	    // the objective 0..100000, so totals above 100000 are excluded.
	    fbool = pb.makeEnumIntVarArray("bf",nbFeature,0,1);
	    pbool = pb.makeEnumIntVarArray("pf",nbRelations,0,1);
        hbool = pb.makeEnumIntVarArray("hf",nbHardCts,0,1);

        feat = pb.makeBoundIntVarArray("f",nbFeature,1,nbFeature);
	    objective = pb.makeBoundIntVar("obj",0,100000);    
	}
	
	public void solve(){
		// The comparator maps each variable to its cost before the sort, so reordering allb keeps
		// the pairing; variables come out by decreasing cost, e.g. costs 9, 5, 2.
		VarComparator vcomp = new VarComparator(allb,allcoefs);
		Arrays.sort(allb, vcomp);
	    pb.getSolver().setVarSelector(new StaticVarOrder(allb));
	    // Values are tried from the top of the domain down, so 1 before 0 for these booleans,
	    // selecting the costliest items first.
	    pb.getSolver().setValIterator(new DecreasingDomain());
	    try{
	    	pb.propagate();
	    	// Prints the objective's upper bound after initial propagation; if propagation throws,
	    	// the trace is printed and the search still runs.
	    	System.out.print(objective.getSup()+" ");
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
        pb.maximize(objective, false);
        printSearchData();
	}
	
	public void printSearchData(){
		int nbNodes = pb.getSolver().getSearchSolver().getNodeCount();
		// Milliseconds since FeatureParser.startTime, truncated to int; if no run set it, its
		// default 0 makes this the time since the epoch.
		int time = (int)(System.currentTimeMillis()-FeatureParser.startTime);
		System.out.println(name+" "+objective.getVal()+" "+nbNodes+" "+time);
	}

	
	/**
	 * Orders variables by descending cost; a variable missing from the table makes compare throw a
	 * NullPointerException on unboxing.
	 */
	public class VarComparator implements Comparator{
		 public Hashtable<IntDomainVar,Integer> map;
		 public VarComparator(IntDomainVar[] vs,int[] costs){
	    	 map = new Hashtable<IntDomainVar,Integer>();
	    	 for(int i=0;i<vs.length;i++){
	    		 map.put(vs[i],costs[i]);
	    	 }
	     }
		public int compare(Object o, Object o1) {
			IntDomainVar v1 = (IntDomainVar)o;
			IntDomainVar v2 = (IntDomainVar)o1;
			int w1 = map.get(v1);
			int w2 = map.get(v2);
			// Returns 1 when the first cost is smaller, so larger costs sort first.
			if(w1<w2)
				return 1;
			else if(w1==w2)
				return 0;
			else
				return -1;
		}
	}


}
