package CytaNia.constraints;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;

/** Not a nice class
 * TODO : make cleaner
 *
 */
public class ConditionnalConfig extends AbstractLargeIntConstraint {

	/**
	 * Set in the constructor. With k conditions the scope is [b, c0..c(k-1), x, y], so xIdx = k +
	 * 1 and yIdx = k + 2, and conditions occupy 1..xIdx-1.
	 */
	public int xIdx;
	public int yIdx;

	public ConditionnalConfig( IntDomainVar b, IntDomainVar [] c , IntDomainVar x,  IntDomainVar y) {
		super( makeScope(b, c, x, y));
		xIdx = c.length + 1;
		yIdx = c.length + 2;
	}

	/**
	 * Creates a scope from a set of domain var: b, then the conditions c, then x and y
	 */
	public static IntDomainVar [] makeScope(IntDomainVar b, IntDomainVar [] c , IntDomainVar x,  IntDomainVar y) {
		// Length k + 3. An empty c gives [b, x, y] with xIdx = 1, so the condition loops do
		// nothing.
		IntDomainVar [] vs = new IntDomainVar[c.length +1 + 2];
		vs[0] = b;
		for (int i = 0; i < c.length; i++) {
			vs[i+1] = c[i];
		}
		vs[c.length+1] = x;
		vs[c.length+2] = y;
		return vs;
	}

	public boolean isLeftHandSideTrue() {
		return vars[0].isInstantiatedTo(1);
	}

	public void actFromRightHandSideTrue() throws ContradictionException {
		// b is set to 1 only when x < y holds for all remaining values, e.g. x in [0,1] and y in
		// [2,3], and every condition is fixed to 1. The loop stops at the first condition that is
		// not.
		boolean conditionTrue = vars[xIdx].getSup() < vars[yIdx].getInf();
		// check if all right hand side vars are instantiated to 1
		for (int i = 1; i < xIdx && conditionTrue; i++) {
			conditionTrue = vars[i].isInstantiatedTo(1);
		}
		if (conditionTrue) {
			vars[0].instantiate(1, cIndices[0]);
		}
	}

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
		// propagation rules
		//   if b then xy
		//   if not b and cond
		if (isLeftHandSideTrue() && idx == xIdx) {
			// A higher lower bound on x can only raise y's lower bound; y's upper bound is handled
			// in awakeOnSup.
			maintainXYOnInf();
		}

		// x < y is impossible, so b must be 0.
		if (vars[xIdx].getInf() >= vars[yIdx].getSup()) {
			vars[0].instantiate(0, cIndices[0]);
		}
		else {
			actFromRightHandSideTrue();
		}
	}

	public void awakeOnSup(int idx) throws ContradictionException {
		// propagation rules
		//   if b then xy
		//   if not b and cond
		if (isLeftHandSideTrue() && idx == yIdx) {
			maintainXYOnSup();
		}

		if (vars[xIdx].getInf() >= vars[yIdx].getSup()) {
			vars[0].instantiate(0, cIndices[0]);
		}
		else {
			actFromRightHandSideTrue();
		}
	}

	public void awakeOnInst(int idx) throws ContradictionException {
		// propagation rules
		//   if b is instantiated to 1 then instantiate all conditions to 1 and maintain x < y
		//   if b is instantiated to 0 then the right hand side must not become true
		//   if a condition is instantiated to 0 then b is instantiated to 0
		//   if x or y instantiated, then update the other accordingly
		int val = vars[idx].getVal();
		if (idx == 0) {
			if (val == 0) {
				actFromRightHandSideTrue();
			}
			else {
				// b = 1 requires every condition at 1 and x < y.
				for (int i = 1; i < xIdx; i++) {
					vars[i].instantiate(1, cIndices[i]);
				}
				maintainXY();
			}
		}
		else if (idx >= 1 && idx < xIdx){
			// A condition at 0 makes the right side false, so b is 0 and nothing else can change.
			if (val == 0) {
				vars[0].instantiate(0, cIndices[0]);
				setEntailed();
			}
			else {
				actFromRightHandSideTrue();
			}
		}
		else {
			// x or y was fixed.
			if (isLeftHandSideTrue()) {
				// propagate from idx
				maintainXY();
			}
			else {
				if (vars[xIdx].getInf() >= vars[yIdx].getSup()) {
					vars[0].instantiate(0, cIndices[0]);
				}
				else {
					actFromRightHandSideTrue();
				}
			}
		}
	}

	/**
	 * Holes inside a domain are ignored because the rules read only bounds and instantiations.
	 */
	public void awakeOnRem(int idx, int x) throws ContradictionException {
	}

	public void propagate() throws ContradictionException {
		// Only instantiated vars are replayed. A var fixed during an earlier step of this loop is
		// still seen when its index comes up.
		for (int i = 0; i < vars.length; i++) {
			if (vars[i].isInstantiated()) {
				awakeOnInst(i);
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
			IntDomainVar[] c = p.makeEnumIntVarArray("c", 2, 0 , 1);
			IntDomainVar[] xy = p.makeEnumIntVarArray("xy", 2, 0, 3);
			// Two conditions, so here xIdx = 3 and yIdx = 4.
			p.post(new ConditionnalConfig(b, c, xy[0], xy[1]));
			p.getSolver().setVarSelector(new RandomIntVarSelector(p, seed));
			p.getSolver().setValSelector(new RandomIntValSelector(seed + 100));
			p.solve();
			while (p.nextSolution()) {
				
			}
			System.out.println("" + p.getSolver().getNbSolutions());
		}
	}

}
