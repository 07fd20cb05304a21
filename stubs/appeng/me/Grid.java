// Stand-in for AE2's grid: its nodes, power, storage service and crafting service.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.storage.IStorageService;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Grid implements IGrid {
    private final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final StorageService storageService = new StorageService(this);
    private final CraftingService craftingService = new CraftingService(this);
    private boolean powered = true;

    /** The node joins: its storage provider's inventories are mounted, its patterns read. */
    public void addNode(IGridNode node) {
        var gridNode = (GridNode) node;
        if (gridNode.grid == this) {
            return;
        }
        if (gridNode.grid != null) {
            gridNode.grid.removeNode(node);
        }
        gridNode.grid = this;
        nodes.add(node);
        storageService.refreshNodeStorageProvider(node);
        craftingService.refreshNodeCraftingProvider(node);
    }

    /** The node leaves: its inventories are unmounted and its patterns dropped. */
    public void removeNode(IGridNode node) {
        if (nodes.remove(node)) {
            ((GridNode) node).grid = null;
            storageService.removeNode(node);
            craftingService.removeNode(node);
        }
    }

    @Override
    public Iterable<IGridNode> getNodes() {
        return List.copyOf(nodes);
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    public void setCraftingCpuCount(int count) {
        craftingService.setCpuCount(count);
    }

    /** Runs the crafting CPUs while the grid is powered. */
    public void tick() {
        if (powered) {
            craftingService.tick();
        }
    }

    @Override
    public IStorageService getStorageService() {
        return storageService;
    }

    @Override
    public ICraftingService getCraftingService() {
        return craftingService;
    }
}
