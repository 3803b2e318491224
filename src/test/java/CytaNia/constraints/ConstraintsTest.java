/*
 * Tests constraints of CytaNia.constraints: the truth table BoolAnd prints and its propagation
 * rules, the solution counts ConditionalConfig2 and ConditionnalConfig give for each seed, and how
 * CycleBound bounds a cost and filters its booleans.
 */
package CytaNia.constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;

import org.junit.jupiter.api.Test;

import testing.Console;

import java.util.Arrays;

public class ConstraintsTest {

	@Test
	public void boolAndPrintsTheTruthTable() throws Exception {
		// Each line reads result = first input AND second input, one per assignment of the two
		// inputs.
		String out = Console.output(() -> BoolAnd.main(new String[0]));
		assertEquals(Arrays.asList("0 = 0 AND 0", "0 = 0 AND 1", "0 = 1 AND 0", "1 = 1 AND 1"),
				Arrays.asList(out.trim().split("\\R")));
	}

	@Test
	public void boolAndRules() throws Exception {
		Problem pb = new Problem();
		IntDomainVar[] b = pb.makeEnumIntVarArray("b", 3, 0, 1);
		pb.post(new BoolAnd(b[0], b[1], b[2]));
		// A true result forces both inputs to 1.
		b[0].setVal(1);
		pb.propagate();
		assertTrue(b[1].isInstantiatedTo(1) && b[2].isInstantiatedTo(1));

		pb = new Problem();
		b = pb.makeEnumIntVarArray("b", 3, 0, 1);
		pb.post(new BoolAnd(b[0], b[1], b[2]));
		// A false result with one true input forces the other input to 0.
		b[0].setVal(0);
		b[1].setVal(1);
		pb.propagate();
		assertTrue(b[2].isInstantiatedTo(0));

		pb = new Problem();
		b = pb.makeEnumIntVarArray("b", 3, 0, 1);
		pb.post(new BoolAnd(b[0], b[1], b[2]));
		// A false input makes the result 0 but says nothing about the other input.
		b[2].setVal(0);
		pb.propagate();
		assertTrue(b[0].isInstantiatedTo(0));
		assertFalse(b[1].isInstantiated());
	}

	@Test
	public void conditionalConfig2Counts54ForEverySeed() throws Exception {
		Console.eachSeed(() -> ConditionalConfig2.main(new String[0]), c -> c == 54);
	}

	/**
	 * b = 1 exactly when c = 1,1 and x < y, so each of the 64 assignments of c, x and y keeps one
	 * b, whether the search fixes b first or last.
	 */
	@Test
	public void conditionnalConfigCounts64ForEverySeed() throws Exception {
		Console.eachSeed(() -> ConditionnalConfig.main(new String[0]), c -> c == 64);
	}

	@Test
	public void cycleBoundFiltering() throws Exception {
		Problem pb = new Problem();
		IntDomainVar[] b = pb.makeEnumIntVarArray("b", 3, 0, 1);
		IntDomainVar cost = pb.makeBoundIntVar("cost", 0, 100);
		pb.post(new CycleBound(cost, b, new int[]{2, 3, 4}));
		pb.propagate();
		// one of the three must be left out, at least the cheapest
		assertEquals(7, cost.getSup());
		b[0].setVal(1);
		// With b[0] kept at cost 2 and the cost at most 5, keeping b[2] would give 6, so b[2] goes
		// to 0 while b[1] at 2 + 3 = 5 stays open.
		cost.updateSup(5, -1);
		pb.propagate();
		assertTrue(b[2].isInstantiatedTo(0));
		assertFalse(b[1].isInstantiated());
		b[1].setVal(1);
		// With b[0] and b[1] both kept the cost is 5, so a bound of 4 must fail.
		assertThrows(ContradictionException.class, () -> {
			cost.updateSup(4, -1);
			pb.propagate();
		});
	}
}
