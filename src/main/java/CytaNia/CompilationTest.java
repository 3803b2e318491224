/*
 * Reads integer tuples from a text file, compiles them into a Choco DFA and posts a regular
 * constraint over 0/1 variables, then prints every solution. main runs the three steps in order:
 * getListOfTuples supplies the list that getCompiledModel needs, and checkSolutions enumerates the
 * model's solutions. The solutions printed are the tuples the automaton accepts.
 */
package CytaNia;

import choco.AbstractProblem;
import choco.Problem;
import choco.global.regular.DFA;
import choco.integer.IntDomainVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CompilationTest {

	protected File f;
	
	public CompilationTest(String filename) {
		this.f = new File(filename);
	}

	
	
	public ArrayList<int[]> getListOfTuples(){
		ArrayList<int[]> ltuples = new ArrayList<int[]>();
		int arity = -1;
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String line = br.readLine();
			while (line != null) {
				StringTokenizer st = new StringTokenizer(line, " ");
                // The arity comes from the token count of the first line only, and every later
                // tuple gets an array of that size.
                if (arity == -1)
                    arity = st.countTokens();
                int[] tuple = new int[arity];
                int cpt = 0;
                while (st.hasMoreTokens()) {
                    tuple[cpt] = Integer.parseInt(st.nextToken());
                    cpt++;
                }
                ltuples.add(tuple);
                line = br.readLine();
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ltuples;
	}
	
	
	public AbstractProblem getCompiledModel(ArrayList<int[]> tuples){
		// An empty tuple list makes get(0) throw IndexOutOfBoundsException.
		int arity = tuples.get(0).length;
		
		Problem pb = new Problem();
		// Each tuple position gets one variable with domain {0,1}, so the automaton can only
		// accept 0/1 words.
		IntDomainVar[] bvars = pb.makeEnumIntVarArray("b", arity,0,1);
		long tps = System.currentTimeMillis();
		DFA dfa = new DFA(tuples);
		// Writes the automaton's graph in dot format to ./data/dotg.
		dfa.getGraph().toDotty("./data/dotg");
		System.out.println(	"compilation time: " + (System.currentTimeMillis()-tps));
		pb.post(pb.regular( dfa, bvars));
		
		return pb;
	}
	
	/**
	 * Prints each solution as the variables' values concatenated without separators, one line per
	 * solution; nothing when there is none.
	 */
	public void checkSolutions(AbstractProblem pb){
        if(pb.solve() != Boolean.FALSE)
        do{
        String s = "";
        for(int i = 0; i < pb.getNbIntVars(); i++){
            s = s+pb.getIntVar(i).getVal();
        }
        System.out.println(""+s);
        }while(pb.nextSolution() != Boolean.FALSE);		
	}
	
	
	public static void main(String[] args) {
		CompilationTest comptest = new CompilationTest("./data/f25p120s1000d80-20-20.txt");
		AbstractProblem pb = comptest.getCompiledModel(comptest.getListOfTuples());
		comptest.checkSolutions(pb);
	}
	
	
	
}
