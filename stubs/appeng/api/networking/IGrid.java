// Stand-in for AE2's IGrid: a network of grid nodes and its services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    Iterable<IGridNode> getNodes();

    IStorageService getStorageService();

    ICraftingService getCraftingService();
}
