// Stand-in for AE2's IManagedGridNode: a machine's grid node, set up before and made on create.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setVisualRepresentation(ItemLike visual);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    /** Null before create, after destroy, or while the node is in no grid. */
    IGrid getGrid();

    /** Null before create and after destroy. */
    IGridNode getNode();

    boolean isActive();

    boolean isReady();

    void create(Level level, BlockPos pos);

    void destroy();
}
