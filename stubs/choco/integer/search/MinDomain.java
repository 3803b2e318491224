package choco.integer.search;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import org.chocosolver.solver.search.strategy.selectors.variables.FirstFail;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the free variable with the
 * smallest domain, among all variables of the problem or the given ones.
 */
public class MinDomain extends AbstractIntVarSelector {
	public MinDomain(AbstractProblem pb) {
		this(pb, pb.vars.toArray(new IntDomainVar[0]));
	}

	public MinDomain(AbstractProblem pb, IntDomainVar[] vars) {
		super(vars, new FirstFail(pb.model));
	}
}
