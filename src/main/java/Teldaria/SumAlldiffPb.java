package Teldaria;

import java.util.LinkedList;

/**
 * The sum and all-different sub-problem of a sequence: length different digits from 1 to 9 that
 * sum to the clue. A set of digits is a bit mask where bit d stands for the digit d.
 */
public class SumAlldiffPb {
	public int length;
	public int sum;
	/** every set of length digits that sum to the clue */
	public LinkedList<Integer> combinations = new LinkedList<Integer>();
	/** the digits that stand in at least one of the combinations */
	public int digits = 0;

	public SumAlldiffPb(int length, int sum){
		this.length = length;
		this.sum = sum;
		for (int set = 2; set < 1024; set += 2){
			int total = 0;
			for (int d = 1; d <= 9; d++)
				if ((set >> d & 1) == 1) total += d;
			if (Integer.bitCount(set) == length && total == sum){
				combinations.add(set);
				digits |= set;
			}
		}
	}
}
