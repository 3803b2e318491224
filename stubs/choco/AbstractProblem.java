package choco;

import choco.integer.IntDomainVar;
import choco.mem.Environment;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.IntVar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a problem holds a
 * choco-solver model, the variables made through it and its solver.
 */
public abstract class AbstractProblem {
	public final Model model = new Model();
	/** The variables made by this problem, in order of creation. */
	public final List<IntDomainVar> vars = new ArrayList<IntDomainVar>();
	protected final Solver solver = new Solver(this);
	protected final Environment environment = new Environment(model.getEnvironment());

	protected IntDomainVar add(IntVar v) {
		IntDomainVar var = new IntDomainVar(this, v);
		vars.add(var);
		return var;
	}

	public IntDomainVar makeBoundIntVar(String name, int lb, int ub) {
		return add(model.intVar(name, lb, ub, true));
	}

	public int getNbIntVars() {
		return vars.size();
	}

	public IntDomainVar getIntVar(int i) {
		return vars.get(i);
	}

	public Solver getSolver() {
		return solver;
	}

	public Environment getEnvironment() {
		return environment;
	}

	/**
	 * Looks for the first solution; the variables then read their values in it.
	 */
	public Boolean solve() {
		return solver.nextSolution();
	}

	/**
	 * Goes on from the last solution; false once there is none left.
	 */
	public Boolean nextSolution() {
		return solver.nextSolution();
	}
}
