package Teldaria;

/**
 * A free cell of the grid, at row i and column j. It takes a digit from 1 to 9 and lies in the
 * vertical and the horizontal sequence that run through it.
 */
public class Cell {
	public int i;
	public int j;
	public Sequence verticalSeq;
	public Sequence horizontalSeq;

	public Cell(int i, int j){
		this.i = i;
		this.j = j;
	}

	public void setVerticalSeq(Sequence seq){
		verticalSeq = seq;
	}

	public void setHorizontalSeq(Sequence seq){
		horizontalSeq = seq;
	}
}
