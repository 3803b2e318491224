/*
 * Forbids two equal pairs at once on a 2x2 block of sites: if the west/east pair x, y is
 * instantiated to the same value, the north/south pair z1, z2 may not also share a value, and the
 * reverse. Values listed in the exception set do not count as a horizontal match. Every domain
 * event, and the initial awake, reruns the same filter() from scratch, so the constraint keeps no
 * state beyond that set. Pruning only starts once a full pair is fixed, so it acts on
 * instantiation, not on bounds.
 */
package domino;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;

import java.util.BitSet;

public class DominoConsistency extends AbstractLargeIntConstraint{

	/* objects or value not to numbered */
	protected BitSet exceptionvalues=new BitSet();


  /** build a domino consistency between a local set of contiguous
   * neighboord
   * @param x : west neighboor of y
   * @param y : east neighboor of x
   * @param z1 : north neighboor of z2
   * @param z2 : south neighboor of z1
   * @param exceptvalues : value that does not need to be numbered
   */
	public DominoConsistency(IntDomainVar x, IntDomainVar y, IntDomainVar z1,IntDomainVar z2, int[] exceptvalues){
		super(new IntDomainVar[]{x,y,z1,z2});
		for (int i=0; i<exceptvalues.length; i++)
			this.exceptionvalues.set(exceptvalues[i]);

	}

	/**
	 * Both rules are checked on each call. The first needs x and y fixed and equal; the second
	 * needs z1 and z2 fixed and equal. Only values are removed, never bounds.
	 */
	public void filter() throws ContradictionException {
		if (vars[0].isInstantiated() && vars[1].isInstantiated()){
			int v1=vars[0].getVal();
			int v2=vars[1].getVal();
			if (v1==v2 && !exceptionvalues.get(v1))
				maintainXY();
		}
		if (vars[2].isInstantiated() && vars[3].isInstantiated()){
			int v1=vars[2].getVal();
			int v2=vars[3].getVal();
			// With z1 = z2, the value of any fixed horizontal variable is removed from its
			// partner, unless that value is in the exception set.
			if (v1==v2){
				if (vars[0].isInstantiated()){
					int v3=vars[0].getVal();
					if (!exceptionvalues.get(v3))
						vars[1].removeVal(v3,1);
				}
				if (vars[1].isInstantiated()){
					int v3=vars[1].getVal();
					if (!exceptionvalues.get(v3))
						vars[0].removeVal(v3,0);
				}
			}

		}
	}

	/**
	 * Called once x = y is established; whichever of z1, z2 is fixed has its value removed from
	 * the other, so the vertical pair can no longer be equal.
	 */
	public void maintainXY() throws ContradictionException{
		if (vars[2].isInstantiated())
			vars[3].removeVal(vars[2].getVal(),3);
		if (vars[3].isInstantiated())
			vars[2].removeVal(vars[3].getVal(),2);
	}

	@Override
	public void propagate() throws ContradictionException {
		filter();
	}

	@Override
	public void awake() throws ContradictionException {
		filter();
	}

	@Override
	public void awakeOnInf(final int idx) throws ContradictionException {
		filter();
	}

	@Override
	public void awakeOnSup(final int idx) throws ContradictionException {
		filter();
	}

	@Override
	public void awakeOnInst(final int idx) throws ContradictionException {
		filter();
	}

	@Override
	public void awakeOnRem(final int idx, final int x) throws ContradictionException {
		filter();
	}

	@Override
	public boolean isSatisfied() {
		throw new Error("isSatisfied not yet implemented for DoinoOccurrence");
	}


	public static void main(String[] args){
		for (int seed=0; seed<100; seed++){
			Problem pb=new Problem();
			int nbv=4;
			IntDomainVar[] neig=pb.makeEnumIntVarArray("neig", nbv, 0, 2);

			pb.post(new DominoConsistency(neig[0],neig[1],neig[2],neig[3],new int[0]));
			pb.getSolver().setVarSelector(new RandomIntVarSelector(pb,seed));
			pb.getSolver().setValSelector(new RandomIntValSelector(109+seed));
			pb.solve();
			while (pb.nextSolution()==Boolean.TRUE);
			// With domains 0..2 there are 81 assignments and 3 * 3 = 9 of them have x = y and z1 =
			// z2, so exactly 72 must remain whatever the random search order.
			if (pb.getSolver().getNbSolutions()!=72)
				throw new Error("ghjkg");
			System.out.println(""+pb.getSolver().getNbSolutions());
			System.out.println("time "+pb.getSolver().getSearchSolver().getTimeCount());
		}

	}



}
