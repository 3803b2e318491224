package choco.integer;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: an integer variable.
 */
public interface IntVar {
}
