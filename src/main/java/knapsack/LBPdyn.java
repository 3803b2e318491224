/*
 * Raises the objective's lower bound to the least number of nodes a VM placement must use. vars[i]
 * is the node of VM i, and filterOnSurface works on the cpu dimension. It takes the surface of
 * unplaced VMs and subtracts the room occupied nodes can still absorb. It then covers the rest
 * with the largest empty nodes first. That room is either all free space on occupied nodes or,
 * when RELAX_CONTINUE is false, an estimate built by computeVMSonNodes, partitionFilledBins and
 * evalPlacePerdue. These share ifb, partition, placeOcc and placeLibre, and need
 * setPlaceLibreOccupee to run first.
 */
package knapsack;

import choco.ContradictionException;
import choco.Problem;
import choco.Solver;
import choco.integer.IntDomainVar;
import choco.integer.IntVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.MinDomain;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class LBPdyn extends AbstractLargeIntConstraint {

    /** the maximum number of vms to place	 */
	protected int nbVms;

    /** the maximum number of nodes where vms to place */
	protected int nbNodes;

	protected int minVMcpu;

	protected int minVMmem;

	private IntDomainVar[] cpu;
	private IntDomainVar[] mem;

    private int[] consoCpu;
    private int[] consoMem;

	protected LinkedList<Partition> partition;
	/**
	 * Occupied nodes with room left, sorted by ascending free space, each listing the unplaced VMs
	 * whose domain still includes it.
	 */
	public LinkedList<InformedBin> ifb;
	protected int nbBinOccu;
	/**
	 * Surface of placed VMs per node; placeLibre is max capacity minus that, and nbBinOccu counts
	 * nodes whose placeOcc is above zero.
	 */
	protected int[] placeOcc;
    protected int[] placeLibre;

	/**
	 * When true, every free unit on occupied nodes counts as usable by unplaced VMs; when false,
	 * the partition estimate is used unless at most one node is occupied.
	 */
	protected static boolean RELAX_CONTINUE = true;
	protected static boolean PDYN = false;

	/**
	 * Time and search-node totals indexed by solve's ver; they must be allocated before solve
	 * runs, as testLBPdyn does.
	 */
	public static int[] temps;
	public static int[] nodes;

	// on left vars[0...nbVms-1] then obj, right cpu followed mem
	public static IntDomainVar[] makeTable(IntVar[] sVars, IntDomainVar obj, IntDomainVar[] cpu, IntDomainVar[] mem) {
		IntDomainVar[] vars = new IntDomainVar[sVars.length + 1 + cpu.length + mem.length];
		System.arraycopy(sVars,0,vars,0,sVars.length);
		vars[sVars.length] = obj;
		System.arraycopy(cpu,0,vars,sVars.length+1,cpu.length);
		System.arraycopy(mem,0,vars,sVars.length+1+cpu.length,mem.length);
		return vars;
	}


	public LBPdyn(IntDomainVar[] sVars, IntDomainVar obj, IntDomainVar[] cpu, IntDomainVar[] mem, int[] cpuConso, int[] memConso) {
		super(makeTable(sVars,obj,cpu,mem));
		this.problem = sVars[0].getProblem();
		nbVms = sVars.length;
		nbNodes = cpu.length;
        this.cpu = cpu;
        this.mem = mem;
        consoCpu = cpuConso;
        consoMem = memConso;
        this.partition = new LinkedList<Partition>();
        this.placeLibre = new int[nbNodes];
        this.placeOcc = new int[nbNodes];
    }

	/**
	 * idx 0 selects the cpu dimension and any other value the mem dimension; the node surface
	 * getters follow the same rule.
	 */
	public int getVmsSurface(int idx, int vm) {
		if(idx == 0) return consoCpu[vm];
		else return consoMem[vm];
	}

	public int getNodeSurfaceMax(int idx, int node) {
		if(idx == 0) return cpu[node].getSup();
		else return mem[node].getSup();
	}

	public int getNodeSurfaceMin(int idx, int node) {
		if(idx == 0) return cpu[node].getInf();
		else return mem[node].getInf();
	}

	/**
	 * retourne la surface occupee par les vms de vmsb en utilisant qu'une seule fois les vms deja dans p.
	 */
	public int getVmsSurfaceDelta(int idx, Partition p, LinkedList vmsb) {
		int deltaCapa = 0;
		for(Iterator it = vmsb.iterator(); it.hasNext();) { int vm = (Integer) it.next();
			if(!p.contains(vm)) deltaCapa += getVmsSurface(idx, vm);
		}
		return deltaCapa;
	}

	public void partitionFilledBins(int idx) {
		partition.clear();
		Partition l;
		int binIdx = 0;
		while(binIdx < ifb.size()) {
			l = buildASetOfPartition(idx,binIdx);
			partition.add(l);
			// Each partition holds at least one bin and covers a consecutive run, so advancing by
			// its size reaches the next unassigned bin and the loop ends.
			binIdx += l.size();
		}
	}

	/**
	 * on commence au bin binidx et on continue tant que la distance reste croissante
	 */
	public Partition buildASetOfPartition(int idx, int ifbidx) {
		// D sums node max capacity minus newly counted VM surface. A bin joins when its capacity
		// is at least the surface of its VMs not already in p, and the first bin always joins. A
		// refused bin leaves nD below D, ending the loop, and starts the next partition. E.g. two
		// nodes of 100: the first lists VMs of 30 and 50, giving D=20; the second lists the 50
		// again plus a 40, so its delta is 40, nD=80 and it joins.
		Partition p = new Partition();

		int D=0, nD;
		int i=ifbidx;
		do {
			InformedBin ib = ifb.get(i);

			int deltaVmCost = getVmsSurfaceDelta(idx,p,ib.vmsAvailable);

			nD = D + getNodeSurfaceMax(idx,ib.realbin) - deltaVmCost;

			if((i == ifbidx) || (nD >= D)) {
				p.add(ib.vmsAvailable,ib.realbin,deltaVmCost,ib.placeLibre);
				D = nD;
			}
			i++;
		} while((i < ifb.size()) && (nD >= D));
		return p;
	}

	public int[] getVMSp(Partition p, int idx) {
		int[] coefs = new int[p.vmsPart.size()];
		int cpt=0;
		for(Iterator it=p.vmsPart.iterator(); it.hasNext(); ) {
			int v = (Integer) it.next();
			coefs[cpt] = getVmsSurface(idx,v);
			cpt++;
		}
		return coefs;
	}

	/**
	 * > = donc croissant
	 */
	public class BinComparator implements Comparator {
		/**
		 * Ties return 0 and Collections.sort is stable, so bins with equal free space keep their
		 * node order.
		 */
		public int compare(Object arg0, Object arg1) {
			InformedBin b1 = (InformedBin) arg0;
			InformedBin b2 = (InformedBin) arg1;
			if(b1.placeLibre < b2.placeLibre) return -1;
			else if(b1.placeLibre == b2.placeLibre) return 0;
			else return 1;
		}
	}

	/* pour tous les bins occupes ayant encore de la place libre, liste des vms non placees qui peuvent y aller;
	 * creation de la liste chainee ifb triee par place libre croissante.
	 */
	public void computeVMSonNodes(int idx) {
		ifb = new LinkedList<InformedBin>();
		int cpt=0;
		InformedBin ib;
		for(int b=0; b < nbNodes; b++) {
			if( (placeOcc[b] > 0) && (placeLibre[b] > 0) ) {
				ib = new InformedBin(cpt,b,placeLibre[b]);
				for(int i=0; i< nbVms; i++) {
					// A VM is listed on every occupied node its domain allows, so one VM can
					// appear in several bins; zero-surface VMs are left out.
					if(!vars[i].isInstantiated() && vars[i].canBeInstantiatedTo(b) && getVmsSurface(idx,i) != 0) ib.add(i);
				}
				ifb.add(ib);
				cpt++;
			}
		}
		Collections.sort(ifb, new BinComparator());
	}

	/**
	 * Room the occupied nodes can really absorb: per partition, the smaller of its free space and
	 * the summed surface of VMs that could go there. With PDYN, when VMs exceed the space,
	 * subset-sum refines the fill: free space 50 with VMs {30,30,20} still gives 50, but {30,30}
	 * gives 30.
	 */
	public int evalPlacePerdue(int idx) {
		int placePosOccup = 0;
		
		// calcul des partition
		partitionFilledBins(idx);
		Partition pi;
		int[] coefs;
		for(Iterator it=partition.iterator(); it.hasNext();) { pi = (Partition) it.next();
			if(PDYN && (pi.placeLibre < pi.cost)) {
				coefs = getVMSp(pi,idx);
				// The DP runs only while its table stays under 20000 cells; otherwise the plain
				// cost is kept.
				if(pi.placeLibre * coefs.length < 20000)
					pi.cost = KnapsackConstraint.solveKnapSack(coefs.length, pi.placeLibre, coefs);
			}
			placePosOccup+=Math.min(pi.placeLibre,pi.cost);
		}
		return placePosOccup;
	}

	public int getSAP(int idx) {
		int sap = 0;
		for(int idxVM=0; idxVM<nbVms; idxVM++) {
			if(!vars[idxVM].isInstantiated()) {
				sap += getVmsSurface(idx,idxVM);
			}
		}
		return sap;
	}

	public void setPlaceLibreOccupee(int idx) {
		java.util.Arrays.fill(placeOcc,0);
		nbBinOccu = 0;
		for(int idxVM=0; idxVM<nbVms; idxVM++) {
			if(vars[idxVM].isInstantiated()) {
				placeOcc[vars[idxVM].getVal()] += getVmsSurface(idx,idxVM);
			}
		}
		for(int idxNode=0; idxNode<nbNodes; idxNode++) {
			if(placeOcc[idxNode]>0) nbBinOccu++;
			placeLibre[idxNode] = getNodeSurfaceMax(idx,idxNode) - placeOcc[idxNode];
		}
	}

	public void filterOnSurface(int idx) throws ContradictionException {
		int csap = getSAP(idx);

		setPlaceLibreOccupee(idx);

		// Sized by the nodes with no placed surface, as counted by setPlaceLibreOccupee just
		// before.
		int[] placeLibreFreeBin = new int[nbNodes-nbBinOccu];
		int placeLibrePerdueFluide = 0;
		int cpt=0;
		for(int idxNode=0; idxNode<nbNodes; idxNode++) {
			if(placeOcc[idxNode]==0) {
				placeLibreFreeBin[cpt] = getNodeSurfaceMax(idx,idxNode);
				cpt++;
			}
			else {
				placeLibrePerdueFluide += placeLibre[idxNode];
			}
		}

		int placeLibrePerdue;
		if(RELAX_CONTINUE || (nbBinOccu <= 1) ) placeLibrePerdue = placeLibrePerdueFluide;
		else {
			computeVMSonNodes(idx);
			placeLibrePerdue = evalPlacePerdue(idx);
		}

		// Demand left after the occupied nodes absorb what they can.
		csap = csap - placeLibrePerdue;

		// Sorted ascending so the loop takes the largest empty nodes first, giving the fewest
		// extra nodes. E.g. demand 250 with empty nodes of 80, 100 and 120 takes 120 (130 left),
		// 100 (30 left), then 80, adding three.
		Arrays.sort(placeLibreFreeBin);

		int i= placeLibreFreeBin.length-1;
		int nbBinToAdd=0;
		if(csap >0 && i >= 0) {
			do { nbBinToAdd++;
				csap = csap - placeLibreFreeBin[i];
				i--;
			} while( (csap > 0) && (i>=0) );
			// If the empty nodes run out first, all of them are counted; when no demand remains,
			// obj is left unchanged.
			vars[nbVms].updateInf(nbBinOccu + nbBinToAdd, cIndices[nbVms]);
		}
	}

	public void awake() throws ContradictionException {
		propagate();
	}

	/**
	 * Only the cpu dimension (idx 0) is filtered.
	 */
	public void propagate() throws ContradictionException {
		Solver.flushLogs();
		filterOnSurface(0);
		Solver.flushLogs();
	}

	public void awakeOnInst(int idx) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnRem(int idx, int val) throws ContradictionException {

	}

	/**
	 * Indices from nbVms+1 on are the cpu then mem capacity vars, per makeTable; a lowered max
	 * capacity changes free space, so the bound is recomputed. Bound changes on VMs or obj do not
	 * trigger it.
	 */
	public void awakeOnSup(int i) throws ContradictionException {
		if(i >= nbVms +1) propagate();
	}

	public void awakeOnInf(int i) throws ContradictionException {

	}

	public boolean isSatisfied() {
		return false;
	}



	/**
	 * Sums each VM's coef on its node and throws an Error if any capacity variable is
	 * uninstantiated or exceeded.
	 */
	public static void checkInstance(IntDomainVar[] vars, int[] coef, IntDomainVar[] capa, int[] supCapa) {
		int[] charge = new int[capa.length];
		String[] solution = new String[capa.length];

		for(int i=0; i< vars.length; i++) {
			charge[vars[i].getVal()] += coef[i];

			if(solution[vars[i].getVal()] == null) solution[vars[i].getVal()] = "";
			else solution[vars[i].getVal()] += "" + coef[i] + " + ";
		}
		for(int i=0; i< charge.length; i++) {
			if(!capa[i].isInstantiated()) throw new Error("feasability BUG capa non inst");
			if(charge[i] > capa[i].getVal()) throw new Error("feasability BUG");
			if(solution[i] != null) solution[i] += coef[i] + " = " + capa[i].getVal() + " < " + supCapa[i];
		}
	}


	/**
	 * Builds a random instance of 21 VMs and 15 nodes, with cpu and mem capacities in [2000,3999]
	 * and VM sizes in [0,1999] used for both dimensions. It minimizes the number of used nodes
	 * under a 120 s limit, returning the objective's lower bound or -1 when no solution is found.
	 * A given seed always yields the same instance.
	 */
	public static int solve(int ver, int seed) {
		Random rand = new Random(seed);

		Problem pb = new Problem();

		int n = 21;
		int nbKnap = 15;

		// VM placement decision variable
		IntDomainVar[][] bvars = pb.makeEnumIntVarArray("b",nbKnap,n,0,1);
		IntDomainVar[] chargeCpu = new IntDomainVar[nbKnap];
		IntDomainVar[] chargeMem = new IntDomainVar[nbKnap];

		// positions
		IntDomainVar[] position = pb.makeEnumIntVarArray("p",n,0,nbKnap-1);

		IntDomainVar objectif = pb.makeEnumIntVar("obj",0,nbKnap);

		int[] supChargeCpu = new int[nbKnap];
		for(int i=0; i< nbKnap; i++) {
			supChargeCpu[i] = rand.nextInt(2000)+ 2000;
			chargeCpu[i] = pb.makeBoundIntVar("charge",0,supChargeCpu[i]);
			chargeMem[i] = pb.makeBoundIntVar("charge",0,rand.nextInt(2000)+ 2000);
		}

		int[] coefs = new int[n];
		for(int i=0; i< coefs.length; i++) {
			coefs[i] = rand.nextInt(2000);
		}

		// bvars[pos][j] is 1 exactly when VM j sits on node pos.
		for(int pos=0; pos < nbKnap; pos++)
			for(int j=0; j<n; j++) pb.post(pb.boolChanneling(bvars[pos][j],position[j],pos));

		for(int i=0; i< nbKnap; i++) {
			pb.post(pb.eq(pb.scalar(coefs,bvars[i]),chargeCpu[i]));
			// Per node, the scalar equality defines the cpu load and KnapsackConstraint tightens
			// its upper bound to a reachable sum.
			pb.post(new KnapsackConstraint(coefs,bvars[i],chargeCpu[i]));

		}

		LBPdyn lbp  = new LBPdyn(position,objectif,chargeCpu,chargeMem,coefs,coefs);
		pb.post(lbp);
		// atMostNValue ties objectif to the number of distinct nodes used, while LBPdyn raises its
		// lower bound.
		pb.post(pb.atMostNValue(position,objectif));

		try {
			pb.propagate();
		} catch (ContradictionException e) {
			e.printStackTrace();
		}
		
		pb.getSolver().setVarSelector(new MinDomain(pb,position));
		
		long tps = java.lang.System.currentTimeMillis();

		pb.getSolver().setTimeLimit(120000); // PAS DE RESOLUTION PENDANT 2 MINUTE, ON ARRETE LA RESOLUTION
		pb.minimize(objectif,false);
		
		if(pb.isFeasible()) {
			checkInstance(position,coefs,chargeCpu,supChargeCpu);
			temps[ver] += (int) (java.lang.System.currentTimeMillis()-tps);
			nodes[ver] += pb.getSolver().getSearchSolver().getNodeCount();
			java.lang.System.out.println(""+ver +": "+seed+ " noeud: "+pb.getSolver().getSearchSolver().getNodeCount() + " obj: "+ objectif.getInf() + " tps: "+ (java.lang.System.currentTimeMillis()-tps));
			return objectif.getInf();
		}
		else {
			java.lang.System.out.println("nosolution");
			return -1;
		}
	}



	public static void testLBPdyn() {
		int echSize  = 100;
		temps = new int[2];
		nodes = new int[2];

		// Each seed is solved in relaxed mode (ver 0) then partition mode (ver 1) on the same
		// instance; an Error is thrown if the relaxed run reports a smaller objective.
		for(int seed = 50; seed< echSize; seed++) {

			RELAX_CONTINUE = true;
			int opt1 = solve(0,seed);
			RELAX_CONTINUE = false;
			int opt2 = solve(1,seed);

			if(opt1 < opt2) { throw new Error("bouh ERROR on seed "+ seed); }
			
		}

		// Averages over the seeds 50..echSize-1 that ran.
		java.lang.System.out.println("" + ((double)temps[0]/(echSize-50)) + " " + ((double) nodes[0]/(echSize-50)));
		java.lang.System.out.println("" + ((double)temps[1]/(echSize-50)) + " " + ((double) nodes[1]/(echSize-50)));
	}






	public static void main(String[] args) {
		testLBPdyn();
	}
}
