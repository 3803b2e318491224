package choco.integer.constraints;

import choco.AbstractProblem;
import choco.Constraint;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.util.IntIterator;

import org.chocosolver.solver.constraints.Propagator;
import org.chocosolver.solver.constraints.PropagatorPriority;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.delta.IIntDeltaMonitor;
import org.chocosolver.solver.variables.events.IntEventType;
import org.chocosolver.solver.variables.events.PropagatorEventType;
import org.chocosolver.util.ESat;
import org.chocosolver.util.procedure.SafeIntProcedure;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a constraint of the project,
 * run inside choco-solver's engine by a propagator that turns its events into the awake calls.
 */
public abstract class AbstractLargeIntConstraint extends Constraint {
	protected IntDomainVar[] vars;
	/** cIndices[i] is this constraint's position among the constraints of vars[i]. */
	protected int[] cIndices;
	protected AbstractProblem problem;
	/** The propagator that drives this constraint once posted. */
	public Propagator<IntVar> propagator;
	private boolean pending;

	public AbstractLargeIntConstraint(IntDomainVar[] vars) {
		this.vars = vars;
		this.cIndices = new int[vars.length];
	}

	@Override
	public org.chocosolver.solver.constraints.Constraint toChoco() {
		for (int i = 0; i < vars.length; i++) {
			cIndices[i] = vars[i].constraints.size();
			vars[i].constraints.add(this);
		}
		propagator = new Bridge(this);
		return new org.chocosolver.solver.constraints.Constraint(getClass().getSimpleName(), propagator);
	}

	/**
	 * Called once, at the first propagation.
	 */
	public void awake() throws ContradictionException {
		propagate();
	}

	public abstract void propagate() throws ContradictionException;

	public void awakeOnInst(int idx) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnInf(int idx) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnSup(int idx) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnBounds(int idx) throws ContradictionException {
		awakeOnInf(idx);
		awakeOnSup(idx);
	}

	public void awakeOnRem(int idx, int x) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
		while (deltaDomain.hasNext())
			awakeOnRem(idx, deltaDomain.next());
	}

	/**
	 * Asks for a call of propagate once the current event is handled.
	 */
	public void constAwake(boolean isInitialPropagation) {
		pending = true;
	}

	/**
	 * The constraint holds whatever comes: it is no longer woken up.
	 */
	public void setEntailed() {
		propagator.setPassive();
	}

	public void fail() throws ContradictionException {
		throw new ContradictionException();
	}

	public abstract boolean isSatisfied();

	private static class Bridge extends Propagator<IntVar> {
		private final AbstractLargeIntConstraint c;
		/** Removed values of the enumerated variables; bound variables have no holes. */
		private final IIntDeltaMonitor[] deltas;

		/**
		 * Runs after choco-solver's own propagators have reached their fix point.
		 */
		Bridge(AbstractLargeIntConstraint c) {
			super(IntDomainVar.toChoco(c.vars), PropagatorPriority.VERY_SLOW, true);
			this.c = c;
			deltas = new IIntDeltaMonitor[vars.length];
			for (int i = 0; i < vars.length; i++)
				if (vars[i].hasEnumeratedDomain()) {
					deltas[i] = vars[i].monitorDelta(this);
					deltas[i].startMonitoring();
				}
		}

		@Override
		public void propagate(int evtmask) throws org.chocosolver.solver.exception.ContradictionException {
			try {
				if (PropagatorEventType.isFullPropagation(evtmask))
					c.awake();
				else
					c.pending = true;
				while (c.pending && isActive()) {
					c.pending = false;
					c.propagate();
				}
			} catch (ContradictionException e) {
				fails();
			} finally {
				c.pending = false;
			}
		}

		@Override
		public void propagate(int idx, int mask) throws org.chocosolver.solver.exception.ContradictionException {
			try {
				List<Integer> holes = new ArrayList<Integer>();
				if (deltas[idx] != null)
					deltas[idx].forEachRemVal((SafeIntProcedure) v -> {
						if (v > vars[idx].getLB() && v < vars[idx].getUB())
							holes.add(v);
					});
				if (IntEventType.isInstantiate(mask))
					c.awakeOnInst(idx);
				else {
					if (IntEventType.isInclow(mask) && IntEventType.isDecupp(mask))
						c.awakeOnBounds(idx);
					else if (IntEventType.isInclow(mask))
						c.awakeOnInf(idx);
					else if (IntEventType.isDecupp(mask))
						c.awakeOnSup(idx);
					if (!holes.isEmpty())
						c.awakeOnRemovals(idx, new IntIterator() {
							int i = 0;

							public boolean hasNext() {
								return i < holes.size();
							}

							public int next() {
								return holes.get(i++);
							}
						});
				}
				if (c.pending && isActive())
					forcePropagate(PropagatorEventType.CUSTOM_PROPAGATION);
			} catch (ContradictionException e) {
				fails();
			} finally {
				c.pending = false;
			}
		}

		/**
		 * The project's isSatisfied is not a checker: the solution is left to the propagation.
		 */
		@Override
		public ESat isEntailed() {
			return ESat.UNDEFINED;
		}
	}
}
