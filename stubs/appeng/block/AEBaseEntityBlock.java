// Stand-in for AE2's AEBaseEntityBlock: a block bound to one block entity type and its tickers.
package appeng.block;

import appeng.blockentity.AEBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AEBaseEntityBlock<T extends AEBaseBlockEntity> extends AEBaseBlock implements EntityBlock {
    private BlockEntityType<T> blockEntityType;
    private BlockEntityTicker<? super T> clientTicker;
    private BlockEntityTicker<? super T> serverTicker;

    protected AEBaseEntityBlock(Properties properties) {
        super(properties);
    }

    public void setBlockEntity(Class<T> blockEntityClass, BlockEntityType<T> blockEntityType,
            BlockEntityTicker<? super T> clientTicker, BlockEntityTicker<? super T> serverTicker) {
        this.blockEntityType = blockEntityType;
        this.clientTicker = clientTicker;
        this.serverTicker = serverTicker;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType == null ? null : blockEntityType.create(pos, state);
    }

    /** The server ticker on a server level, the client one on a client level; only for the bound type. */
    @Override
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        if (type != blockEntityType) {
            return null;
        }
        return (BlockEntityTicker<E>) (level.isClientSide() ? clientTicker : serverTicker);
    }
}
