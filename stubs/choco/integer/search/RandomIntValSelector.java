package choco.integer.search;

import org.chocosolver.solver.search.strategy.selectors.values.IntDomainRandom;
import org.chocosolver.solver.search.strategy.selectors.values.IntDomainRandomBound;
import org.chocosolver.solver.search.strategy.selectors.values.IntValueSelector;
import org.chocosolver.solver.variables.IntVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a value drawn at random; on
 * a bound variable, one of its bounds.
 */
public class RandomIntValSelector implements IntValueSelector {
	protected final IntDomainRandom values;
	protected final IntDomainRandomBound bounds;

	public RandomIntValSelector(long seed) {
		values = new IntDomainRandom(seed);
		bounds = new IntDomainRandomBound(seed);
	}

	public int selectValue(IntVar var) {
		return var.hasEnumeratedDomain() ? values.selectValue(var) : bounds.selectValue(var);
	}
}
