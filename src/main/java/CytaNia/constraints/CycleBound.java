package CytaNia.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.util.IntIterator;

/** 
 * Bounds a cost by the weighted sum of boolean vars.
 */
public class CycleBound extends AbstractLargeIntConstraint {

	/**
	 * One weight per boolean var, index-aligned with vs; the rules treat vars as 0/1 and weights
	 * as non-negative. The callers sort them ascending, so the first open var is the cheapest.
	 */
	public int[] coefs; // to weight the vars
	public int nbMaxB;
	public IntDomainVar cost;

	public int cIdx; // position of the cost var in the scope

	public static IntDomainVar[] makeScope(IntDomainVar[] vs, IntDomainVar c) {
		IntDomainVar [] nvs = new IntDomainVar[vs.length+1];
		for (int i = 0; i < vs.length; i++) {
			nvs[i] = vs[i];
		}
		nvs[vs.length] = c;
		return nvs;
	}

	/**
	 * @param cost the cost var, placed last in the scope
	 * @param vs the boolean vars
	 * @param coef the weight of each boolean var
	 */
	public CycleBound(IntDomainVar cost,IntDomainVar[] vs, int[] coef) {
		// The scope is vs followed by cost, so cost sits at vs.length.
		super(  makeScope(vs, cost)    );
		coefs = coef;

		nbMaxB = vs.length - 1; 
		this.cost = cost;
		cIdx = vs.length;
	}

	public void filterFromBoolToCost() throws ContradictionException {

		int ub = 0;
		boolean noimp = false;

		// compute the best possible value on b
		for (int i = 0; i < coefs.length; i++) {
			if (!vars[i].isInstantiatedTo(0)) {
				ub+=coefs[i];
			}
			else {
				noimp = true;
			}
		}

		// When no var is at 0, the weight of the first still-open var is taken off. E.g. with
		// weights {2,3,4} and nothing fixed, the bound goes from 9 to 7. If every var is fixed to
		// 1, nothing is removed.
		if (! noimp) {
			// one var is mandatory
		
			for (int i = 0; i < coefs.length; i++) {
				if (!vars[i].isInstantiated()) {
					ub = ub - coefs[i];
					break;
				}
			}

		}

		cost.updateSup(ub, cIndices[cIdx]);
	}

	public void filterFromCostToBool() throws ContradictionException {
		int lb = 0;

		for (int i = 0; i < coefs.length; i++) {
			// Vars fixed to 1 add their weight; open vars have inf 0.
			lb += coefs[i] * vars[i].getInf();
		}

		if ( lb > cost.getSup()) {
			fail();
		}
		
		// Fixes to 0 any open var whose weight would push the sum past cost's upper bound. E.g.
		// with weights {2,3,4}, the first var at 1 and cost <= 5, the third var goes to 0 (6 > 5)
		// and the second stays (5).
		for (int i = 0; i < coefs.length; i++) {
			if (!vars[i].isInstantiated() 
				&&
				lb + coefs[i] > cost.getSup() ) {
				vars[i].instantiate(0, cIndices[i]);
			}
		}
	}

	public void propagate() throws ContradictionException {
		filterFromBoolToCost();
		filterFromCostToBool();
	}

	public void awakeOnInf(int idx) throws ContradictionException {
		// only from cost onward
		filterFromCostToBool();
	}

	public void awakeOnSup(int idx) throws ContradictionException {
		// only from cost onward
		filterFromCostToBool();
	}

	public void awakeOnInst(int idx) throws ContradictionException {
		if (idx < cIdx) {
			// if we are coming from a boolean change
			filterFromBoolToCost();
		}
		else {
			// or from a cost change
			filterFromCostToBool();
		}
	}

	public void awakeOnRem(int idx, int x) throws ContradictionException {
	}


	public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
		
	}

	public boolean isSatisfied() {
		return false;
	}
}
