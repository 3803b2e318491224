package knapsack;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;

import org.junit.jupiter.api.Test;

import testing.Console;

public class KnapsackTest {

	@Test
	public void maximizeMatchesTheTableForEverySeed() throws Exception {
		Console.output(() -> KnapsackConstraint.main(new String[0]));
	}

	@Test
	public void solveKnapSack() {
		assertEquals(5, KnapsackConstraint.solveKnapSack(2, 7, new int[]{3, 5}));
		assertEquals(8, KnapsackConstraint.solveKnapSack(3, 9, new int[]{3, 5, 5}));
		assertEquals(0, KnapsackConstraint.solveKnapSack(1, 2, new int[]{3}));
	}

	/** The sup of obj once the constraint has run, with the vars ones fixed to 1. */
	private static int knapsackSup(int[] coefs, int objSup, int... ones) throws Exception {
		Problem pb = new Problem();
		IntDomainVar[] b = pb.makeEnumIntVarArray("b", coefs.length, 0, 1);
		IntDomainVar obj = pb.makeBoundIntVar("obj", 0, objSup);
		for (int i : ones)
			b[i].setVal(1);
		pb.post(new KnapsackConstraint(coefs, b, obj));
		pb.propagate();
		return obj.getSup();
	}

	/**
	 * Equal weights with no item left, items fixed beyond obj's sup, and a table too large to
	 * build for a sup of two billion.
	 */
	@Test
	public void knapsackConstraintOnFixedItemsAndLargeSups() throws Exception {
		assertEquals(6, knapsackSup(new int[]{3, 3}, 10, 0, 1));
		assertThrows(ContradictionException.class, () -> knapsackSup(new int[]{3, 5, 4}, 7, 0, 1));
		assertEquals(2_100_000_000, knapsackSup(new int[]{3, 5}, 2_100_000_000));
	}

	@Test
	public void lbpDynAgreesOnBothBounds() {
		LBPdyn.temps = new int[2];
		LBPdyn.nodes = new int[2];
		try {
			LBPdyn.RELAX_CONTINUE = true;
			int fluid = LBPdyn.solve(0, 51);
			LBPdyn.RELAX_CONTINUE = false;
			assertEquals(fluid, LBPdyn.solve(1, 51));
			assertEquals(6, fluid);
		} finally {
			LBPdyn.RELAX_CONTINUE = true;
		}
	}

	/**
	 * Nodes 0 and 1 of capacity 10 hold a VM of 7 each, and two VMs of 8 can only go on the three
	 * empty nodes. The fluid bound counts the 6 free units of the used nodes as fillable and adds
	 * one node; the partitions find no VM for them and add two.
	 */
	@Test
	public void lbpDynBoundWithAndWithoutRelaxation() throws Exception {
		int[] conso = {7, 7, 8, 8};
		int[][] positions = {{0, 0}, {1, 1}, {2, 4}, {2, 4}};
		try {
			LBPdyn.RELAX_CONTINUE = true;
			assertEquals(3, usedNodesBound(5, conso, positions));
			LBPdyn.RELAX_CONTINUE = false;
			assertEquals(4, usedNodesBound(5, conso, positions));
		} finally {
			LBPdyn.RELAX_CONTINUE = true;
		}
	}

	/**
	 * Two VMs of 8 on two empty nodes need both of them; with both nodes loaded, a third VM has no
	 * empty node to go on.
	 */
	@Test
	public void lbpDynCountsTheSmallestEmptyNode() throws Exception {
		assertEquals(2, usedNodesBound(2, new int[]{8, 8}, new int[][]{{0, 1}, {0, 1}}));
		assertDoesNotThrow(() -> usedNodesBound(2, new int[]{7, 7, 8}, new int[][]{{0, 0}, {1, 1}, {0, 1}}));
	}

	/** VM i of conso[i] goes on a node of positions[i][0]..positions[i][1]; nodes hold 10. */
	private static int usedNodesBound(int nbNodes, int[] conso, int[][] positions) throws Exception {
		Problem pb = new Problem();
		IntDomainVar[] position = new IntDomainVar[conso.length];
		for (int i = 0; i < conso.length; i++)
			position[i] = pb.makeEnumIntVar("p" + i, positions[i][0], positions[i][1]);
		IntDomainVar[] cpu = pb.makeBoundIntVarArray("cpu", nbNodes, 0, 10);
		IntDomainVar obj = pb.makeEnumIntVar("obj", 0, nbNodes);
		pb.post(new LBPdyn(position, obj, cpu, cpu, conso, conso));
		pb.propagate();
		return obj.getInf();
	}
}
