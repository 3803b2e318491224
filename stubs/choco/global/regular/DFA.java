package choco.global.regular;

import org.chocosolver.solver.constraints.nary.automata.FA.FiniteAutomaton;
import org.chocosolver.solver.constraints.nary.automata.FA.IAutomaton.NonDeterministicOperationException;

import java.util.List;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: the automaton that accepts
 * exactly the given words.
 */
public class DFA extends FiniteAutomaton {

	/**
	 * Builds the tree of the words, one state per distinct prefix, then minimizes it.
	 */
	public DFA(List<int[]> words) {
		int root = addState();
		setInitialState(root);
		try {
			for (int[] word : words) {
				int state = root;
				for (int letter : word) {
					int next = delta(state, letter);
					if (next == -1) {
						next = addState();
						addTransition(state, next, letter);
					}
					state = next;
				}
				setFinal(state);
			}
		} catch (NonDeterministicOperationException e) {
			throw new IllegalStateException(e);
		}
		minimize();
	}

	/**
	 * The automaton itself is the graph that toDotty writes.
	 */
	public FiniteAutomaton getGraph() {
		return this;
	}
}
