/*
 * Symmetry breaking on interchangeable values: a variable may take a value only if every smaller
 * value is already held by some variable. A backtrackable counter per value records how many
 * variables are fixed to it, and instantiation checks those counters. Value removals, including
 * the ones implied by bound changes, are turned into pruning of larger values. All variables must
 * share the domain range of the first one, because the offset and the counter array come from it.
 */
package domino;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;
import choco.mem.StoredInt;

public class DominoSymBreaking extends AbstractLargeIntConstraint{
	protected int nbval=0;
	protected int offset=0;
	protected int origsup=0;
	
	protected StoredInt[] occval;
	
	
	/** build a symmetry breaking constraint that ensure that a value
	 * can only be taken once all smaller values are already taken*/
	public DominoSymBreaking(IntDomainVar[] vars){
		super(vars);
		problem = vars[0].getProblem();
		// offset maps domain values to counter indices; with a domain 1..3, offset is 1, nbval is
		// 3, and occval[0..2] count values 1, 2 and 3.
		offset=vars[0].getInf();
		origsup=vars[0].getSup();
		nbval=vars[0].getSup()-vars[0].getInf()+1;
		occval=new StoredInt[nbval];
		for (int i=0; i<nbval; i++){
			occval[i]=new StoredInt(problem.getEnvironment(),0);
		}
	}
	
	@Override
	public void awake() throws ContradictionException {
		for (int i=0; i<nbval; i++)
			occval[i].set(0);
	}

	@Override
	public void propagate() throws ContradictionException {
		for (int i=0; i<vars.length; i++)
			if (vars[i].isInstantiated())
				awakeOnInst(i);
	}



	@Override
	public void awakeOnInst(int idx) throws ContradictionException {
		// Fixing a variable to 3 with offset 1 gives index 2; if occval[0] or occval[1] is still
		// 0, value 1 or 2 is unused and the search fails.
		int val=vars[idx].getVal()-offset;
		occval[val].add(1);
		for (int i=0; i<val; i++)
			if (occval[i].get()==0) fail();
	}

	@Override
	public void awakeOnRem(int idx, int val)throws ContradictionException {
		int decval=val-offset;
		// A var that loses a value that no variable holds and no other variable can still take
		// also loses every larger value, unless it is already fixed.
		if (occval[decval].get()==0){
			// If any other variable can still take the value, it can still be used later, so the
			// larger values stay allowed.
			for (int i=0; i<vars.length; i++)
				if (i!=idx && vars[i].canBeInstantiatedTo(val)) return;
			if (!vars[idx].isInstantiated())
				for (int v=decval+1; v<nbval; v++)
					vars[idx].removeVal(v+offset, idx);
		}
	}

	@Override
	public void awakeOnSup(int i) throws ContradictionException {
		// A bound event carries no value, so each value between the original bound and the new
		// bound is replayed as a removal; for example, origsup 3 and a new sup of 1 replay values
		// 3 and then 2.
		for (int j=origsup;j>vars[i].getSup(); j--)
			awakeOnRem(i, j);

	}

	@Override
	public void awakeOnInf(int i) throws ContradictionException {
		for (int j = offset; j<vars[i].getInf(); j++)
			awakeOnRem(i, j);
	}


	public boolean isSatisfied() {
		throw new Error("no need of isSatisfied in DominSymBreaking");
	}



	public static void main(String[] args){
		for (int seed=0; seed<100; seed++){
		Problem pb=new Problem();
		IntDomainVar[] vars=pb.makeBoundIntVarArray("tabvs", 4, 1,3);
		pb.post(new DominoSymBreaking(vars));
		pb.getSolver().setVarSelector(new RandomIntVarSelector(pb,vars,seed));
		pb.getSolver().setValSelector(new RandomIntValSelector(seed));
		pb.solve();
		while (pb.nextSolution()==Boolean.TRUE);
		System.out.println(""+pb.getSolver().getNbSolutions());
		}
	}

}
