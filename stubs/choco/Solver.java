package choco;

import choco.integer.IntDomainVar;
import choco.integer.search.AssignVar;
import choco.integer.search.AbstractIntVarSelector;
import choco.integer.search.IncreasingDomain;
import choco.integer.search.MinDomain;

import org.chocosolver.memory.IEnvironment;
import org.chocosolver.solver.Cause;
import org.chocosolver.solver.exception.ContradictionException;
import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.search.strategy.selectors.values.IntValueSelector;
import org.chocosolver.solver.search.strategy.selectors.variables.InputOrder;
import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the search settings of a
 * problem, turned into a choco-solver search strategy.
 */
public class Solver {
	protected final AbstractProblem problem;
	protected final org.chocosolver.solver.Solver solver;
	protected AbstractIntVarSelector varSelector;
	protected IntValueSelector valSelector;
	/** Goals run in this order, each over its own variables. */
	protected final List<AssignVar> goals = new ArrayList<AssignVar>();
	protected IntDomainVar objective;
	protected boolean doMaximize;
	protected boolean firstSolution = true;
	protected boolean restart;
	protected boolean generated;

	public Solver(AbstractProblem problem) {
		this.problem = problem;
		this.solver = problem.model.getSolver();
	}

	public void setVarSelector(AbstractIntVarSelector varSelector) {
		this.varSelector = varSelector;
	}

	public void setValIterator(IntValueSelector valIterator) {
		this.valSelector = valIterator;
	}

	public void setValSelector(IntValueSelector valSelector) {
		this.valSelector = valSelector;
	}

	public void setTimeLimit(int ms) {
		solver.limitTime(ms);
	}

	public int getNbSolutions() {
		return (int) solver.getSolutionCount();
	}

	/**
	 * The search counters are kept here too.
	 */
	public Solver getSearchSolver() {
		return this;
	}

	public int getNodeCount() {
		return (int) solver.getNodeCount();
	}

	/**
	 * Milliseconds spent in the search.
	 */
	public int getTimeCount() {
		return (int) (solver.getTimeCount() * 1000);
	}

	public void attachGoal(AssignVar goal) {
		goals.clear();
		goals.add(goal);
	}

	public void addGoal(AssignVar goal) {
		goals.add(goal);
	}

	public void setObjective(IntDomainVar objective) {
		this.objective = objective;
	}

	public void setFirstSolution(boolean firstSolution) {
		this.firstSolution = firstSolution;
	}

	public void setDoMaximize(boolean doMaximize) {
		this.doMaximize = doMaximize;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	/**
	 * Without goals, branches on the selectors' variables (by default all variables of the
	 * problem, smallest domain first, smallest value first). A solution is reached once those are
	 * fixed; when optimizing, the objective is then fixed to its best bound.
	 */
	public void generateSearchSolver(AbstractProblem pb) {
		List<AbstractStrategy<IntVar>> strategies = new ArrayList<AbstractStrategy<IntVar>>();
		if (goals.isEmpty())
			strategies.add(new AssignVar(varSelector != null ? varSelector : new MinDomain(pb),
					valSelector != null ? valSelector : new IncreasingDomain()).strategy());
		for (AssignVar goal : goals)
			strategies.add(goal.strategy());
		if (objective != null) {
			pb.model.setObjective(doMaximize, objective.var);
			strategies.add(Search.intVarSearch(new InputOrder<IntVar>(pb.model),
					v -> doMaximize ? v.getUB() : v.getLB(), objective.var));
		}
		solver.setSearch(strategies.toArray(new AbstractStrategy[0]));
		if (restart)
			solver.setRestartOnSolutions();
		generated = true;
	}

	public Boolean nextSolution() {
		if (!generated)
			generateSearchSolver(problem);
		return solver.solve();
	}

	/**
	 * Runs the search to its end, or to the first solution or the time limit; afterwards every
	 * variable reads its value in the last, thus best, solution found.
	 */
	public void launch() {
		int[][] best = null;
		while (nextSolution()) {
			if (firstSolution)
				return;
			best = new int[problem.vars.size()][];
			for (int i = 0; i < best.length; i++)
				best[i] = new int[]{problem.vars.get(i).getInf(), problem.vars.get(i).getSup()};
		}
		if (best == null)
			return;
		IEnvironment env = problem.model.getEnvironment();
		while (env.getWorldIndex() > solver.getSearchWorldIndex())
			env.worldPop();
		try {
			for (int i = 0; i < best.length; i++)
				problem.vars.get(i).var.updateBounds(best[i][0], best[i][1], Cause.Null);
		} catch (ContradictionException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Log output is not buffered here.
	 */
	public static void flushLogs() {
	}
}
