package testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.IntPredicate;

/**
 * Runs a program and hands back what it printed, or checks the count it prints for each seed.
 */
public class Console {
	public interface Program {
		void run() throws Exception;
	}

	public static String output(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/**
	 * Checks the solution count that a demo prints for each of its 100 seeds, leaving out its time
	 * lines.
	 */
	public static void eachSeed(Program demo, IntPredicate count) throws Exception {
		String[] counts = output(demo).replaceAll("time \\d+\\R", "").trim().split("\\R");
		assertEquals(100, counts.length);
		for (String c : counts)
			assertTrue(count.test(Integer.parseInt(c)), c);
	}
}
