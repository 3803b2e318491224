package Teldaria.parser;

import Teldaria.TeldariaProblem;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This Class is responsible for solving all Teldaria problem in some files and generating
 * statistic after the resolution.
 */

public class Benchmark {



	/**
	 * Accumulates results for one kind of problem. The percent fields and avgtime hold raw counts
	 * and totals until finalizeStats turns them into percentages and a mean.
	 */
	public class Statistic {
		public String kind; //kind of the problem
		public int numberOfPbs = 0;//number of problem
		public float percentSolvedBySetup = 0; // percent of problems solved in setup propagation step
		public float percentSolvedByShaving = 0 ; // percent of problems solved in shaving step 
		public float avgtime = 0; // the average resolution time
		/**
		 * Starting at -1 lets the first added problem always set the maximum.
		 */
		public float maxtime = -1; // the maximum resolution time of this kind of pb.

		public Statistic(String k){
			super();
			kind = k;
		}
		/**
		 * adds the result of a problem to the latest statistic.
		 * @param pb the problem 
		 */
		public void addProblem(TeldariaProblem pb){
			numberOfPbs++;
			if(pb.isSolveWithoutShaving())
				percentSolvedBySetup++;

			if(pb.isSolveWithoutSearch())
				percentSolvedByShaving++;
			
			avgtime += pb.getResolutionTime();
			if(pb.getResolutionTime() > maxtime)
				maxtime = pb.getResolutionTime();
		}
		
		
		/**
		 * Finish the computation of statistic. That is divide or make average of some information
		 */
		public void finalizeStats(){
			// Call this only once, after the last addProblem, because a second call divides again.
			// With no problems, 0/0 in float gives NaN. For example, 3 solved out of 4 gives
			// 3/4*100 = 75.
			percentSolvedBySetup = percentSolvedBySetup / numberOfPbs * 100;
			percentSolvedByShaving =  percentSolvedByShaving / numberOfPbs * 100;
			avgtime = avgtime / numberOfPbs;
		}

		public void printHeadLine(){
			System.out.println("kind  & numberOfPbs & %SolvedByPropag & %SolvedByShaving & avg_time  & max_time  \\\\" );
		}
		
		public void printLatexLine(){
			System.out.println(kind + " & " + numberOfPbs + " & " + round2digits(percentSolvedBySetup)  + " & " + round2digits(percentSolvedByShaving)+ " & " + roundInSeconds(avgtime) + " & " + roundInSeconds(maxtime) + " \\\\");
		}
		
		/**
		 * Divides by 1000 and keeps two decimals: 12345 becomes 1234.5, rounds to 1235, then
		 * 12.35.
		 */
		public float roundInSeconds(float f){
			return Math.round(f/10)/100f;
		}
				
		/**
		 * Keeps two decimals: 66.6667 becomes 6666.67, rounds to 6667, then 66.67.
		 */
		public float round2digits(float f){
			return Math.round(f*100)/100f;
		}
		
	}
	
	
	public Benchmark(String file){
		this.file = file;
		stats = new LinkedList<Statistic>();
		all = new Statistic("All");
	}
	
	
	public void solveAll(){
		try (Reader reader = new Reader(file)) {
			TeldariaProblem kpb = reader.loadNext();
			while(kpb != null){
				kpb.solveTeldaria();
				kpb.printSolution();
				addToStatistic(kpb);
				kpb = reader.loadNext();
			}

			printLatexTable();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/***
	 * Add the problem in a statistic deported class. It looks for the kind of this problem
	 * @param pb the problem
	 * @return true if the statistic correspond to a new kind of problem.
	 */
	public boolean addToStatistic(TeldariaProblem pb){
		// Every problem goes into the overall line as well as into its kind's line. Kinds keep the
		// order in which they were first seen.
		all.addProblem(pb);
		for(Statistic s : stats){
			if(s.kind.equals(pb.getKind())){
				s.addProblem(pb);
				return false;
			}
		}
		Statistic s = new Statistic(pb.getKind());
		s.addProblem(pb);
		stats.add(s);
		return true;
	}

	/**
	 * Each line is finalized just before it is printed, so this must run only once, after all
	 * problems have been added.
	 */
	public void printLatexTable(){
		all.printHeadLine();
		for(Statistic s : stats){
			s.finalizeStats();
			s.printLatexLine();	
		}
		all.finalizeStats();
		all.printLatexLine();
	}

	public List<Statistic> stats;
	public Statistic all;
	public String file;



	/**
	 * Main
	 * @param args the inputfile
	 */
	public static void main(String[] args) {
		if(args.length < 1){
			System.out.println("USAGE : java -jar file.ecl");
		}
		else{
			String file = args[0];
			Benchmark ben = new Benchmark(file);
			ben.solveAll();
		}
	}




}
