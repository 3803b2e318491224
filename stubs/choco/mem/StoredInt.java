package choco.mem;

import org.chocosolver.memory.IStateInt;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: an int whose changes are
 * undone on backtrack.
 */
public class StoredInt {
	protected final IStateInt value;

	public StoredInt(Environment env, int value) {
		this.value = env.env.makeInt(value);
	}

	public int get() {
		return value.get();
	}

	public void set(int v) {
		value.set(v);
	}

	public void add(int delta) {
		value.add(delta);
	}
}
