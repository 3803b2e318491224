package knapsack;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * A run of consecutive informed bins built by buildASetOfPartition. size() is its bin count.
 */
public class Partition
{

    /** the summed surface of the vms in vmsPart, each vm counted once */
    protected int cost;

    /** the bins added to the partition */
    protected LinkedList<Integer> cpart = new LinkedList<Integer>();

    /** the vms that can go on the bins of the partition */
    protected HashSet vmsPart = new HashSet();

    /** the summed free space of the bins of the partition */
    protected int placeLibre;

    /**
     * Callers pass as deltaCost only the surface of VMs not yet in vmsPart, so cost counts each VM
     * once.
     */
    public void add(LinkedList vmsb, int realb, int deltaCost, int deltaPlibre)
    {
        cpart.add(realb);
        vmsPart.addAll(vmsb);
        cost += deltaCost;
        placeLibre += deltaPlibre;

    }
    public boolean contains(int vm)
    {
        return vmsPart.contains(vm);

    }
    public int size()
    {
        return cpart.size();

    }

    public String toString()
    {
        return "";
    }
}
