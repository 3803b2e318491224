package choco.integer.search;

import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.search.strategy.selectors.values.IntValueSelector;
import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a goal that assigns the
 * selector's variables, trying values in the order of the value selector.
 */
public class AssignVar {
	protected final AbstractIntVarSelector varSelector;
	protected final IntValueSelector valSelector;

	public AssignVar(AbstractIntVarSelector varSelector, IntValueSelector valSelector) {
		this.varSelector = varSelector;
		this.valSelector = valSelector;
	}

	public AbstractStrategy<IntVar> strategy() {
		return Search.intVarSearch(varSelector.selector, valSelector, varSelector.vars);
	}
}
