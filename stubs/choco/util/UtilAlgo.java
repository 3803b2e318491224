package choco.util;

/**
 * Stand-in for the Choco 1.x API.
 */
public class UtilAlgo {
	/**
	 * Sorts keys[lo..hi] ascending and moves items[lo..hi] along with them.
	 */
	public static void quicksort(int[] keys, Object[] items, int lo, int hi) {
		if (lo >= hi)
			return;
		int pivot = keys[(lo + hi) / 2];
		int i = lo, j = hi;
		while (i <= j) {
			while (keys[i] < pivot)
				i++;
			while (keys[j] > pivot)
				j--;
			if (i <= j) {
				int k = keys[i];
				keys[i] = keys[j];
				keys[j] = k;
				Object o = items[i];
				items[i] = items[j];
				items[j] = o;
				i++;
				j--;
			}
		}
		quicksort(keys, items, lo, j);
		quicksort(keys, items, i, hi);
	}
}
