package domino;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;

/** a bound constraint on the objective of a domino grid.
 *  Any change on a variable only re-awakes the constraint.
 */
public class DominoBound extends AbstractLargeIntConstraint{
	/**
	 * Position of obj in vars. It always sits after every grid cell.
	 */
	protected int objIdx;

	
	/** build a domino constraint with a number of neighboor given (under the form of a grid)
	 *  at each site, and an objective that corresponds to the number of matching constraint
	 *  to maximize.
	 * @param grid
	 * @param obj
	 */
	public DominoBound(IntDomainVar[][] grid, IntDomainVar obj){
		// Grid cells come first in vars and obj comes last, so objIdx equals rows times columns.
		super(flatten(grid,obj));
		this.problem = vars[0].getProblem();
		objIdx=grid[0].length*grid.length;
	}

	
	/**
	 * Reads row by row and assumes every row is as long as grid[0]. For example, a 3x4 grid gives
	 * 13 entries with obj at index 12.
	 */
	public static IntDomainVar[] flatten(IntDomainVar[][] grid, IntDomainVar obj){
		IntDomainVar[] vars=new IntDomainVar[grid[0].length*grid.length+1];
		int cpt=0;
		for (int i=0; i<grid.length; i++)
			for (int j=0; j<grid[0].length;j++){
				vars[cpt]=grid[i][j];
				cpt++;
			}
		vars[cpt]=obj;
		return vars;
	}


	public static void main(String[] args){

	}
	public void propagate() throws ContradictionException {
		int lowerbound=-1;

		// Only the lower bound of obj is touched here. Grid variables are never pruned by this
		// constraint.
		vars[objIdx].updateInf(lowerbound, cIndices[objIdx]);
	}

	/* this method is call only once at the begining
	 * it is used to proceed the initial propagation
	 */
	@Override
	public void awake() throws ContradictionException {
		propagate();
	}


	@Override
	public void awakeOnInst(int idx) throws ContradictionException {
		// Every kind of event is handled the same way: the constraint is rescheduled and the work
		// is left to propagate.
		constAwake(false);
	}

	@Override
	public void awakeOnRem(int idx, int val) throws ContradictionException {
		constAwake(false);
	}

	@Override
	public void awakeOnSup(int i) throws ContradictionException {
		constAwake(false);
	}

	@Override
	public void awakeOnInf(int i) throws ContradictionException {
		constAwake(false);
	}

	@Override
	public boolean isSatisfied() {
		return false;
	}



}
