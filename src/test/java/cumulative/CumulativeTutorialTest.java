package cumulative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import testing.Console;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CumulativeTutorialTest {

	/**
	 * The 14 tasks need 50 units of the 42 that capacity 7 gives over 6 time units and none needs
	 * more than 6, so at most two are left out: 9 of the 11 optional tasks are kept.
	 */
	@Test
	public void keepsTheMostTasksWithinCapacity() throws Exception {
		String out = Console.output(CumulativeTutorial::cumulativeExemple2);
		assertTrue(out.startsWith("Objective : 9"), out);
		// the three fixed tasks
		int[] load = {0, 2, 1, 4, 0, 0};
		Matcher m = Pattern.compile("\\[(\\d+) - (\\d+)\\]:(\\d+)").matcher(out);
		int kept = 0;
		for (; m.find(); kept++)
			for (int t = Integer.parseInt(m.group(1)); t <= Integer.parseInt(m.group(2)); t++)
				load[t] += Integer.parseInt(m.group(3));
		assertEquals(9, kept);
		for (int l : load)
			assertTrue(l <= 7, out);
	}
}
