package cumulative;

import choco.ContradictionException;
import choco.Problem;
import choco.Solver;
import choco.integer.IntDomainVar;
import choco.integer.search.AssignVar;
import choco.integer.search.DecreasingDomain;
import choco.integer.search.IncreasingDomain;
import choco.integer.search.MinDomain;
import choco.integer.search.StaticVarOrder;

/**
 * Example illustrating the use of the cumulative global constraint.
 * Data include a capacity c and a set of task characterized with release date,
 * deadline, duration and height of each task.
 * The aim is to decide whether all task can fulfilled within time and capacity
 * bounds.
 * There are 14 tasks, heights within [0;7] range, durations
 * in [1;4] with a release date and deadline within [0;6].
 * Capacity is equal to 7.
 */

public class CumulativeTutorial {

  /**
   * Every task is optional, and the goal keeps as many of them as possible. Tasks 0 to 2 are fixed
   * first, so they are in every solution.
   */
  public static void cumulativeExemple2(){

		Problem pb = new Problem();

		int n = 14;
		int capa = 7;

		// heights and durations of the tasks
		int[] heights_data = new int[]{2, 1, 4, 2, 3, 1, 5, 6, 2, 1, 3, 1, 1, 2};
		int[] durations_data = new int[]{1, 1, 1, 2, 1, 3, 1, 1, 3, 4 , 2, 3, 1, 1};

		IntDomainVar[] starts   = pb.makeBoundIntVarArray("start", n, 0, 5);
		IntDomainVar[] ends     = pb.makeBoundIntVarArray("end", n, 0, 6);
		IntDomainVar[] duration = new IntDomainVar[n];
		IntDomainVar[] height   = new IntDomainVar[n];
		for(int i = 0; i < height.length; i++){
			duration[i] = pb.makeConstantIntVar(durations_data[i]);
			// A height can only be 0 or its data height. Setting it to 0 drops the task from the
			// schedule.
			height[i]   = pb.makeEnumIntVar("height "+i, new int[]{0, heights_data[i]});
		}
		IntDomainVar[] bool = pb.makeEnumIntVarArray("taskIn?", n, 0, 1);
		IntDomainVar obj    = pb.makeBoundIntVar("obj", 0, n);


		try {
			starts[0].setVal(1);
			ends[0].setVal(2);
			height[0].setVal(2);

			starts[1].setVal(2);
			ends[1].setVal(3);
			height[1].setVal(1);

			starts[2].setVal(3);
			ends[2].setVal(4);
			height[2].setVal(4);

		} catch (ContradictionException e){
			System.out.println("error, no contradiction expected at this stage");
		}

		pb.post(pb.cumulative(starts, ends, duration, height, capa));

		for(int i = 0; i < n ; i++){
			// bool[i] is 1 exactly when task i keeps its full height, so summing bool counts the
			// tasks that are kept.
			pb.post(pb.boolChanneling(bool[i], height[i], heights_data[i]));
		}

		pb.post(pb.eq(pb.sum(bool), obj));

		Solver s = pb.getSolver();
		// Booleans are tried at 1 first, so search fixes which tasks are kept before it places any
		// start.
		s.attachGoal(new AssignVar(new StaticVarOrder(bool), new DecreasingDomain()));

		s.addGoal(new AssignVar(new MinDomain(pb, starts), new IncreasingDomain()));
		s.setObjective(obj);
		s.setFirstSolution(false);
		s.setDoMaximize(true);
		s.setRestart(false);
		s.generateSearchSolver(pb);
		s.launch();

		// The three fixed tasks always count in obj, so they are subtracted to report only the
		// optional tasks.
		System.out.println("Objective : " + (obj.getVal() - 3));

		// Starts at 3 to skip the fixed tasks. ends-1 is the last busy time unit, so task 0 prints
		// as [1 - 1].
		for(int i = 3; i < starts.length; i++){
			if(height[i].getVal() != 0)
				System.out.println("["+starts[i].getVal()+" - "+(ends[i].getVal()-1)+"]:"+height[i].getVal());
		}

	}
	public static void main(String[] args){

		cumulativeExemple2();
	}

}
