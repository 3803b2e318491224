package choco.integer.search;

import choco.integer.IntDomainVar;

import org.chocosolver.solver.search.strategy.selectors.variables.VariableSelector;
import org.chocosolver.solver.variables.IntVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the variables to branch on
 * and how choco-solver picks the next one among them.
 */
public abstract class AbstractIntVarSelector {
	public final IntVar[] vars;
	public final VariableSelector<IntVar> selector;

	protected AbstractIntVarSelector(IntDomainVar[] vars, VariableSelector<IntVar> selector) {
		this.vars = IntDomainVar.toChoco(vars);
		this.selector = selector;
	}
}
