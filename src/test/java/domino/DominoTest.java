package domino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;

import org.junit.jupiter.api.Test;

import testing.Console;

public class DominoTest {

	@Test
	public void consistencyCounts72ForEverySeed() throws Exception {
		Console.eachSeed(() -> DominoConsistency.main(new String[0]), c -> c == 72);
	}

	/**
	 * Y over 0..3 equals exactly one of five neighbours: 4 values, 5 places for it and 3^4 for
	 * the others.
	 */
	@Test
	public void occurenceCounts1620ForEverySeed() throws Exception {
		Console.eachSeed(() -> DominoOccurence.main(new String[0]), c -> c == 1620);
	}

	/** The top value of Y is checked like the others: no neighbour can take 3. */
	@Test
	public void occurenceFiltersYUpToItsTopValue() throws Exception {
		Problem pb = new Problem();
		IntDomainVar y = pb.makeEnumIntVar("y", 0, 3);
		pb.post(new DominoOccurence(pb.makeEnumIntVarArray("x", 2, 0, 2), y));
		pb.propagate();
		assertEquals(2, y.getSup());
	}

	@Test
	public void symBreakingCountsEverySeed() throws Exception {
		Console.eachSeed(() -> DominoSymBreaking.main(new String[0]), c -> c > 0 && c < 81);
	}

	/** v0 losing 1 keeps 2 and 3 while v1 can still take 1. */
	@Test
	public void symBreakingKeepsLargerValuesWhileAnotherCanTakeTheSmaller() throws Exception {
		Problem pb = new Problem();
		IntDomainVar[] v = pb.makeBoundIntVarArray("v", 2, 1, 3);
		pb.post(new DominoSymBreaking(v));
		pb.propagate();
		v[0].updateInf(2, -1);
		pb.propagate();
		assertEquals(3, v[0].getSup());
		v[1].updateInf(2, -1);
		assertThrows(ContradictionException.class, pb::propagate);
	}

	/**
	 * A 3x5 grid whose border is fixed, with 0 in one corner and no other repeated value: two
	 * equal neighbours take their value from every free cell, and a third fixed cell at that value
	 * fails. In a free row, the pair may stand at its end.
	 */
	@Test
	public void globalOccurenceMatchedPair() throws Exception {
		Problem pb = new Problem();
		IntDomainVar[][] grid = grid(pb);
		grid[1][1].setVal(1);
		grid[1][2].setVal(1);
		pb.propagate();
		assertFalse(grid[1][3].canBeInstantiatedTo(1));
		assertTrue(grid[1][3].canBeInstantiatedTo(0));

		Problem other = new Problem();
		grid = grid(other);
		grid[1][1].setVal(0);
		grid[1][2].setVal(0);
		assertThrows(ContradictionException.class, other::propagate);

		Problem row = new Problem();
		grid = row.makeEnumIntVarArray("r", 1, 3, 0, 2);
		row.post(new GlobalDominoOccurence(grid));
		row.propagate();
		grid[0][0].setVal(1);
		grid[0][1].setVal(1);
		row.propagate();
		assertFalse(grid[0][2].canBeInstantiatedTo(1));
	}

	private static IntDomainVar[][] grid(Problem pb) {
		IntDomainVar[][] grid = new IntDomainVar[3][5];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 5; j++)
				grid[i][j] = i == 1 && j > 0 && j < 4 ? pb.makeEnumIntVar("c", 0, 2)
						: pb.makeConstantIntVar(i == 0 && j == 0 ? 0 : 3 + i * 5 + j);
		pb.post(new GlobalDominoOccurence(grid));
		return grid;
	}
}
