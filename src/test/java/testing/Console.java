package testing;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a program and hands back what it printed.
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
}
