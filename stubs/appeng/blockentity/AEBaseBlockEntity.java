// Stand-in for AE2's AEBaseBlockEntity: the base of AE2's block entities, loading through loadTag.
package appeng.blockentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Loads only through loadTag, which subclasses override, and maps each block entity type to its
 * placing item in a static map.
 */
public class AEBaseBlockEntity extends BlockEntity {
    private static final Map<BlockEntityType<?>, Item> ITEM_BY_TYPE = new ConcurrentHashMap<>();

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The item that places blocks of this block entity type. */
    public static void registerBlockEntityItem(BlockEntityType<?> type, Item item) {
        ITEM_BY_TYPE.put(type, item);
    }

    public static Item getItemFromBlockEntityType(BlockEntityType<?> type) {
        return ITEM_BY_TYPE.get(type);
    }

    @Override
    protected final void loadAdditional(ValueInput input) {
        loadTag(input);
    }

    public void loadTag(ValueInput input) {
    }

    @Override
    public void saveAdditional(ValueOutput output) {
    }
}
