/*
 * Reads a tab-separated instance file and turns it into a constraint model: a header line gives
 * the feature and relation counts, then one line per feature (cost, id), one per weighted relation
 * (cost, id, id), and every remaining line is a hard pair (id, id). buildProblem feeds each line
 * both to a FeatureProblem and to a FeatureGraph, mapping file ids to indices 0..nbFeat-1 through
 * the shared map, then postCycleCuts adds cuts built from cycles found in the graph. The static
 * flags and caps decide which cut families are posted; main applies setDefaultConfig, then runall
 * builds and solves each listed instance from data/.
 */
package CytaNia;

import CytaNia.graphs.CycleDecomposition;
import CytaNia.graphs.Path;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class FeatureParser {
	/**
	 * Cut-family switches and cap; the initialisers turn every family off, so no cuts are posted
	 * unless setDefaultConfig or other code sets them. MaxNumber caps each family separately in
	 * postCycleCuts.
	 */
	protected static int MaxCycleSize = 100;
	protected static int MaxNumber = 100000;
	protected static boolean node_cycles = false;
	protected static boolean edge_cycles = false;
	protected static boolean bound_cycles = false;

    public static void setDefaultConfig(){
        // Enables the all-cycle and hard-cycle families and leaves the bound family off.
        MaxCycleSize = 100; MaxNumber = 100000; node_cycles = true;
        edge_cycles = true; bound_cycles = false;
    }

    /**
     * Set just before each instance is parsed; FeatureProblem.printSearchData subtracts it, so the
     * reported time covers parsing, cut posting and search.
     */
    protected static long startTime;
    /**
     * If the file cannot be opened the error is printed and br stays null, so buildProblem throws
     * a FileNotFoundException.
     */
    public FeatureParser(String file){
    	try{
            this.file = file;
            map = new HashMap();
            br = new BufferedReader(new FileReader(new File(file)));
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Uses its own reader so the shared br is not advanced; buildProblem calls this right after
     * reading its header.
     */
    public int nbHardConstraints(){
    	try(BufferedReader br = new BufferedReader(new FileReader(new File(file)))){
        	String s = br.readLine();
        	StringTokenizer st = new StringTokenizer(s,"\t");    		
        	int nbFeat = Integer.parseInt(st.nextToken());
            int nbRel = Integer.parseInt(st.nextToken());
            
            // Skips the feature and relation lines, leaving s on the last relation line, or on the
            // header when both counts are zero.
            for(int i=0;i<nbFeat+nbRel;i++){
            	s = br.readLine();
            }
            int nbhc = 0;
            // The loop runs once more than there are hard lines, because the final read returns
            // null, hence the -1: with two hard lines it iterates three times and returns 2.
            while(s!=null){
            	s = br.readLine();
            	nbhc++;;
            }
            return nbhc-1;
    	}catch(IOException e){
    		e.printStackTrace();
    		// On a read failure -1 is returned, and buildProblem passes it on as the
    		// hard-constraint count.
    		return -1;
    	}
    }

    public FeatureProblem buildProblem() throws IOException{
        if(br == null)
            throw new FileNotFoundException(file);
        String s = br.readLine();
        StringTokenizer st = new StringTokenizer(s,"\t");
        int nbFeat = Integer.parseInt(st.nextToken());
        int nbRel = Integer.parseInt(st.nextToken());
        // The count comes from a second, separate read of the file and must be known here because
        // stateProblem sizes the hbool array from it.
        FeatureProblem fprob = new FeatureProblem(file,nbFeat,nbRel,nbHardConstraints());
        FeatureGraph fgraph = new FeatureGraph(nbFeat);
        fprob.stateProblem();                                         //state the problem as CP

        int[] fcosts = new int[nbFeat];
        int[] pcosts = new int[nbRel];
        for(int i=0;i<fcosts.length;i++){
            st = new StringTokenizer(br.readLine(),"\t");
            fcosts[i] = Integer.parseInt(st.nextToken());
            int f1 = Integer.parseInt(st.nextToken());
            // A repeated file id overwrites the earlier entry, so the earlier index can no longer
            // be reached through map.
            map.put(f1,i);
            fgraph.addVertex(i,f1);
        }
        // setGraphMapping sizes its inverse table from fbool, so stateProblem must already have
        // run.
        fprob.setGraphMapping(map);

        for(int i=0;i<pcosts.length;i++){
            st = new StringTokenizer(br.readLine(),"\t");
            pcosts[i] = Integer.parseInt(st.nextToken());
            int f1 = Integer.parseInt(st.nextToken());
            int f2 = Integer.parseInt(st.nextToken());
            // Ids not declared as features give null from map and fail on unboxing with a
            // NullPointerException. The graph gets preference edges with false and hard edges with
            // true.
            fprob.postPreferences(pcosts[i],i,(Integer)map.get(f1),(Integer)map.get(f2));
            fgraph.addEdges((Integer)map.get(f1),(Integer)map.get(f2),false);
        }
        // Both cost arrays must be set before postObjective, which concatenates them.
        fprob.setF_costs(fcosts);
        fprob.setW_costs(pcosts);
        s = br.readLine();
        int nbhc = 0;
        // Every line up to end of file is one hard pair; nbhc numbers them in the same order
        // nbHardConstraints counted them.
        while(s!=null){
            st = new StringTokenizer(s,"\t");
            int f1 = Integer.parseInt(st.nextToken());
            int f2 = Integer.parseInt(st.nextToken());
            fprob.postHard(nbhc,(Integer)map.get(f1),(Integer)map.get(f2));
            fgraph.addEdges((Integer)map.get(f1),(Integer)map.get(f2),true);
            s = br.readLine();nbhc++;
        }
        br.close();
        fprob.postObjective();
        // genGraph is called with true and false, the flags given to addEdges for hard and
        // preference edges, and with null, all before postCycleCuts queries the graph for cycles.
        fgraph.genGraph(true);
        fgraph.genGraph(false);
        fgraph.genGraph(null);

        int nbtot = postCycleCuts(fgraph,fprob);
        // Prints the number of cuts posted; solve then adds the initial bound and printSearchData
        // ends the line, giving one output line per instance.
        System.out.print(""+nbtot+" ");
        return fprob;
    }

    /**
     * Posts up to three cut families and returns how many were posted in total.
     */
    public int postCycleCuts(FeatureGraph fgraph,FeatureProblem fprob){
        int nbc = 0; int nbtot = 0;
        if(node_cycles){
            nbc = 0;
            // Each cycle becomes an edge cut: not every relation variable along it can be 1.
            LinkedList<Path> allcycles = fgraph.computeAllCycles(map);
            Iterator<Path> it = allcycles.iterator();
            for(;it.hasNext();){
                Path path = it.next();
                fprob.postEdgeCut(path);
                nbc++;
                if(nbc == MaxNumber)
                    break;
            }
        }

        nbtot+=nbc; nbc = 0;

        LinkedList<Path> hcycles = null;
        if(edge_cycles){
            nbc = 0;
            // Each hard cycle becomes a node cut: not every feature on it can be selected. The
            // list is kept for reuse by the bound family.
            hcycles = fgraph.computeHardCycles(map);
            Iterator<Path> it = hcycles.iterator();
            for(;it.hasNext();){
                Path path = it.next();
                fprob.postNodeCut(path);
                nbc++;
                if(nbc == MaxNumber)
                    break;
            }
        }


        nbtot+=nbc;
        if(bound_cycles){
            nbc = 0;
            LinkedList<Path> pcycles = fgraph.computePrefCycles(map);
            // Reuses the hard cycles when the previous family already computed them.
            if(hcycles == null)
                hcycles = fgraph.computeHardCycles(map);
            List<CycleDecomposition> edgesCycleDecomp = fgraph.computePrefCycleDecomp(pcycles);
            List<CycleDecomposition> nodesCycleDecomp = fgraph.computeHardCycleDecomp(hcycles);
            Iterator<CycleDecomposition> it = edgesCycleDecomp.iterator();

            // Every edge decomposition is paired with every node decomposition, so 3 and 4
            // decompositions give 12 posts; the shared counter stops both loops together at
            // MaxNumber.
            for(;it.hasNext();){
                CycleDecomposition ecd = it.next();
                Iterator<CycleDecomposition> it2 = nodesCycleDecomp.iterator();
                for(;it2.hasNext();){
                    CycleDecomposition ncd = it2.next();
                    fprob.postCycleDecomposition(ncd,ecd);nbc++;
                    if(nbc == MaxNumber)
                        break;
                }
                if(nbc == MaxNumber)
                    break;
            }
            nbtot+=nbc;
        }
        return nbtot;
    }

    /**
     * File names resolved under data/ relative to the working directory.
     */
    protected static String[] instances = new String[]{
        "10_0.fcp","10_5.fcp",
        "20_0.fcp","20_10.fcp",
        "30_5.fcp","30_20.fcp",
        "40_40.fcp"
    };

    public static void runone(String s){
        try{
            startTime = System.currentTimeMillis();
            FeatureParser parsor = new FeatureParser("data/"+s);
            FeatureProblem pb = parsor.buildProblem();
            pb.solve();
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    public static void runall(){
        try{
            // One try encloses the whole loop, so an IOException on one instance skips all later
            // ones.
            for(int i=0;i<instances.length;i++){
                startTime = System.currentTimeMillis();
                FeatureParser parsor = new FeatureParser("data/"+instances[i]);
                FeatureProblem pb = parsor.buildProblem();
                pb.solve();
            }

        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public static void main(String[] args){
        setDefaultConfig();
        runall();
    }


    /**
     * br is read once by buildProblem and closed there, so each parser builds one problem; map
     * sends file ids to 0-based indices and is shared with FeatureProblem.
     */
    protected BufferedReader br;
    protected String file;
	protected HashMap map;


    
}
