// Stand-in for AE2's managed grid node: keeps a machine's node services and makes the node on create.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.level.Level;

public final class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private GridNode node;

    public ManagedGridNode(Object owner) {
        this.owner = owner;
    }

    /** The stand-in grid has no channels, power use or visuals, so these settings change nothing. */
    @Override
    public IManagedGridNode setVisualRepresentation(ItemLike visual) {
        return this;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        return this;
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public IGrid getGrid() {
        return node == null ? null : node.getGrid();
    }

    @Override
    public IGridNode getNode() {
        return node;
    }

    @Override
    public boolean isActive() {
        return node != null && node.isActive();
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    @Override
    public void create(Level level, BlockPos pos) {
        if (node == null) {
            node = new GridNode(owner);
            node.services.putAll(services);
        }
    }

    /** The node leaves its grid and is gone. */
    @Override
    public void destroy() {
        if (node != null && node.grid != null) {
            node.grid.removeNode(node);
        }
        node = null;
    }
}
