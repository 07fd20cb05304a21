/*
 * Mod entry point: it registers the bridge block, its item and its block entity type through
 * deferred registers attached to the mod event bus, then adds lifecycle listeners. The bridge's
 * generic types are registered in two halves: the AE half when the block registry event fires, the
 * RS half at common setup. Common setup then queues main-thread work that initializes conversions,
 * binds the block entity type and a server-only ticker to the block, and links the type to its
 * item. Capability registration exposes the block entity itself as an AE in-world grid node host
 * and exposes its RS container provider to Refined Storage.
 */
package br.com.velverex.merefinedinterface;

import appeng.api.AECapabilities;
import appeng.block.AEBaseBlock;
import appeng.blockentity.AEBaseBlockEntity;

import br.com.velverex.merefinedinterface.bridge.BridgeConversions;
import br.com.velverex.merefinedinterface.bridge.generic.BridgeGenericTypes;
import br.com.velverex.merefinedinterface.client.MeRefinedInterfaceClient;

import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod(MeRefinedInterfaceMod.MOD_ID)
public final class MeRefinedInterfaceMod {
    public static final String MOD_ID = "me_refined_interface";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * AE's metal properties plus requiresCorrectToolForDrops, so the block drops only when mined
     * with a suitable tool.
     */
    public static final DeferredBlock<MeRefinedInterfaceBlock> ME_REFINED_INTERFACE =
            BLOCKS.registerBlock("me_refined_interface",
                    MeRefinedInterfaceBlock::new,
                    properties -> AEBaseBlock.metalProps(properties).requiresCorrectToolForDrops());

    public static final DeferredItem<BlockItem> ME_REFINED_INTERFACE_ITEM =
            ITEMS.registerSimpleBlockItem("me_refined_interface", ME_REFINED_INTERFACE);

    /**
     * The block is looked up inside the supplier, so it is read only when the block entity type
     * registry fires, which NeoForge does after blocks are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeRefinedInterfaceBlockEntity>>
            ME_REFINED_INTERFACE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("me_refined_interface", () -> new BlockEntityType<>(
                    MeRefinedInterfaceBlockEntity::new,
                    ME_REFINED_INTERFACE.get()));

    public MeRefinedInterfaceMod(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, MeRefinedInterfaceConfig.SPEC);
        // The registers must be attached here in the constructor, before registry events fire, or
        // nothing in them would be registered.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);

        bus.addListener(this::commonSetup);
        bus.addListener(this::clientSetup);
        bus.addListener(this::registerBridgeTypes);
        bus.addListener(this::registerCapabilities);
        bus.addListener(this::addCreativeTabContent);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // This runs directly in the setup event, while the work queued below runs later on the
        // main thread.
        BridgeGenericTypes.registerRs();
        event.enqueueWork(() -> {
            BridgeConversions.initialize();
            // There is no client ticker, so only the server ticks this entity.
            ME_REFINED_INTERFACE.get().setBlockEntity(
                    MeRefinedInterfaceBlockEntity.class,
                    ME_REFINED_INTERFACE_BLOCK_ENTITY.get(),
                    null,
                    (level, pos, state, blockEntity) -> MeRefinedInterfaceBlockEntity.serverTick(
                            level,
                            pos,
                            state,
                            blockEntity));
            AEBaseBlockEntity.registerBlockEntityItem(
                    ME_REFINED_INTERFACE_BLOCK_ENTITY.get(),
                    ME_REFINED_INTERFACE_ITEM.get());
        });
    }

    private void registerBridgeTypes(RegisterEvent event) {
        // RegisterEvent fires once per registry; checking for the block registry makes registerAe
        // run a single time, during block registration.
        if (event.getRegistryKey().equals(Registries.BLOCK)) {
            BridgeGenericTypes.registerAe();
        }
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // Client initialization is queued so it runs on the main thread rather than in the
        // parallel setup dispatch.
        event.enqueueWork(MeRefinedInterfaceClient::initialize);
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face exposes the same block entity as the AE grid
        // node host.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ME_REFINED_INTERFACE_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity);
        // As with AE, every side returns the same RS container provider.
        event.registerBlockEntity(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(),
                ME_REFINED_INTERFACE_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getRsContainerProvider());
    }

    private void addCreativeTabContent(BuildCreativeModeTabContentsEvent event) {
        // The item is added only to the functional blocks tab.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ME_REFINED_INTERFACE_ITEM.get());
        }
    }
}
