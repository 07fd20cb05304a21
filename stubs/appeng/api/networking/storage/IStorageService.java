// Stand-in for AE2's IStorageService: the grid's network inventory over the mounted storages.
package appeng.api.networking.storage;

import appeng.api.networking.IGridNode;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    void invalidateCache();

    /** Mounts the node's storage provider's inventories again. */
    void refreshNodeStorageProvider(IGridNode node);
}
