package choco.integer.search;

import org.chocosolver.solver.search.strategy.selectors.values.IntValueSelector;
import org.chocosolver.solver.variables.IntVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: values from the smallest up.
 */
public class IncreasingDomain implements IntValueSelector {
	public int selectValue(IntVar var) {
		return var.getLB();
	}
}
