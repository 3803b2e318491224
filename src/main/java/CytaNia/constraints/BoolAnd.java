package CytaNia.constraints;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractTernIntConstraint;

/**
 * Enforces x0 = x1 AND x2 with domains taken to be within {0,1}; in the x0 branch any value other
 * than 1 counts as 0.
 */
public class BoolAnd extends AbstractTernIntConstraint {
	public BoolAnd(IntDomainVar x0, IntDomainVar x1,
			IntDomainVar x2) {
		super(x0, x1, x2);
	}

	public void awakeOnInst(int idx) throws ContradictionException {
		// propagation rules
		//  x0 = 1 ==> x1 = 1
		//	x0 = 1 ==> x2 = 1
		//  x0 = 0 and x1 = 1 ==> x2 = 0
		//  x0 = 0 and x2 = 1 ==> x1 = 0
		//  x1 = 0 ==> x0 = 0
		//  x2 = 0 ==> x0 = 0
		if (idx == 0) {
			int val = v0.getVal();
			if (val == 1) {

				v1.instantiate(1, cIdx1);
				v2.instantiate(1, cIdx2);
			}
			else { // val == 0
				// With x0 at 0 at most one input can be 1, so a 1 on one side forces the other to
				// 0.
				if (v1.isInstantiatedTo(1)) {
					v2.instantiate(0, cIdx2);
				}
				if (v2.isInstantiatedTo(1)) {
					v1.instantiate(0, cIdx1);
				}
			}
		} // end of idx == 0
		else {
			if (idx == 1) {
				int val = v1.getVal();
				// One input at 1 is not enough; x0 becomes 1 only once both inputs are 1.
				if ( val == 1 && v2.isInstantiatedTo(1)) {
					v0.instantiate(1, cIdx0);
				}
				else if ( val == 0) {
					v0.instantiate(0, cIdx0);

				}
			}
			else if (idx == 2) {
				int val = v2.getVal();
				if (val == 1 && v1.isInstantiatedTo(1)) {
					v0.instantiate(1, cIdx0);
				}
				else if (val == 0) {
					v0.instantiate(0, cIdx0);
				}
				
			}
		}
	}

	/**
	 * <code>propagate</code> method is used at the first execution of the constraint_current cycle.
	 * Awake on instantiation is not called.
	 * Instantiated variables must be asked if they are instantiated.
	 * @throws choco.ContradictionException contradiction exception
	 */
	public void propagate() throws ContradictionException {
		// No event fires for vars fixed before posting, so each one is replayed through the
		// instantiation rules.
		if (v0.isInstantiated()) {
			awakeOnInst(0);
		}
		if (v1.isInstantiated()) {
			awakeOnInst(1);
		}
		if (v2.isInstantiated()) {
			awakeOnInst(2);
		}
	}

	public boolean isSatisfied() {
		throw new Error("not needed");
	}

	public static void main(String[] args) {
		Problem pb = new Problem();
		IntDomainVar[] vs = pb.makeEnumIntVarArray("b", 3, 0, 1);
		pb.post(new BoolAnd(vs[0], vs[1], vs[2]));
		pb.solve();
		// The do-while prints the first solution from solve() before asking for the next; on 0/1
		// domains it lists the four rows of the truth table.
		do {
			System.out.println(vs[0].getVal()
				+ " = " + vs[1].getVal() + " AND " + vs[2].getVal());
		} while (pb.nextSolution() == Boolean.TRUE);
	}
}
