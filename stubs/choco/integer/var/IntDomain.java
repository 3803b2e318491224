package choco.integer.var;

import org.chocosolver.solver.variables.IntVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the current domain of a
 * variable, walked value by value.
 */
public class IntDomain {
	protected final IntVar var;

	public IntDomain(IntVar var) {
		this.var = var;
	}

	public int getInf() {
		return var.getLB();
	}

	public int getNextValue(int v) {
		return var.nextValue(v);
	}
}
