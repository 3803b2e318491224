/*
 * Describes one occupied node for LBPdyn's partition estimate: its creation index, its node index,
 * its free space and the unplaced VMs that may go on it.
 */
package knapsack;

import java.util.LinkedList;

public class InformedBin {

    public int placeLibre;
    public LinkedList<Integer> vmsAvailable;

    public InformedBin(int bin, int rbin, int pl) {
        placeLibre = pl;
        vmsAvailable = new LinkedList<Integer>();
        this.bin = bin;
        realbin = rbin;
    }

	public int bin;
    public int realbin;

    public void add(int vm) {
        vmsAvailable.add(vm);
    }
}
