/*
 * Defines the bridge block, which carries an ACTIVE block-state flag that starts false. When a
 * player uses it with an empty hand, the server reads the block entity's AE2 and Refined Storage
 * connection state and shows both in one overlay message.
 */
package br.com.velverex.merefinedinterface;

import appeng.block.AEBaseEntityBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class MeRefinedInterfaceBlock extends AEBaseEntityBlock<MeRefinedInterfaceBlockEntity> {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public MeRefinedInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The ACTIVE property already exists here because Minecraft builds the state definition
        // inside the Block constructor, which runs createBlockStateDefinition before this line.
        registerDefaultState(this.defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calling super first keeps any properties the AE base block adds, so ACTIVE is added
        // alongside them.
        builder.add(ACTIVE);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult result) {
        // Only the server reads the block entity and sends the message, so the player gets one
        // message instead of one per side.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MeRefinedInterfaceBlockEntity blockEntity) {
            player.sendOverlayMessage(Component.literal("AE2: ")
                    .append(networkStatus(blockEntity.isAeConnected(), blockEntity.isAeActive()))
                    .append(Component.literal(" | Refined Storage: "))
                    .append(networkStatus(blockEntity.isRsConnected(), blockEntity.isRsActive())));
        }
        // Both sides report success, so the empty-hand use is consumed on the client and on the
        // server.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    /**
     * A disconnected network always reads as disconnected, whatever its active flag; for example,
     * connected=false with active=true gives the disconnected key.
     */
    private static Component networkStatus(boolean connected, boolean active) {
        if (!connected) {
            return Component.translatable("message.me_refined_interface.status.disconnected");
        }
        return Component.translatable(active
                ? "message.me_refined_interface.status.active"
                : "message.me_refined_interface.status.inactive");
    }
}
