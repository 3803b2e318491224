package choco.mem;

import org.chocosolver.memory.IEnvironment;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: makes values whose changes are
 * undone on backtrack.
 */
public class Environment {
	public final IEnvironment env;

	public Environment(IEnvironment env) {
		this.env = env;
	}

	public IStateBool makeBool(boolean b) {
		org.chocosolver.memory.IStateBool bool = env.makeBool(b);
		return new IStateBool() {
			public boolean get() {
				return bool.get();
			}

			public void set(boolean b) {
				bool.set(b);
			}
		};
	}
}
