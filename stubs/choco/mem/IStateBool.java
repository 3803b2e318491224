package choco.mem;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: a boolean whose changes are
 * undone on backtrack.
 */
public interface IStateBool {
	boolean get();

	void set(boolean b);
}
