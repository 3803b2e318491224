/*
 * Builds Choco-style variables and constraints on the choco-solver model held by AbstractProblem:
 * each make method registers its variable through add, each factory wraps a choco-solver
 * constraint, and post hands it to the model. Propagation and optimization run on the model's own
 * solver, optimize through the shared Solver settings.
 */
package choco;

import choco.global.regular.DFA;
import choco.global.regular.Regular;
import choco.integer.IntDomainVar;
import choco.integer.IntExp;

import org.chocosolver.solver.constraints.reification.PropXeqCReif;
import org.chocosolver.solver.variables.BoolVar;
import org.chocosolver.solver.variables.Task;

import java.util.Arrays;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: makes the variables, hands
 * the constraints on to choco-solver's and runs the search.
 */
public class Problem extends AbstractProblem {

	public IntDomainVar makeEnumIntVar(String name, int lb, int ub) {
		return add(model.intVar(name, lb, ub, false));
	}

	public IntDomainVar makeEnumIntVar(String name, int[] values) {
		return add(model.intVar(name, values));
	}

	public IntDomainVar[] makeEnumIntVarArray(String name, int n, int lb, int ub) {
		IntDomainVar[] vs = new IntDomainVar[n];
		for (int i = 0; i < n; i++)
			vs[i] = makeEnumIntVar(name + i, lb, ub);
		return vs;
	}

	public IntDomainVar[][] makeEnumIntVarArray(String name, int n, int m, int lb, int ub) {
		IntDomainVar[][] vs = new IntDomainVar[n][];
		for (int i = 0; i < n; i++)
			vs[i] = makeEnumIntVarArray(name + i + "_", m, lb, ub);
		return vs;
	}

	public IntDomainVar[] makeBoundIntVarArray(String name, int n, int lb, int ub) {
		IntDomainVar[] vs = new IntDomainVar[n];
		for (int i = 0; i < n; i++)
			vs[i] = makeBoundIntVar(name + i, lb, ub);
		return vs;
	}

	public IntDomainVar makeConstantIntVar(int value) {
		return add(model.intVar(value));
	}

	public void post(Constraint c) {
		c.toChoco().post();
	}

	public Constraint eq(IntDomainVar x, int c) {
		return new Constraint(model.arithm(x.var, "=", c));
	}

	public Constraint eq(IntExp e, IntDomainVar y) {
		return new Constraint(model.scalar(e.vars, e.coefs, "=", y.var));
	}

	public Constraint lt(IntDomainVar x, IntDomainVar y) {
		return new Constraint(model.arithm(x.var, "<", y.var));
	}

	public Constraint lt(IntExp e, int c) {
		return new Constraint(model.scalar(e.vars, e.coefs, "<", c));
	}

	public Constraint leq(IntDomainVar x, IntDomainVar y) {
		return new Constraint(model.arithm(x.var, "<=", y.var));
	}

	public IntExp sum(IntDomainVar[] vs) {
		int[] ones = new int[vs.length];
		Arrays.fill(ones, 1);
		return scalar(ones, vs);
	}

	public IntExp scalar(int[] coefs, IntDomainVar[] vs) {
		return new IntExp(IntDomainVar.toChoco(vs), coefs);
	}

	public IntExp scalar(IntDomainVar[] vs, int[] coefs) {
		return scalar(coefs, vs);
	}

	public Constraint and(Constraint c1, Constraint c2) {
		return new Constraint(model.and(c1.toChoco(), c2.toChoco()));
	}

	/**
	 * c1 implies c2: the truth value of c1 is at most that of c2.
	 */
	public Constraint ifThen(Constraint c1, Constraint c2) {
		return new Constraint(model.arithm(c1.toChoco().reify(), "<=", c2.toChoco().reify()));
	}

	public Constraint regular(DFA dfa, IntDomainVar[] vs) {
		return new Regular(model.regular(IntDomainVar.toChoco(vs), dfa));
	}

	public Constraint cumulative(IntDomainVar[] starts, IntDomainVar[] ends, IntDomainVar[] durations,
			IntDomainVar[] heights, int capacity) {
		Task[] tasks = new Task[starts.length];
		for (int i = 0; i < tasks.length; i++)
			tasks[i] = new Task(starts[i].var, durations[i].var, ends[i].var);
		return new Constraint(model.cumulative(tasks, IntDomainVar.toChoco(heights), model.intVar(capacity)));
	}

	/**
	 * b, a 0/1 variable, is 1 exactly when x equals value.
	 */
	public Constraint boolChanneling(IntDomainVar b, IntDomainVar x, int value) {
		return new Constraint(new org.chocosolver.solver.constraints.Constraint("boolChanneling",
				new PropXeqCReif(x.var, value, (BoolVar) b.var)));
	}

	/**
	 * At most n distinct values among vs.
	 */
	public Constraint atMostNValue(IntDomainVar[] vs, IntDomainVar n) {
		return new Constraint(model.atMostNValues(IntDomainVar.toChoco(vs), n.var, false));
	}

	public void maximize(IntDomainVar obj, boolean restart) {
		optimize(obj, true, restart);
	}

	public void minimize(IntDomainVar obj, boolean restart) {
		optimize(obj, false, restart);
	}

	protected void optimize(IntDomainVar obj, boolean maximize, boolean restart) {
		solver.setObjective(obj);
		solver.setDoMaximize(maximize);
		solver.setRestart(restart);
		solver.setFirstSolution(false);
		// The objective, direction, restart and first-solution settings must be set before this
		// call, since generateSearchSolver reads them to build the search.
		solver.generateSearchSolver(this);
		solver.launch();
	}

	/**
	 * Propagates to the fix point at the root; what it removes stays removed.
	 */
	public void propagate() throws ContradictionException {
		try {
			model.getSolver().propagate();
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException();
		}
	}

	public boolean isFeasible() {
		return model.getSolver().getSolutionCount() > 0;
	}
}
