// Stand-in for AE2's IGridNode: a machine's place in a grid, with the services it offers.
package appeng.api.networking;

public interface IGridNode {
    /** Null while the node is in no grid. */
    IGrid getGrid();

    Object getOwner();

    boolean isActive();

    /** The service the node was made with for this class, or null. */
    <T> T getService(Class<T> serviceClass);
}
