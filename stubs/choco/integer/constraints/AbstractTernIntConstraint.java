package choco.integer.constraints;

import choco.integer.IntDomainVar;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a constraint of the project
 * on three variables.
 */
public abstract class AbstractTernIntConstraint extends AbstractLargeIntConstraint {
	protected IntDomainVar v0, v1, v2;
	protected int cIdx0, cIdx1, cIdx2;

	public AbstractTernIntConstraint(IntDomainVar x0, IntDomainVar x1, IntDomainVar x2) {
		super(new IntDomainVar[]{x0, x1, x2});
		v0 = x0;
		v1 = x1;
		v2 = x2;
	}

	@Override
	public org.chocosolver.solver.constraints.Constraint toChoco() {
		org.chocosolver.solver.constraints.Constraint c = super.toChoco();
		cIdx0 = cIndices[0];
		cIdx1 = cIndices[1];
		cIdx2 = cIndices[2];
		return c;
	}
}
