package choco.integer.search;

import choco.integer.IntDomainVar;

import org.chocosolver.solver.search.strategy.selectors.variables.InputOrder;
import org.chocosolver.solver.variables.IntVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the first free variable in
 * the given order.
 */
public class StaticVarOrder extends AbstractIntVarSelector {
	public StaticVarOrder(IntDomainVar[] vars) {
		super(vars, new InputOrder<IntVar>(vars[0].var.getModel()));
	}
}
