package Teldaria;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * A Teldaria puzzle: a grid of free cells, each taking a digit from 1 to 9, and of sequences
 * whose digits are all different and sum to their clue. It is solved in three steps: setup
 * propagation, then shaving, then search.
 */
public class TeldariaProblem {
	/** name field and column count of the data: the kind of the problem */
	public String name;
	public int number;
	/** the free cells at their place, null elsewhere */
	public Cell[][] matrix;
	public ArrayList<Cell> cells = new ArrayList<Cell>();
	public LinkedList<Sequence> sequences = new LinkedList<Sequence>();
	/** one sub-problem per pair of length and sum */
	public HashMap<String, SumAlldiffPb> pbs = new HashMap<String, SumAlldiffPb>();
	/** the variable of each free cell in the solved problem */
	public IntDomainVar[][] grid;
	public boolean solved = false;
	public boolean solveWithoutShaving = false;
	public boolean solveWithoutSearch = false;
	public long resolutionTime;

	public TeldariaProblem(String name, int number){
		this.name = name;
		this.number = number;
	}

	public void createMatrix(int nblig, int nbcol){
		matrix = new Cell[nblig][nbcol];
	}

	public void setCell(Cell c){
		matrix[c.i][c.j] = c;
		cells.add(c);
	}

	public Cell getCell(int i, int j){
		return matrix[i][j];
	}

	public SumAlldiffPb setSumAlldiffPb(int length, int sum){
		String key = length + "/" + sum;
		if (!pbs.containsKey(key))
			pbs.put(key, new SumAlldiffPb(length, sum));
		return pbs.get(key);
	}

	public void addSequence(Sequence seq){
		sequences.add(seq);
	}

	/**
	 * Setup propagation, then shaving, then search; records the step that solved the problem
	 * and the resolution time in ms.
	 */
	public void solveTeldaria(){
		long start = System.currentTimeMillis();
		int[] doms = new int[cells.size()];
		for (int k = 0; k < doms.length; k++)
			doms[k] = cells.get(k).verticalSeq.pb.digits & cells.get(k).horizontalSeq.pb.digits;
		Problem pb = new Problem();
		try {
			grid = model(pb, doms);
			pb.propagate();
			solveWithoutShaving = isInstantiated();
			shave(pb);
			solveWithoutSearch = isInstantiated();
			solved = pb.solve();
		} catch (ContradictionException e) {
			// no solution
		}
		resolutionTime = System.currentTimeMillis() - start;
	}

	/**
	 * Makes the variables of the cells on p, cell k taking the digits of the mask doms[k], and
	 * posts the constraint of each sequence; fails when a mask holds no digit.
	 */
	private IntDomainVar[][] model(Problem p, int[] doms) throws ContradictionException {
		IntDomainVar[][] vars = new IntDomainVar[matrix.length][matrix[0].length];
		for (int k = 0; k < doms.length; k++){
			int[] values = new int[Integer.bitCount(doms[k])];
			if (values.length == 0) throw new ContradictionException();
			for (int v = 1, n = 0; v <= 9; v++)
				if ((doms[k] >> v & 1) == 1) values[n++] = v;
			Cell c = cells.get(k);
			vars[c.i][c.j] = p.makeEnumIntVar("cell" + c.i + "_" + c.j, values);
		}
		for (Sequence s : sequences){
			// The cells from first to last, along a row or a column.
			IntDomainVar[] seq = new IntDomainVar[s.pb.length];
			int n = 0;
			for (int i = s.first.i; i <= s.last.i; i++)
				for (int j = s.first.j; j <= s.last.j; j++)
					seq[n++] = vars[i][j];
			p.post(new SumAlldiff(seq, s.pb));
		}
		return vars;
	}

	/**
	 * Removes each value whose trial fails at propagation, until nothing changes.
	 */
	private void shave(Problem pb) throws ContradictionException {
		boolean changed = true;
		while (changed){
			changed = false;
			for (Cell c : cells){
				IntDomainVar x = grid[c.i][c.j];
				for (int v = 1; v <= 9; v++)
					if (!x.isInstantiated() && x.canBeInstantiatedTo(v) && !trial(c, v)){
						x.removeVal(v, -1);
						pb.propagate();
						changed = true;
					}
			}
		}
	}

	/**
	 * Whether propagation keeps cell c at value v, on a fresh problem built from the current
	 * domains.
	 */
	private boolean trial(Cell c, int v){
		int[] doms = new int[cells.size()];
		for (int k = 0; k < doms.length; k++){
			Cell o = cells.get(k);
			for (int w = 1; w <= 9; w++)
				if (o == c ? w == v : grid[o.i][o.j].canBeInstantiatedTo(w)) doms[k] |= 1 << w;
		}
		try {
			Problem p = new Problem();
			model(p, doms);
			p.propagate();
			return true;
		} catch (ContradictionException e) {
			return false;
		}
	}

	private boolean isInstantiated(){
		for (Cell c : cells)
			if (!grid[c.i][c.j].isInstantiated()) return false;
		return true;
	}

	/**
	 * Prints the grid: each clue cell as "down/across" with x for none, each free cell its digit.
	 */
	public void printSolution(){
		if (!solved){
			System.out.println("no solution");
			return;
		}
		String[][] out = new String[matrix.length][matrix[0].length];
		for (Sequence s : sequences){
			// The clue stands just before the first cell of its sequence.
			boolean across = s.first.horizontalSeq == s;
			int i = across ? s.first.i : s.first.i - 1;
			int j = across ? s.first.j - 1 : s.first.j;
			String[] clue = (out[i][j] == null ? "x/x" : out[i][j]).split("/");
			clue[across ? 1 : 0] = "" + s.pb.sum;
			out[i][j] = clue[0] + "/" + clue[1];
		}
		for (int i = 0; i < out.length; i++){
			String line = "";
			for (int j = 0; j < out[i].length; j++){
				String s = matrix[i][j] != null ? "" + grid[i][j].getVal() : out[i][j] == null ? "x/x" : out[i][j];
				line += "      ".substring(s.length()) + s;
			}
			System.out.println(line);
		}
	}

	public boolean isSolveWithoutShaving(){
		return solveWithoutShaving;
	}

	public boolean isSolveWithoutSearch(){
		return solveWithoutSearch;
	}

	public long getResolutionTime(){
		return resolutionTime;
	}

	/**
	 * The kind that Benchmark groups by: the name field with the column count.
	 */
	public String getKind(){
		return name;
	}

	/**
	 * The digits of a sequence are all different and sum to its clue: a free cell keeps the
	 * digits of the combinations that hold the fixed digits and leave a digit to each free cell.
	 */
	static class SumAlldiff extends AbstractLargeIntConstraint {
		SumAlldiffPb pb;

		SumAlldiff(IntDomainVar[] vars, SumAlldiffPb pb){
			super(vars);
			this.pb = pb;
		}

		public void propagate() throws ContradictionException {
			boolean changed = true;
			while (changed){
				changed = false;
				int fixed = 0;
				for (IntDomainVar x : vars)
					if (x.isInstantiated()){
						if ((fixed >> x.getVal() & 1) == 1) fail();
						fixed |= 1 << x.getVal();
					}
				int support = 0;
				for (int set : pb.combinations)
					if ((set & fixed) == fixed && fits(set & ~fixed)) support |= set;
				if (support == 0) fail();
				int free = support & ~fixed;
				for (int i = 0; i < vars.length; i++)
					for (int v = 1; v <= 9; v++)
						if (!vars[i].isInstantiated() && vars[i].canBeInstantiatedTo(v) && (free >> v & 1) == 0){
							vars[i].removeVal(v, cIndices[i]);
							changed = true;
						}
			}
		}

		/** whether each free cell can still take a digit of set */
		private boolean fits(int set){
			for (IntDomainVar x : vars){
				boolean found = x.isInstantiated();
				for (int v = 1; v <= 9 && !found; v++)
					found = (set >> v & 1) == 1 && x.canBeInstantiatedTo(v);
				if (!found) return false;
			}
			return true;
		}

		public boolean isSatisfied() {
			throw new Error("not needed");
		}
	}
}
