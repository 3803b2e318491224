package knapsack;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		try {
			LBPdyn.RELAX_CONTINUE = true;
			assertEquals(3, usedNodesBound());
			LBPdyn.RELAX_CONTINUE = false;
			assertEquals(4, usedNodesBound());
		} finally {
			LBPdyn.RELAX_CONTINUE = true;
		}
	}

	private static int usedNodesBound() throws Exception {
		Problem pb = new Problem();
		IntDomainVar[] position = {pb.makeEnumIntVar("p0", 0, 0), pb.makeEnumIntVar("p1", 1, 1),
				pb.makeEnumIntVar("p2", 2, 4), pb.makeEnumIntVar("p3", 2, 4)};
		IntDomainVar[] cpu = pb.makeBoundIntVarArray("cpu", 5, 0, 10);
		IntDomainVar obj = pb.makeEnumIntVar("obj", 0, 5);
		int[] conso = {7, 7, 8, 8};
		pb.post(new LBPdyn(position, obj, cpu, cpu, conso, conso));
		pb.propagate();
		return obj.getInf();
	}
}
