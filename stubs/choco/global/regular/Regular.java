package choco.global.regular;

import choco.Constraint;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the constraint that the
 * variables spell a word of an automaton.
 */
public class Regular extends Constraint {
	public Regular(org.chocosolver.solver.constraints.Constraint regular) {
		super(regular);
	}
}
