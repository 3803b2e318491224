/*
 * Enforces (b = 1 AND c = 1) ==> x < y over the scope [b, c, x, y]. Every bound or instantiation
 * event reruns propagate, which tightens x and y when both flags are 1, or forces a flag to 0 when
 * x < y can no longer hold. Value removals trigger nothing. main counts solutions of the same rule
 * built from the solver's own constraints under 100 random search orders.
 */
package CytaNia.constraints;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;

/** Conditional configuration with 2 binary features:
 * (b = 1 AND c = 1) ==> x < y
 */
public class ConditionalConfig2 extends AbstractLargeIntConstraint {

	/**
	 * Scope positions fixed by makeScope, with b at 0 and c at 1.
	 */
	public int xIdx = 2;
	public int yIdx = 3;

	public ConditionalConfig2( IntDomainVar b, IntDomainVar c , IntDomainVar x,  IntDomainVar y) {
		super( makeScope(b, c, x, y));
	}

	public static IntDomainVar [] makeScope
		( IntDomainVar b, IntDomainVar c , IntDomainVar x,  IntDomainVar y) {
		IntDomainVar [] vs = new IntDomainVar[4];
		vs[0] = b;
		vs[1] = c;
		vs[2] = x;
		vs[3] = y;
		return vs;
	}

	public boolean isLeftHandSideTrue() {
		return vars[0].isInstantiatedTo(1) &&
			vars[1].isInstantiatedTo(1);
	}

	/**
	 * Bounds rule for x < y: with x in [2,3] and y in [0,3], y's lower bound rises to 3 and x's
	 * upper bound drops to 2.
	 */
	public void maintainXY() throws ContradictionException {
		vars[yIdx].updateInf(vars[xIdx].getInf()+1, cIndices[yIdx]);
		vars[xIdx].updateSup(vars[yIdx].getSup()-1, cIndices[xIdx]);
	}

	public void maintainXYOnInf() throws ContradictionException {
		vars[yIdx].updateInf(vars[xIdx].getInf()+1, cIndices[yIdx]);
	}

	public void maintainXYOnSup() throws ContradictionException {
		vars[xIdx].updateSup(vars[yIdx].getSup()-1, cIndices[xIdx]);
	}

	public void awakeOnInf(int idx) throws ContradictionException {
		propagate();
	}

	public void awakeOnSup(int idx) throws ContradictionException {
		propagate();
	}

	public void awakeOnInst(int idx) throws ContradictionException {
		propagate();
	}

	public void awakeOnRem(int idx, int x) throws ContradictionException {
	}

	public void propagate() throws ContradictionException {
		if (isLeftHandSideTrue()) {
			maintainXY();
		}
		else {
			// x < y is impossible once x's lowest value reaches y's highest, e.g. x in [3,3] and y
			// in [0,2], so a flag fixed at 1 forces the other flag to 0.
			if (vars[xIdx].getInf() >= vars[yIdx].getSup()) {
				if (vars[0].isInstantiatedTo(1)) {
					vars[1].instantiate(0, cIndices[1]);
				}
				if (vars[1].isInstantiatedTo(1)) {
					vars[0].instantiate(0, cIndices[0]);
				}
			}
			// A flag at 0 keeps the premise false, so the rule holds whatever x and y become.
			if (vars[0].isInstantiatedTo(0) ||
			vars[1].isInstantiatedTo(0)) {
				setEntailed();
			}
		}
	}

	public boolean isSatisfied() {
		throw new Error("isSatisfied not yet implemented in ConditionnalConfig");
	}

	public static void main(String [] args) {
		for (int seed = 0; seed < 100; seed++) {
			Problem p = new Problem();
			IntDomainVar b = p.makeEnumIntVar("b", 0, 1);
			IntDomainVar c = p.makeEnumIntVar("c", 0, 1);
			IntDomainVar[] xy = p.makeEnumIntVarArray("xy", 2, 0, 3);
			p.post( p.ifThen(p.and( p.eq(b, 1), p.eq(c, 1)), p.lt(xy[0], xy[1])));
			p.getSolver().setVarSelector(new RandomIntVarSelector(p, seed));
			p.getSolver().setValSelector(new RandomIntValSelector(seed + 100));
			p.solve();
			// Walks every remaining solution so that the printed count is complete for this seed.
			while (p.nextSolution()) {
				
			}
			System.out.println("" + p.getSolver().getNbSolutions());
		}
	}

}
