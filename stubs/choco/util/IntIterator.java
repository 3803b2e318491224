package choco.util;

/**
 * Stand-in for the Choco 1.x API: iterates over ints.
 */
public interface IntIterator {
	boolean hasNext();

	int next();
}
