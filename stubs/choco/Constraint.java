package choco;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: what the factories of Problem
 * return and what Problem.post takes.
 */
public class Constraint {
	protected org.chocosolver.solver.constraints.Constraint constraint;

	protected Constraint() {
	}

	public Constraint(org.chocosolver.solver.constraints.Constraint constraint) {
		this.constraint = constraint;
	}

	/**
	 * The choco-solver constraint that Problem.post posts.
	 */
	public org.chocosolver.solver.constraints.Constraint toChoco() {
		return constraint;
	}
}
