package CytaNia.constraints;

import CytaNia.FeatureGraphStructure;
import CytaNia.graphs.AdjacencyMatrixGraph;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.util.IntIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// TODO : is not restricted to boolean
// TODO faire les filtrages sur "necCos" (cf d'ou...)
/*
 * On peut ajouter 2 contraintes du genre lala
 * forall u \in U , v \in V , u \ne v :
 * necCost(u,v) < k ou b(u,v) ==> b(vu)
 * forall u\in U, v \in V : u \ne v :
 * b(u,v) != 1 <==> svNecCos(u,v) < k
 */
public class DominanceRuleConstraint extends AbstractLargeIntConstraint {

	protected int n;
	
	protected IntDomainVar[][] graph;

	// information sur l'interpretation "modele"
	protected IntDomainVar[] nodeV; // interpretation complete
	/**
	 * Position in the scope of each edge var. It is valid only where graph[i][j] is non-null;
	 * other entries stay 0.
	 */
	protected int [][] cIdx;
	/**
	 * Position of each node var, after all edge vars.
	 */
	protected int [] nodeIdx;

	// info sur l'interpretation "graphe de dominance"
	protected int [] map; // map node intern to extern config
	protected HashMap gmap; // map node extern to intern config
	
	
	protected FeatureGraphStructure compdg; // to build the failure graph

	/**
	 * Stands for "no path". Initial entries are at most cste, so Floyd-Warshall sums never exceed
	 * 2 * cste and cannot overflow; any distance below cste is a real path.
	 */
	protected int cste = 100000;

	// locale mamgaement
	protected int [][] neighboors;

	public DominanceRuleConstraint(
		int [] map,
		IntDomainVar[][] g_vars,
		IntDomainVar [] nodesVar,
		FeatureGraphStructure compdg,
		HashMap m 
	) {
		super(makeVars(g_vars, nodesVar));
		n = g_vars.length;
		graph = g_vars;
		nodeV = nodesVar;

		// used to get the var position from idx and var idx
		// in case of an awake on inst callback. This should not be the way to go
		// it may slow down the algorithm...
		int cpt = 0;

		cIdx = new int[n][n];
		nodeIdx = new int[n];

		// Entries must be visited in the same row-major order as makeVars so positions match the
		// scope. E.g. n = 2 with edges 0->1 and 1->0 gives cIdx[0][1] = 0, cIdx[1][0] = 1 and
		// nodeIdx = {2, 3}.
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (g_vars[i][j] != null) {
					cIdx[i][j] = cpt;
					cpt++;
				}
			}
		}

		for (int i = 0; i < n; i++) {
			nodeIdx[i] = cpt;
			cpt++;
		}

		// These must be set before buildNeighboors, which reads all three.
		this.map = map;
		gmap = m;
		this.compdg =  compdg;

		// build a nice management of the neighborood
		buildNeighboors();
	}

	/**
	 * Neighbour lists come from the fixed compdg graph, not from the current edge vars. Every
	 * adjacent vertex must have an entry in gmap; a missing one throws NullPointerException on
	 * intValue.
	 */
	public void buildNeighboors() {
		neighboors = new int[n][];
		AdjacencyMatrixGraph dg = compdg.getGraph();

		for (int i = 0; i < n; i++) {

			int realnode = map[i];

			neighboors[i] = new int[dg.getNbAdjacentVertices(realnode)];

			Iterator it = dg.getAdjacentVertices(realnode);
			int cpt = 0;

			while (it.hasNext()) {
				neighboors[i][cpt] = ((Integer) gmap.get(it.next())).intValue();
				cpt++;
			}
		}
	}


	/**
	 * Creates a linear list of integer domain vars from a 2D decision matrice
	 * and the node vars
	 */
	public static IntDomainVar [] makeVars(IntDomainVar [][] g_vars,    IntDomainVar [] nodesV   ) {
		List<IntDomainVar> flatVars = new LinkedList<IntDomainVar>();
		for (int i = 0; i < g_vars.length; i++) {
			// Assumes a square matrix in which every row has g_vars.length entries.
			for (int j = 0; j < g_vars.length; j++) {
				if (g_vars[i][j] != null) {
					flatVars.add(g_vars[i][j]);
				}
			}
		}
		for (int i = 0; i < nodesV.length; i++) {
			flatVars.add(nodesV[i]);
		}
		IntDomainVar [] tabVars = new IntDomainVar[flatVars.size()];
		for (int i = 0; i < tabVars.length; i++) {
			tabVars[i] = flatVars.get(i);
		}
		return tabVars;
	}

	// source, destination
	public int edgeCost(int s, int d) {

		if (s == d) {
			// walk without moving is for free
			return 0;
		}

		if (graph[s][d] != null && !graph[s][d].isInstantiatedTo(0)) {
			// edges not yet forbidden cost 1
			return 1;
		}
		else {
			// missing or forbidden edges cannot be walked
			return cste;
		}
	}

	// source, destination
	public int edgeCostBis(int s, int d) {

		if (s == d) {
			// walk without moving is for free
			return 0;
		}

		if (graph[s][d] != null && graph[s][d].isInstantiatedTo(1)) {
			// necessary edges cost 1
			return 1;
		}
		else {
			// other edges cannot be walked
			return cste;
		}		
	}

	// source, destination
	public boolean isNodesSet( int s, int d ){
		return nodeV[s].isInstantiatedTo(1) 
				&& nodeV[d].isInstantiatedTo(1);
	}

	/**
	 * check if i is part of a cycle in path.
	 * @param i the node
	 * @param path the shortest path matrix
	 * @return true if some edge i -> j can be closed by a path back to i
	 */
	public boolean isACycleFromNode(int i, int[][] path) {
		for (int j = 0; j < n; j++) {
			if (i == j)continue;
			// Checks only that an edge variable i -> j exists, whatever its value, and that j
			// reaches i.
			if (graph[i][j] != null && path[j][i] < cste) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates path in place and also returns it, in O(n^3).
	 */
	public int [][]  floydWarshall( int [][] path ) { 
		for (int k = 0; k < n; k++) {
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					path[i][j] = Math.min(path[i][j], path[i][k]  + path[k][j]);
				}
			}
		}
		return path;
	}


	public void pruneIntermediateForbiddenNodes(int i, int j) throws ContradictionException {

		for (int k = 0; k < neighboors[j].length; k++) {

			int succ = neighboors[j][k];

			// Skips going straight back; only a two-step route j -> succ -> i counts.
			if (succ == i) continue;

			for (int l = 0; l < neighboors[succ].length; l++) {

				int last = neighboors[succ][l];

				if (last == i) {
					// we could prune succ !
					nodeV[succ].instantiate(0, cIndices[nodeIdx[succ]]);
					// it is definitly a contradiction algorithm wise
					// in the algo implemented, we do absolutly not rely on nodes value for UP
					// so succ instantiating to 0 is also definitly 
					// a filtering algorithm wise
					break;
				}
			}
		}
	}

	/**
	 * When j is reachable from i through necessary edges, the edge j -> i is
	 * forbidden, the nodes closing a cycle back to i are pruned and
	 * the edge i -> j is required.
	 */
	public void propagate() throws ContradictionException {

		// Distances here use required edges only.
		int [][] path = new int[n][n];

		for (int i = 0; i < n ; i++) {
			for (int j = 0; j < n; j++) {
				path[i][j] = edgeCostBis(i, j);
			}
		}

		path = floydWarshall(path);

		for (int i = 0; i < n ; i++) {
			for (int j = 0; j < n; j++) {
				if (i == j) continue;
				// j is reachable from i through required edges, possibly over several nodes.
				if (path[i][j] < cste) {
					// Edge j -> i would close a cycle with that path, so it is forbidden. The null
					// check matters because cIdx is meaningful only for existing edge vars.
					if (graph[j][i] != null)
					graph[j][i].instantiate(0, cIndices[cIdx[j][i]]);

					// recursively prune all forbidden intermediary
					// neighboors of j
					// there are forbidden because they would be the last before going 
					// back of j
					pruneIntermediateForbiddenNodes(i, j);

					// path
					if (graph[i][j] != null && !graph[i][j].isInstantiated())
					graph[i][j].instantiate(1, cIndices[cIdx[i][j]]);
				}
			}
		}	
	}

	/**
	 * Overwrites the given matrix with distances over edges not yet forbidden.
	 */
	public void filterOnDominance(int [][] path) throws ContradictionException {

		// minimal path are useful to avoid cycle
		// to push next to the best solution
		for (int i = 0; i < n ; i++) {
			for (int j = 0; j < n; j++) {
				path[i][j] = edgeCost(i, j);
			}
		}

		path = floydWarshall(path);
		
		for (int i = 0; i < n; i++) {

			if (!nodeV[i].isInstantiated()) {
				// No edge out of i leads back to i, so node i is set to 1.
				if (!isACycleFromNode(i, path)) {
					// we have found a sv
					nodeV[i].instantiate(1, cIndices[nodeIdx[i]]);
				}
			}
		}

		// now filter by the failure
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (i == j) continue;

				// When both end nodes are at 1 and j cannot get back to i, the open edge i -> j is
				// required.
				if (graph[i][j] != null) {
					if (!graph[i][j].isInstantiated()) {
						if (isNodesSet(i, j)) {
							if (path[j][i] >= cste) {
								// it is no sv 
								graph[i][j].instantiate(1, cIndices[cIdx[i][j]] );
							}
							// TODO : hum even with this econdition  at I and J it should apply for every other nodes
						}
					}
				}
				
			}
		}
	}

	public void awakeOnInf(int idx) throws ContradictionException {
	}

	public void awakeOnSup(int idx) throws ContradictionException {
	}

	public void awakeOnInst(int idx) throws ContradictionException {
		// Only instantiations trigger work; the other events are ignored.
		constAwake(false);
	}

	public void awakeOnRem(int idx, int x) throws ContradictionException {
	}


	public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
		
	}

   public void awakeOnBounds(int varIndex) throws ContradictionException {
   }

	public boolean isSatisfied() {
		throw new Error("Error on Dominance rule constraint");
	}

}
