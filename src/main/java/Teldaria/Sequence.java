package Teldaria;

/**
 * A run of free cells, from first to last along a row or a column, whose digits are all
 * different and sum to the clue of pb.
 */
public class Sequence {
	public Cell first;
	public Cell last;
	public SumAlldiffPb pb;

	public Sequence(Cell first, Cell last, SumAlldiffPb pb){
		this.first = first;
		this.last = last;
		this.pb = pb;
	}
}
