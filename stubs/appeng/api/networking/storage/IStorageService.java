// Stand-in for AE2's IStorageService: the grid's network inventory over the mounted storages.
package appeng.api.networking.storage;

import appeng.api.networking.IGridNode;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** The listing of the network inventory, kept until invalidateCache. */
    KeyCounter getCachedInventory();

    void invalidateCache();

    /** Mounts the node's storage provider's inventories again. */
    void refreshNodeStorageProvider(IGridNode node);
}
