package choco.integer;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the weighted sum that
 * Problem.sum and Problem.scalar build, for eq and lt to constrain.
 */
public class IntExp {
	public final org.chocosolver.solver.variables.IntVar[] vars;
	public final int[] coefs;

	public IntExp(org.chocosolver.solver.variables.IntVar[] vars, int[] coefs) {
		this.vars = vars;
		this.coefs = coefs;
	}
}
