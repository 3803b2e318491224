package domino;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;

/** a global occurrence constraint on a grid of variables.
 * Sem in: all vars are instantiated
 *
 */
public class GlobalDominoOccurence extends AbstractLargeIntConstraint{
	/**
	 * Grid cells are flattened row by row. ligmap and colmap give the row and column of each flat
	 * index.
	 */
	public int nlig;
	public int ncol;
	public int[] ligmap;
	public int[] colmap;
	public IntDomainVar[][] grid;
	
	public GlobalDominoOccurence(IntDomainVar[][] grid){
		super(flatten(grid));
		problem = vars[0].getProblem();
		this.grid=grid;
		this.nlig=grid.length;
		this.ncol=grid[0].length;
		this.ligmap=new int[vars.length];
		this.colmap=new int[vars.length];
		int cpt=0;
		for (int i=0; i<grid.length; i++)
			for (int j=0; j<grid[0].length; j++){
				// For example, with 3 columns, flat index 4 maps to row 1, column 1.
				ligmap[cpt]=i;
				colmap[cpt]=j;
				cpt++;
			}
	}
	
	public static IntDomainVar[] flatten(IntDomainVar[][] grid){
		IntDomainVar[] vars=new IntDomainVar[grid[0].length*grid.length];
		int cpt=0;
		for (int i=0; i<grid.length; i++)
			for (int j=0; j<grid[0].length;j++){
				vars[cpt]=grid[i][j];
				cpt++;
			}
		return vars;
	}
	
	/** return true if one neighboor of the var idx is at value val*/
	public boolean checkIfOneNeighboorAtSameValue(int idx,int val){
		int i=ligmap[idx];
		int j=colmap[idx];
		// A border cell has no neighbour beyond the grid.
		return (i>0 && grid[i-1][j].isInstantiatedTo(val)) ||
			 (i<nlig-1 && grid[i+1][j].isInstantiatedTo(val)) ||
			 (j<ncol-1 && grid[i][j+1].isInstantiatedTo(val)) ||
			 (j>0 && grid[i][j-1].isInstantiatedTo(val));
	}
	
	/**
	 * Removes val from every unfixed cell and counts the fixed cells holding val. More than two
	 * fails.
	 */
	public void removeAll(int val) throws ContradictionException{
		int cpt=0;
		for (int i=0; i<vars.length; i++){
			if (!vars[i].isInstantiated()) vars[i].removeVal(val,cIndices[i]);
				else if (vars[i].isInstantiatedTo(val)) cpt++;
			// Checked inside the loop, so failure comes as soon as a third fixed cell with val is
			// found.
			if (cpt>2) fail();
		}
	}
	

	@Override
	public void awake() throws ContradictionException {
		// no propagation can flow since everything is instantiated
		
	}

	@Override
	public void propagate() throws ContradictionException {
		// Replays the instantiation handling for each cell that is already fixed.
		for (int i=0; i<vars.length; i++)
			if (vars[i].isInstantiated())
				awakeOnInst(i);
	}
	@Override
	public void awakeOnInst(int idx) throws ContradictionException {
		int val=vars[idx].getVal();
		// A cell equal to one of its neighbours forms a matched pair. Its value may then appear
		// nowhere else.
		if (checkIfOneNeighboorAtSameValue(idx, val))
			removeAll(val);
	}

	@Override
	public void awakeOnRem(int idx, int val) throws ContradictionException {
		// nothing here
	}

	@Override
	public void awakeOnSup(int i) throws ContradictionException {
		// nothing here		
	}

	@Override
	public void awakeOnInf(int i) throws ContradictionException {
		// nothing here
	}

	@Override
	public boolean isSatisfied() {
		throw new Error("no need of isSatisfied in DominSymBreaking");
	}

}
