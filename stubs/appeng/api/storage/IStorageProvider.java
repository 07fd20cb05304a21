// Stand-in for AE2's IStorageProvider: a grid node service that mounts inventories into the grid.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;

public interface IStorageProvider {
    void mountInventories(IStorageMounts mounts);

    /** Makes the node's grid mount this node's inventories again. */
    static void requestUpdate(IManagedGridNode managedNode) {
        var node = managedNode.getNode();
        if (node != null && node.getGrid() != null) {
            node.getGrid().getStorageService().refreshNodeStorageProvider(node);
        }
    }
}
