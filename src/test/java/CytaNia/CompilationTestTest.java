/*
 * Checks CompilationTest on tuple files written to a JUnit temporary directory: that checking the
 * compiled model prints a timing line followed by exactly the distinct tuples, and that the first
 * line of the file sets the arity of every parsed tuple.
 */
package CytaNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.Console;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

public class CompilationTestTest {
	@TempDir
	Path dir;

	/**
	 * Writes the lines as tuples.txt in the temporary directory and builds a CompilationTest on
	 * that path.
	 */
	private CompilationTest tuples(String lines) throws Exception {
		Path f = dir.resolve("tuples.txt");
		Files.writeString(f, lines);
		return new CompilationTest(f.toString());
	}

	@Test
	public void solutionsAreExactlyTheDistinctTuples() throws Exception {
		// The row 1 0 1 1 appears twice but is expected once; the solutions are sorted because
		// their printed order is not asserted.
		CompilationTest comp = tuples("1 0 1 1\n0 1 1 0\n1 0 1 1\n0 0 0 1\n");
		String[] out = Console.output(() -> comp.checkSolutions(comp.getCompiledModel(comp.getListOfTuples())))
				.trim().split("\\R");
		assertTrue(out[0].startsWith("compilation time: "));
		String[] solutions = Arrays.copyOfRange(out, 1, out.length);
		Arrays.sort(solutions);
		assertArrayEquals(new String[]{"0001", "0110", "1011"}, solutions);
	}

	@Test
	public void theFirstLineFixesTheArity() throws Exception {
		ArrayList<int[]> padded = tuples("1 1 1\n1\n").getListOfTuples();
		// The one-value second line is padded with zeros up to the arity 3 set by the first line.
		assertArrayEquals(new int[]{1, 0, 0}, padded.get(1));
		assertEquals(2, padded.size());
		// With an arity of 2 from the first line, a three-value second line throws.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> tuples("1 1\n1 1 1\n").getListOfTuples());
	}
}
