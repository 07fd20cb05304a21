// Stand-in for AE2's AENetworkedBlockEntity: a block entity with a main grid node, made on load, gone on removal.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.ManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Owns one managed grid node, created when clearRemoved runs and destroyed in setRemoved; every
 * side and action query returns that node.
 */
public class AENetworkedBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost, IActionHost {
    private final IManagedGridNode mainNode = new ManagedGridNode(this);

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        mainNode.create(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public IGridNode getGridNode(Direction side) {
        return mainNode.getNode();
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }
}
