package domino;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;
import choco.integer.var.IntDomain;
import choco.mem.IStateBool;

import java.util.BitSet;

/**
 * vars holds the neighbours X first and Y last. Y must equal exactly one neighbour: at least one
 * by counting candidates, at most one through filterOnInst.
 */
public class DominoOccurence extends AbstractLargeIntConstraint{
	/**
	 * Backtrackable. inter[i] stays true while X_i can still equal Y.
	 */
	protected IStateBool[] inter;
	/**
	 * Backtrackable. It is true once the full equality filtering has run for the single remaining
	 * candidate. Later events on it then only resync bounds and the removed value.
	 */
	protected IStateBool eqEstablished;
	protected int idxOccVal;

	public static IntDomainVar[] makeVars(IntDomainVar[] neighboors, IntDomainVar occvalue){
		IntDomainVar[] vars=new IntDomainVar[neighboors.length+1];
		for (int i=0; i<neighboors.length; i++)
			vars[i]=neighboors[i];
		vars[neighboors.length]=occvalue;
		return vars;
	}

	/** build a dominoOccurence constraints only on non--fix sites
	 */
	public DominoOccurence(IntDomainVar[] neighboors,IntDomainVar occvalue){
		super(makeVars(neighboors,occvalue));
		this.problem = occvalue.getProblem();
		this.idxOccVal=neighboors.length;
		inter=new IStateBool[neighboors.length];
		for (int i=0; i<neighboors.length; i++)
			inter[i]=this.problem.getEnvironment().makeBool(true);
		eqEstablished=this.problem.getEnvironment().makeBool(false);
	}

	/** update the vector inter: inter[i] is set to false
	 *  if occval can no longer be equal to X[i]
	 */
	public void updateInter(int i){
		// Only ever switches a flag to false. Only propagateEveryThing and awake set flags back to
		// true.
		if (!vars[idxOccVal].canBeEqualTo(vars[i]))	inter[i].set(false);

	}


	/** return the number of vars forced to true */
	public int nbVarLeft(){
		// Counts the neighbours that can still equal Y.
		int nbtoOne=0;
		for (int i=0; i<inter.length; i++) if (inter[i].get()) nbtoOne++;
		return nbtoOne;
	}

	/** assert nbVarLeft=1 and return the index of the var forced to true */
	public int getSingleVarToOne(){
		for (int i=0; i<inter.length; i++) if (inter[i].get()) return i;
		// Returns -1 when no flag is set. Callers only use it when the count is 1.
		return -1;
	}

	/** propagate the equality on the single var X[i] and occval */
	public void propagateEquality(int i) throws ContradictionException{
		// Bounds are synced both ways, then each domain is filtered value by value. For example, X
		// {1,3,5} and Y [2..5] give X {3,5} and Y [3..5]. The value pass then drops 4 from Y if
		// Y's domain can hold holes.
		IntDomainVar v0=vars[i];
		IntDomainVar v1=vars[idxOccVal];
		int cIdx0=i; int cIdx1=idxOccVal;
		v0.updateInf(v1.getInf(), cIdx0);
		v0.updateSup(v1.getSup(), cIdx0);
		v1.updateInf(v0.getInf(), cIdx1);
		v1.updateSup(v0.getSup(), cIdx1);

		{
			IntDomain dom0=v0.getDomain();
			for (int val0=dom0.getInf(); val0<=v0.getSup(); val0=dom0.getNextValue(val0))
				if (!v1.canBeInstantiatedTo(val0)){
					v0.removeVal(val0, cIdx0);
				}
		}

		{
			IntDomain dom1=v1.getDomain();
			for (int val1=dom1.getInf(); val1<=v1.getSup(); val1=dom1.getNextValue(val1))
				if (!v0.canBeInstantiatedTo(val1))
					v1.removeVal(val1, cIdx1);
		}
	}

	/** same method as propagateEquality(int) except that a value can be removed
	 *  in order to avoir infinit loop during the first propag.
	 */
	public void maintainEquality(int i,int val) throws ContradictionException{
		IntDomainVar v0=vars[i];
		IntDomainVar v1=vars[idxOccVal];
		int cIdx0=i; int cIdx1=idxOccVal;
		v0.updateInf(v1.getInf(), cIdx0);
		v0.updateSup(v1.getSup(), cIdx0);
		v1.updateInf(v0.getInf(), cIdx1);
		v1.updateSup(v0.getSup(), cIdx1);

		// -1 marks a bound or instantiation event. In that case only the bounds are synced, and no
		// single value is removed.
		if (val != -1){
			v0.removeVal(val, cIdx0);
			v1.removeVal(val, cIdx1);
		}
	}

	/** propagate the first consistency condition on Y: each value of Y must be possible for some X */
	public void checkConsistencyY() throws ContradictionException{
		{
			// Each value of Y needs at least one neighbour that can take it.
			IntDomain dom=vars[idxOccVal].getDomain();
			for (int val=dom.getInf(); val<=vars[idxOccVal].getSup(); val=dom.getNextValue(val)){
				boolean in=false;
				for (int i=0; i<idxOccVal; i++){
					if (vars[i].canBeInstantiatedTo(val)) {in=true; break;}
				}
				if (!in) {
					vars[idxOccVal].removeVal(val,idxOccVal);
				}
			}
		}

	}

	public void propagateEveryThing() throws ContradictionException{
		// update inter
		for (int i=0; i<inter.length; i++){
			// Flags are rebuilt from the current domains rather than trusted, because a full
			// propagate may follow arbitrary earlier state.
			inter[i].set(true);
			updateInter(i);
		}
		// look at the number of vars forced to one
		int nbVarToOne=nbVarLeft();
		// No neighbour can equal Y, so the constraint cannot be met.
		if (nbVarToOne==0) fail();
		else if (nbVarToOne==1) {
			int j=getSingleVarToOne();
			propagateEquality(j);
		}else{
			checkConsistencyY();
		}
		// Always runs, whatever the number of candidates.
		filterOnInst();
	}

	/** filter algorithm from an event on X_i */
	public void filterFromAChangeOnX(int i,int val) throws ContradictionException{
		// If X_i is already ruled out, an event on it cannot change the candidate count, so only
		// filterOnInst runs.
		if (inter[i].get()) {
			updateInter(i);
			int nbVarToOne=nbVarLeft();
			if (nbVarToOne==0) fail();
			else if (nbVarToOne==1) {
				int j=getSingleVarToOne();
				if (!(eqEstablished.get())){
					propagateEquality(j);
					eqEstablished.set(true);
				}
				else{
					maintainEquality(j,val);
				}
			}else{
				checkConsistencyY(); // no need of X_i.inter[y] here
			}
		}
		filterOnInst();
	}

	/** filter algorithm from an event on Y */
	public void filterFromAChangeOnY(int val) throws ContradictionException{
		{
			int nbToOne=0;
			int jToOne=-1;
			// Only neighbours that are still candidates are rechecked. jToOne keeps the last one
			// that survives.
			for (int i=0; i<inter.length; i++) {
				if (inter[i].get()) {
					updateInter(i);
					if (inter[i].get()) {nbToOne++; jToOne=i;}
				}

			}
			// With more than one candidate, an event on Y does no more than filterOnInst.
			if (nbToOne==0) fail();
			else if (nbToOne==1) {
				if (!eqEstablished.get()) {
					propagateEquality(jToOne);
					eqEstablished.set(true);
				}else{
					maintainEquality(jToOne,val);
				}
			}
		}

		filterOnInst();
	}

	public void filterOnInst() throws ContradictionException{
		/// filter on instanciation
		// a value taken twice in X is removed from y
		// if y=val and some X is instantiated to val, val is removed from the other X
		BitSet b=new BitSet();
		// b records values already seen on fixed neighbours. A second sighting forbids that value
		// for Y.
		for (int i=0; i<idxOccVal; i++){
			if (vars[i].isInstantiated()) {
				int val=vars[i].getVal();
				if (b.get(val))
					vars[idxOccVal].removeVal(val,idxOccVal);
				else b.set(val);
				if (vars[idxOccVal].isInstantiatedTo(val)){
					for (int j=0; j<inter.length; j++){
						if (i!=j)	vars[j].removeVal(val,j);
					}
					// Stops at the first fixed neighbour equal to a fixed Y. The others have just
					// lost that value.
					return;
				}
			}
		}
	}

	//****************************************************************//
	//******************* CONSTRAINT ABSTRACT CLASS METHODS **********//
	//***************************************************************//
	@Override
	public void propagate() throws ContradictionException {
		propagateEveryThing();
	}

	/* this method is call only once at the begining
	 * it is used to proceed the initial propagation
	 */
	@Override
	public void awake() throws ContradictionException {
		for (int i=0; i<inter.length; i++){
			inter[i].set(true);
			updateInter(i);
		}
		propagate();
	}

	@Override
	public void awakeOnInf(int idx) throws ContradictionException {
		// Indices below idxOccVal are neighbours. idxOccVal itself is Y.
		if (idx<idxOccVal)
			filterFromAChangeOnX(idx,-1);
		else filterFromAChangeOnY(-1);
	}

	@Override
	public void awakeOnSup(int idx) throws ContradictionException {
		if (idx<idxOccVal)
			filterFromAChangeOnX(idx,-1);
		else filterFromAChangeOnY(-1);
	}

	@Override
	public void awakeOnInst(int idx) throws ContradictionException {
		if (idx<idxOccVal)
			filterFromAChangeOnX(idx,-1);
		else filterFromAChangeOnY(-1);
	}

	@Override
	public void awakeOnRem(int idx, int x) throws ContradictionException {
		if (idx<idxOccVal)
			filterFromAChangeOnX(idx,x);
		else filterFromAChangeOnY(x);
	}

	@Override
	public boolean isSatisfied() {
		throw new Error("isSatisfied not yet implemented for DoinoOccurrence");
	}
	//****************************************************************//
	//******************* CONSTRAINT ABSTRACT CLASS METHODS **********//
	//***************************************************************//

	public static void main(String[] args){
		for (int seed=0; seed<100; seed++){
			Problem pb=new Problem();
			int ub=3;
			int nbv=5;
			// Five neighbours and Y over 0..3. The solution count is printed but not checked.
			IntDomainVar[] neig=pb.makeBoundIntVarArray("neig", nbv, 0, ub);
			IntDomainVar occValue=pb.makeBoundIntVar("occVal", 0, ub);
			pb.post(new DominoOccurence(neig,occValue));
			pb.getSolver().setVarSelector(new RandomIntVarSelector(pb,seed));
			pb.getSolver().setValSelector(new RandomIntValSelector(109+seed));
			pb.solve();
			while (pb.nextSolution()==Boolean.TRUE);
			System.out.println(""+pb.getSolver().getNbSolutions());
			System.out.println("time "+pb.getSolver().getSearchSolver().getTimeCount());
		}

	}



}
