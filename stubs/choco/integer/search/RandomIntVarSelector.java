package choco.integer.search;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import org.chocosolver.solver.search.strategy.selectors.variables.Random;
import org.chocosolver.solver.variables.IntVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a free variable drawn at
 * random, among all variables of the problem or the given ones.
 */
public class RandomIntVarSelector extends AbstractIntVarSelector {
	public RandomIntVarSelector(AbstractProblem pb, long seed) {
		this(pb, pb.vars.toArray(new IntDomainVar[0]), seed);
	}

	public RandomIntVarSelector(AbstractProblem pb, IntDomainVar[] vars, long seed) {
		super(vars, new Random<IntVar>(seed));
	}
}
