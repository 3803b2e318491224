/*
 * Tests the Teldaria solver on small grids in the reader's text format: the Reader's listing, the
 * grids and summary table that Benchmark prints, the combinations of SumAlldiffPb, and the
 * filtering of the SumAlldiff constraint. Two grids solve at setup propagation and at shaving, and
 * two have no solution.
 */
package Teldaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;

import Teldaria.parser.Benchmark;
import Teldaria.parser.Reader;

import org.junit.jupiter.api.Test;

import testing.Console;

import java.nio.file.Files;
import java.nio.file.Path;

public class TeldariaTest {
	/** solved by setup propagation */
	static final String SETUP = "data(easy,2,_,5,5,[](\n [](x/x, 27/x, 10/x, x/x, x/x),\n"
			+ " [](x/5, _, _, x/x, x/x),\n [](x/13, _, _, 11/x, x/x),\n"
			+ " [](x/20, _, _, _, x/x),\n [](x/10, _, _, _, x/x)\n)).\n";
	/** solved by shaving */
	static final String SHAVE = "data(easy,3,_,5,5,[](\n [](x/x, x/x, x/x, 29/x, 4/x),\n"
			+ " [](x/x, x/x, 13/8, _, _),\n [](x/x, 14/20, _, _, _),\n"
			+ " [](x/12, _, _, _, x/x),\n [](x/20, _, _, _, x/x)\n)).\n";
	/** the column of 4 needs a 3, which no row of 3 has */
	static final String NONE = "data(none,1,_,3,3,[](\n [](x/x, 3/x, 4/x),\n [](x/3, _, _),\n"
			+ " [](x/3, _, _)\n)).\n";
	/** no two digits sum to 20 */
	static final String BAD = "data(bad,1,_,3,3,[](\n [](x/x, 3/x, 17/x),\n [](x/3, _, _),\n"
			+ " [](x/20, _, _)\n)).\n";

	/**
	 * The leading block comment holds the start of a data line, and the reader test expects no
	 * output for it.
	 */
	static String file(String puzzles) throws Exception {
		Path f = Files.createTempFile("teldaria", ".ecl");
		f.toFile().deleteOnExit();
		Files.writeString(f, "/* a comment\ndata(no,1,_,1,1,[](\n*/\n" + puzzles);
		return f.toString();
	}

	/** the digits of printed grids, without their clues and the "number name" lines */
	static String digits(String out) {
		return out.replaceAll("(?m)^\\d+ .*$|\\S+/\\S+|\\s", "");
	}

	@Test
	public void readerPrintsNumberAndNameOfEachPuzzle() throws Exception {
		// Each puzzle prints its number and then its name, which holds the column count, as in 2
		// easy 5; the loop runs until loadNext returns null.
		String f = file(SETUP + SHAVE);
		assertEquals("2 easy 5\n3 easy 5\n", Console.output(() -> {
			Reader reader = new Reader(f);
			while (reader.loadNext() != null);
		}).replaceAll("\\R", "\n"));
	}

	@Test
	public void benchmarkPrintsEachSolvedGridThenTheTable() throws Exception {
		String out = Console.output(() -> Benchmark.main(new String[] {file(SETUP + SHAVE + NONE + BAD)}));
		// The table follows the grids. easy 5 has two puzzles, one solved without shaving (50.0)
		// and both without search (100.0); All gives 1 of 4 = 25.0 and 2 of 4 = 50.0.
		int table = out.indexOf("kind  &");
		// SETUP gives 3 2, 9 4, 8 3 9, 7 1 2 row by row, and SHAVE gives its eleven digits
		// likewise; NONE and BAD each print no solution.
		assertEquals("3294839712" + "71983615839" + "nosolution" + "nosolution", digits(out.substring(0, table)), out);
		// one line per kind in the order first seen, then All
		assertTrue(out.substring(table).matches("(?s)[^\\n]*\\R"
				+ "easy 5 & 2 & 50\\.0 & 100\\.0 & [\\d.]+ & [\\d.]+ \\\\\\\\\\R"
				+ "none 3 & 1 & 0\\.0 & 0\\.0 & [\\d.]+ & [\\d.]+ \\\\\\\\\\R"
				+ "bad 3 & 1 & 0\\.0 & 0\\.0 & [\\d.]+ & [\\d.]+ \\\\\\\\\\R"
				+ "All & 4 & 25\\.0 & 50\\.0 & [\\d.]+ & [\\d.]+ \\\\\\\\\\R"), out);
		// Without an argument only the usage line is printed.
		assertEquals("USAGE : java -jar file.ecl", Console.output(() -> Benchmark.main(new String[0])).trim());
	}

	/**
	 * Bit d is set for each digit d, the encoding SumAlldiffPb uses.
	 */
	static int mask(int... ds) {
		int m = 0;
		for (int d : ds)
			m |= 1 << d;
		return m;
	}

	@Test
	public void runTakesTheDigitsOfItsCombinations() {
		// 3 in two digits is only 1 + 2, and 24 in three is only 7 + 8 + 9.
		assertEquals(mask(1, 2), new SumAlldiffPb(2, 3).digits);
		assertEquals(mask(7, 8, 9), new SumAlldiffPb(3, 24).digits);
		// no 5 + 5, nor 9 + 9
		assertEquals(4, new SumAlldiffPb(2, 10).combinations.size());
		// The four pairs 1+9, 2+8, 3+7 and 4+6 use every digit except 5.
		assertEquals(mask(1, 2, 3, 4, 6, 7, 8, 9), new SumAlldiffPb(2, 10).digits);
		// Two different digits sum to at most 17, so 18 has no combination and an empty mask.
		assertEquals(0, new SumAlldiffPb(2, 18).digits);
	}

	static int domain(IntDomainVar x) {
		int m = 0;
		for (int v = 1; v <= 9; v++)
			if (x.canBeInstantiatedTo(v)) m |= 1 << v;
		return m;
	}

	/**
	 * A cell keeps the digits of the combinations that hold the fixed digits and leave a digit to
	 * every other cell; two equal digits fail.
	 */
	@Test
	public void runConstraintKeepsTheDigitsThatFit() throws Exception {
		Problem p = new Problem();
		IntDomainVar x = p.makeEnumIntVar("x", new int[] {1, 2, 3});
		IntDomainVar y = p.makeEnumIntVar("y", 1, 9);
		p.post(new TeldariaProblem.SumAlldiff(new IntDomainVar[] {x, y}, new SumAlldiffPb(2, 10)));
		p.propagate();
		// y keeps 1, 2 and 3 too: each cell keeps the union of the supported sets, not just the
		// digits it can pair with the other cell.
		assertEquals(mask(1, 2, 3), domain(x));
		// 4 + 6 leaves no digit to x
		assertEquals(mask(1, 2, 3, 7, 8, 9), domain(y));

		p = new Problem();
		IntDomainVar[] v = p.makeEnumIntVarArray("v", 3, 1, 9);
		p.post(new TeldariaProblem.SumAlldiff(v, new SumAlldiffPb(3, 7)));
		p.propagate();
		// 7 in three different digits is only 1 + 2 + 4.
		assertEquals(mask(1, 2, 4), domain(v[2]));
		v[0].setVal(4);
		p.propagate();
		// Fixing 4 leaves 1 and 2, and fixing 2 as well leaves only 1.
		assertEquals(mask(1, 2), domain(v[2]));
		v[1].setVal(2);
		p.propagate();
		assertTrue(v[2].isInstantiatedTo(1));

		Problem q = new Problem();
		IntDomainVar[] w = q.makeEnumIntVarArray("w", 2, 1, 9);
		q.post(new TeldariaProblem.SumAlldiff(w, new SumAlldiffPb(2, 10)));
		// No combination for 2/10 holds 5, so propagation finds no support and fails.
		w[0].setVal(5);
		assertThrows(ContradictionException.class, q::propagate);
	}
}
