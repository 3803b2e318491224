/*
 * Lowers the upper bound of a sum variable to the best subset-sum reachable by its undecided 0/1
 * variables. Every event leads to the same full recomputation in propagate. Weights of variables
 * fixed to 1 form a base load. The room left under obj's upper bound is filled by an exact DP, or
 * by a closed form when all weights are equal. obj's upper bound is then lowered to base plus
 * fill. Only obj is filtered, so the test also posts a scalar equality over the same variables.
 */
package knapsack;

import choco.Constraint;
import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.util.IntIterator;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class KnapsackConstraint extends AbstractLargeIntConstraint {
	/**
	 * Appends obj after the boolean vars, so vars[n] is obj and vars[0..n-1] line up with coeffs.
	 */
	public static IntDomainVar[] makeVars(IntDomainVar[] bvars, IntDomainVar obj) {
		IntDomainVar[] vars = new IntDomainVar[bvars.length + 1];
		System.arraycopy(bvars,0,vars,0,bvars.length);
		vars[bvars.length] = obj;
		return vars;
	}

	public int[] coeffs;
	public int n;

	/**
	 * True when every entry of coeffs equals coeffs[0], which lets propagate use the closed form
	 * instead of the DP.
	 */
	public boolean memeSize;

	public KnapsackConstraint(int[] coeffs, IntDomainVar[] bvars, IntDomainVar obj) {
		super(makeVars(bvars,obj));
		this.coeffs = coeffs;
		n = bvars.length;
		memeSize = false;
		int size = coeffs[0];
		memeSize = true;
		for(int i=0; i< coeffs.length; i++) {
			memeSize = (memeSize & (coeffs[i] == size)); }
	}

	/**
	 * Exact 0/1 subset-sum: opt[n][w] is the largest sum of the first n weights not above w, and
	 * the backtrack over sol rebuilds that sum. For weights {3,5} and Capa 7, 3+5=8 does not fit
	 * and opt[2][7] prefers 5 over 3, so 5 is returned. Time and memory grow as N*Capa.
	 */
	public static int solveKnapSack(int N, int Capa, int[] co) {
		int[] c = new int[co.length+1];
		System.arraycopy(co,0,c,1,co.length);
		int[][] opt = new int[N+1][Capa+1];
		boolean[][] sol = new boolean[N+1][Capa+1];

		for (int n = 1; n <= N; n++) {
			for (int w = 1; w <= Capa; w++) {
				// don't take item n
				int option1 = opt[n-1][w];

				// take item n
				int option2 = Integer.MIN_VALUE;
				if (c[n] <= w) option2 = c[n] + opt[n-1][w-c[n]];

				// select better of two options
				opt[n][w] = Math.max(option1, option2);
				// On a tie the item is not taken; the sum rebuilt below still equals opt[N][Capa].
				sol[n][w] = (option2 > option1);
			}
		}
		int sup = 0;

		int w = Capa;
		for (int n = N; n > 0; n--) {
			if (sol[n][w]) { w = w - c[n]; sup = sup+ c[n];}
		}
		return sup;
	}


	/**
	 * With all weights equal, the best sum is the largest multiple of co[0] not above Capa, with
	 * at most N items. For example, Capa=10 and weight 3 give 9 for 3 items or more, 6 for 2.
	 */
	public  int solveMemeSizeKnapSack(int N, int Capa, int[] co) {
		int sup = 0;
		if (N > 0) sup = Math.min(Capa / co[0], N) * co[0];
		return sup;
	}



	public  void propagate() throws ContradictionException {
		if(!vars[n].isInstantiated()) {
			int capaInf = 0;

			List<Integer> lcoefs = new LinkedList<Integer>();
			for(int i=0; i< coeffs.length; i++) {
				// Undecided vars with weight zero are dropped, since they cannot change the
				// reachable sums.
				if(!vars[i].isInstantiated() && (coeffs[i] != 0)) {
					lcoefs.add(coeffs[i]); }
				else if(vars[i].isInstantiatedTo(1)) {
					capaInf += coeffs[i]; }
			}
			int[] subcoefs = new int[lcoefs.size()];
			for(int i=0; i< lcoefs.size(); i++) {
				subcoefs[i] = lcoefs.get(i); }
			int Capa = vars[n].getSup() - capaInf;
			// The vars fixed to 1 already weigh more than obj can.
			if (Capa < 0) fail();
			int addSup = 0;
			// The DP is skipped once Capa times the item count reaches 50000000, so large cases
			// leave obj's bound unchanged; the long cast keeps the product from overflowing.
			if ((long) Capa * lcoefs.size() < 50000000) {
				if(memeSize) addSup = solveMemeSizeKnapSack(lcoefs.size(),Capa, subcoefs);
				else  addSup = solveKnapSack(lcoefs.size(),Capa, subcoefs);

				int newSup = capaInf + addSup;
				vars[n].updateSup(newSup, cIndices[n]);
			}
		}
	}

	/**
	 * Every event, whatever the variable, goes through constAwake(false), so filtering is always
	 * the full recomputation in propagate.
	 */
	public  void awake() throws ContradictionException {
		constAwake(false);
	}

	public  void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
		constAwake(false);
	}

	public  void awakeOnInst(int idx) throws ContradictionException {
		constAwake(false);
	}

	public  void awakeOnSup(int idx) throws ContradictionException {
		constAwake(false);
	}

	public  void awakeOnInf(int idx) throws ContradictionException {
		constAwake(false);
	}

	public boolean isSatisfied() {
		throw new Error("knapsack isSatisfied not done as usual");
	}


	/*****************************************
	 *
	 * TESTS
	 *
	 *****************************************/

	public static void testKnapsack() {

		for(int seed=0; seed<1000; seed++) {
			java.lang.System.out.println("-----------------------------");
			Problem pb = new Problem();

			int n = 10;

			IntDomainVar[] bvars = pb.makeEnumIntVarArray("b",n,0,1);
			IntDomainVar charge = pb.makeBoundIntVar("charge",0,4000);

			int[] coefs = new int[n];
			Random rand = new Random(seed);

			int cste = rand.nextInt(4000);
			for(int i=0; i< coefs.length; i++) {
				coefs[i] = cste; }


			long tps = java.lang.System.currentTimeMillis();

			Constraint knapsack1 = pb.eq(pb.scalar(coefs,bvars),charge);
			pb.post(new KnapsackConstraint(coefs,bvars,charge));
			pb.post(knapsack1);

			pb.maximize(charge,false);

			java.lang.System.out.println("tps resolution " + (java.lang.System.currentTimeMillis() - tps));
			java.lang.System.out.println(""+charge.getVal());

			tps = java.lang.System.currentTimeMillis();
			// Independent DP check of the searched optimum, with 4000 as capacity like charge's
			// upper bound.
			int opt = solveKnapSack(n,4000,coefs);
			java.lang.System.out.println("tps resolution " + (java.lang.System.currentTimeMillis() - tps));
			java.lang.System.out.println(""+opt);

			if(opt != charge.getVal()) throw new Error("wewe");
		}
	}


	public static void main(String[] args) {
		testKnapsack();
	}
}
