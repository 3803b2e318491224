/*
 * Tests FeatureParser and FeatureProblem on a small instance in a temporary file: the printed
 * result line and its bound with and without cycle bounds, the dominance rule, the cycle cuts, and
 * the cycle search and decomposition of FeatureGraphStructure. Each test starts from
 * FeatureParser.setDefaultConfig, and the instance list and bound_cycles flag that tests change
 * are put back afterwards.
 */
package CytaNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CytaNia.graphs.CycleDecomposition;
import CytaNia.graphs.Path;

import choco.integer.IntDomainVar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testing.Console;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FeatureParserTest {
	/**
	 * Preference cycle 101->102->103->101 and hard cycle 103->104->105->103. All costs sum to 93;
	 * the optimum 84 drops 104, the cheapest of the hard cycle, and 101->102, the cheapest of the
	 * preference cycle.
	 */
	static final String INSTANCE = "7\t3\n10\t101\n20\t102\n30\t103\n5\t104\n7\t105\n1\t106\n2\t107\n"
			+ "4\t101\t102\n6\t102\t103\n8\t103\t101\n103\t104\n104\t105\n105\t103\n";

	@TempDir
	java.nio.file.Path dir;
	String file, name;
	/**
	 * Kept so that restore can put the list back after a test replaces it.
	 */
	String[] instances = FeatureParser.instances;

	@BeforeEach
	public void write() throws Exception {
		file = Files.writeString(dir.resolve("t.fcp"), INSTANCE).toString();
		// runone and runall read "data/" + name
		name = Paths.get("data").toAbsolutePath().relativize(Paths.get(file)).toString();
		FeatureParser.setDefaultConfig();
	}

	@AfterEach
	public void restore() {
		FeatureParser.instances = instances;
		FeatureParser.bound_cycles = false;
	}

	/**
	 * Splits a result line into its six space-separated fields, checks that the first is positive
	 * and that the third names this instance as "data/" + name, and returns the fields so that
	 * callers can check fields 1 and 3.
	 */
	private String[] line(String out) {
		String[] t = out.trim().split(" ");
		assertEquals(6, t.length, out);
		assertTrue(Integer.parseInt(t[0]) > 0);
		assertEquals("data/" + name, t[2]);
		return t;
	}

	@Test
	public void mainPrintsOneLinePerInstanceAndWritesTheGraphs() throws Exception {
		FeatureParser.instances = new String[]{name};
		String[] t = line(Console.output(() -> FeatureParser.main(new String[0])));
		// 93 is the sum of every cost, 75 for the seven features and 18 for the three preference
		// pairs; the optimum 84 is 9 lower.
		assertEquals("93", t[1]);
		assertEquals("84", t[3]);
		// Each dot file is checked for one edge: graph_true for a hard edge, graph_false for
		// 103->101, graph_null for 101->102.
		assertTrue(Files.readString(Paths.get("graph_true.dot")).contains("\"104\" -> \"105\""));
		assertTrue(Files.readString(Paths.get("graph_false.dot")).contains("\"103\" -> \"101\""));
		assertTrue(Files.readString(Paths.get("graph_null.dot")).contains("\"101\" -> \"102\""));
		assertEquals("84", line(Console.output(() -> FeatureParser.runone(name)))[3]);
	}

	@Test
	public void decompositionBoundsTheRootAtTheOptimum() throws Exception {
		// With bound_cycles, field 1 becomes 84 rather than 93, so the bound already takes off the
		// cheapest drop of each cycle, 5 and 4.
		FeatureParser.bound_cycles = true;
		String[] t = line(Console.output(() -> FeatureParser.runone(name)));
		assertEquals("84", t[1]);
		assertEquals("84", t[3]);
	}

	/**
	 * Sets both static cycle flags before parsing; the cuts test shows the first governs the cut
	 * on pairs of the preference cycle and the second the cut on features of the hard cycle.
	 */
	private FeatureProblem build(boolean allCycles, boolean hardCycles) throws Exception {
		FeatureParser.node_cycles = allCycles;
		FeatureParser.edge_cycles = hardCycles;
		return new FeatureParser(file).buildProblem();
	}

	/**
	 * Builds a graph over all seven labels holding only the three hard edges, with vertex ids
	 * taken from fp.map, and posts the dominance rule with it.
	 */
	private FeatureProblem dominance(boolean cycles) throws Exception {
		FeatureProblem fp = build(cycles, cycles);
		FeatureGraphStructure hard = new FeatureGraphStructure(7);
		for (int l = 101; l <= 107; l++)
			hard.addVertex(l);
		for (int[] e : new int[][]{{103, 104}, {104, 105}, {105, 103}})
			hard.addEdge(fp.map.get(e[0]), fp.map.get(e[1]), e[0], e[1]);
		fp.postDominanceRule(hard, fp.map);
		return fp;
	}

	/**
	 * The 0/1 variable of the ordered pair l1, l2, indexed by the ids that fp.map gives the
	 * labels.
	 */
	private IntDomainVar pair(FeatureProblem fp, int l1, int l2) {
		return fp.vmapping[fp.map.get(l1)][fp.map.get(l2)];
	}

	@Test
	public void dominanceRulePropagatesAndSolves() throws Exception {
		// With both cycle flags on, the third field printed by solve is the optimum 84.
		FeatureProblem fp = dominance(true);
		assertEquals("84", Console.output(fp::solve).trim().split(" ")[2]);
		// with 103 before 104, the hard pairs 104->105->103 leave 105 out
		fp = dominance(false);
		// Both cycle flags are off here, so the cycle cuts play no part in fixing 105.
		pair(fp, 103, 104).setVal(1);
		fp.pb.propagate();
		assertTrue(fp.fbool[fp.map.get(105)].isInstantiatedTo(0));
	}

	@Test
	public void cutsForbidTheLastPairOrFeatureOfACycle() throws Exception {
		// For each flag value, fixing two of the three pairs of the preference cycle must forbid
		// the third, and keeping 104 and 105 must leave 103 out, only when the matching cut is on.
		for (boolean on : new boolean[]{false, true}) {
			FeatureProblem fp = build(on, false);
			pair(fp, 101, 102).setVal(1);
			pair(fp, 102, 103).setVal(1);
			fp.pb.propagate();
			assertEquals(on, pair(fp, 103, 101).isInstantiatedTo(0));
			fp = build(false, on);
			fp.fbool[fp.map.get(104)].setVal(1);
			fp.fbool[fp.map.get(105)].setVal(1);
			fp.pb.propagate();
			assertEquals(on, fp.fbool[fp.map.get(103)].isInstantiatedTo(0));
		}
	}

	@Test
	public void unlistedFeatureIdThrows() throws Exception {
		// Rewrites the instance with a preference between 101 and 999, an id no feature line
		// declares; building must throw NullPointerException.
		Files.writeString(Paths.get(file), "1\t1\n3\t101\n2\t101\t999\n");
		assertThrows(NullPointerException.class, () -> new FeatureParser(file).buildProblem());
	}

	/** 101<->102, 102->103->101 and 103->104->105->103, vertex i labelled 101 + i */
	private FeatureGraphStructure graph(HashMap<Integer,Integer> map) {
		FeatureGraphStructure g = new FeatureGraphStructure(5);
		for (int i = 0; i < 5; i++) {
			g.addVertex(101 + i);
			map.put(101 + i, i);
		}
		for (int[] e : new int[][]{{0, 1}, {1, 0}, {1, 2}, {2, 0}, {2, 3}, {3, 4}, {4, 2}})
			g.addEdge(e[0], e[1], 101 + e[0], 101 + e[1]);
		return g;
	}

	@Test
	public void computeCyclesJoinsPathsThereAndBackAndDropsThoseIncludingAnother() {
		HashMap<Integer,Integer> map = new HashMap<Integer,Integer>();
		// All five labels are given as candidates, so each cycle can be found from more than one
		// pair.
		LinkedList<Path> cycles = graph(map).computeCycles(map, new int[]{101, 102, 103, 104, 105});
		// 101-102-103 includes 101-102, and each cycle comes once, whichever pair found it
		assertEquals("[101-102, 103-104-105]", cycles.toString());
		// The 101-102 cycle holds two edges, 101->102 and 102->101.
		assertEquals(2, cycles.get(0).edgecycle.size());
	}

	@Test
	public void cycleDecompositionsKeepDisjointCyclesShortestFirst() {
		HashMap<Integer,Integer> map = new HashMap<Integer,Integer>();
		FeatureGraphStructure g = graph(map);
		LinkedList<Path> paths = new LinkedList<Path>();
		// The three cycles are added longest-first apart from the last, so the result order shows
		// the sorting.
		for (Integer[] c : new Integer[][]{{103, 104, 105}, {101, 102}, {101, 102, 103}}) {
			Path p = new Path(new ArrayList(Arrays.asList(c)));
			p.computeEdgeList(g.edgesmat, map);
			paths.add(p);
		}
		List<CycleDecomposition> cds = g.computeCycleDecomp(paths);
		// The decomposition consumes the list it is given.
		assertTrue(paths.isEmpty());
		assertEquals("[[101-102, 103-104-105], [101-102], [101-102-103]]",
				Arrays.toString(cds.stream().map(cd -> cd.cycleDecomposition).toArray()));
		assertEquals("[]", cds.get(0).remainingNodes.toString());
		// The two disjoint cycles use five of the seven edges, leaving 102->103 and 103->101.
		assertEquals(2, cds.get(0).remainingEdges.size());
		// 101-102-103 covers three of the five nodes, leaving 104 and 105.
		assertEquals("[104, 105]", cds.get(2).remainingNodes.toString());
	}
}
