package choco.integer;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.var.IntDomain;

import org.chocosolver.solver.Cause;
import org.chocosolver.solver.ICause;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a variable of a problem,
 * backed by a choco-solver variable.
 */
public class IntDomainVar implements IntVar {
	public final org.chocosolver.solver.variables.IntVar var;
	protected final AbstractProblem problem;
	/** The project's constraints on this variable, in posting order; a cIdx indexes this list. */
	public final List<AbstractLargeIntConstraint> constraints = new ArrayList<AbstractLargeIntConstraint>();

	public IntDomainVar(AbstractProblem problem, org.chocosolver.solver.variables.IntVar var) {
		this.problem = problem;
		this.var = var;
	}

	public static org.chocosolver.solver.variables.IntVar[] toChoco(IntDomainVar[] vs) {
		org.chocosolver.solver.variables.IntVar[] cvs = new org.chocosolver.solver.variables.IntVar[vs.length];
		for (int i = 0; i < vs.length; i++)
			cvs[i] = vs[i].var;
		return cvs;
	}

	public AbstractProblem getProblem() {
		return problem;
	}

	/**
	 * The value once instantiated (the lower bound before).
	 */
	public int getVal() {
		return var.getLB();
	}

	public int getInf() {
		return var.getLB();
	}

	public int getSup() {
		return var.getUB();
	}

	public boolean isInstantiated() {
		return var.isInstantiated();
	}

	public boolean isInstantiatedTo(int v) {
		return var.isInstantiatedTo(v);
	}

	public boolean canBeInstantiatedTo(int v) {
		return var.contains(v);
	}

	/**
	 * Whether the two domains share a value.
	 */
	public boolean canBeEqualTo(IntDomainVar x) {
		for (int v = Math.max(getInf(), x.getInf()); v <= getSup(); v = var.nextValue(v))
			if (var.contains(v) && x.canBeInstantiatedTo(v))
				return true;
		return false;
	}

	public IntDomain getDomain() {
		return new IntDomain(var);
	}

	public void instantiate(int v, int cIdx) throws ContradictionException {
		change(c -> var.instantiateTo(v, c), cIdx);
	}

	public void updateInf(int v, int cIdx) throws ContradictionException {
		change(c -> var.updateLowerBound(v, c), cIdx);
	}

	public void updateSup(int v, int cIdx) throws ContradictionException {
		change(c -> var.updateUpperBound(v, c), cIdx);
	}

	public void removeVal(int v, int cIdx) throws ContradictionException {
		change(c -> var.removeValue(v, c), cIdx);
	}

	/**
	 * Outside of any constraint.
	 */
	public void setVal(int v) throws ContradictionException {
		instantiate(v, -1);
	}

	private interface Change {
		void apply(ICause cause) throws org.chocosolver.solver.exception.ContradictionException;
	}

	/**
	 * The constraint at cIdx made the change, so it is not told of it again; any other cIdx
	 * tells every constraint.
	 */
	private void change(Change change, int cIdx) throws ContradictionException {
		try {
			change.apply(cIdx >= 0 && cIdx < constraints.size() ? constraints.get(cIdx).propagator : Cause.Null);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException();
		}
	}
}
