/*
 * Checks what loading the mod in a StandInHost registers: the common config, the block, item and
 * block entity type, the generic key and resource types on both sides, the capabilities, the
 * creative tab entry and the key renderer. It also checks that placing the block joins both the AE
 * grid and the RS network and that removing it leaves both. ID and POS are shared with the other
 * tests in this package.
 */
package br.com.velverex.merefinedinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.stacks.AEKeyTypes;
import appeng.client.api.AEKeyRendering;

import br.com.velverex.merefinedinterface.bridge.generic.GenericAeKeyType;
import br.com.velverex.merefinedinterface.bridge.generic.GenericRsGridResourceType;
import br.com.velverex.merefinedinterface.bridge.generic.GenericRsResourceType;
import br.com.velverex.merefinedinterface.client.GenericAeKeyRenderer;

import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import host.StandInHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    static final Identifier ID = Identifier.fromNamespaceAndPath("me_refined_interface", "me_refined_interface");
    /**
     * Id for the RS resource and grid resource types. The AE key type is registered under
     * rs_generic instead.
     */
    static final Identifier GENERIC_ID = Identifier.fromNamespaceAndPath("me_refined_interface", "ae_generic");
    static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void loadRegistersConfigContentTypesCapabilitiesTabAndRenderer() {
        var host = new StandInHost();

        var config = host.container().getConfigs().getFirst();
        assertEquals(ModConfig.Type.COMMON, config.getType());
        // The COMMON config's enableNonCompatibleTypes entry defaults to true.
        var value = ((ModConfigSpec) config.getSpec()).getValues().get("enableNonCompatibleTypes");
        assertEquals(true, value.getDefault());

        var block = host.registry(Registries.BLOCK).get(ID);
        var item = host.registry(Registries.ITEM).get(ID);
        var type = (BlockEntityType<?>) host.registry(Registries.BLOCK_ENTITY_TYPE).get(ID);
        assertSame(MeRefinedInterfaceMod.ME_REFINED_INTERFACE.get(), block);
        assertSame(MeRefinedInterfaceMod.ME_REFINED_INTERFACE_ITEM.get(), item);
        // The block needs the correct tool to drop.
        assertTrue(MeRefinedInterfaceMod.ME_REFINED_INTERFACE.get().properties().isRequiresCorrectToolForDrops());
        assertTrue(type.isValid(MeRefinedInterfaceMod.ME_REFINED_INTERFACE.get().defaultBlockState()));

        assertSame(GenericAeKeyType.INSTANCE, AEKeyTypes.get(Identifier.fromNamespaceAndPath("me_refined_interface", "rs_generic")));
        assertSame(GenericRsResourceType.INSTANCE,
                RefinedStorageApi.INSTANCE.getResourceTypeRegistry().get(GENERIC_ID).orElseThrow());
        assertSame(GenericRsGridResourceType.INSTANCE,
                RefinedStorageApi.INSTANCE.getGridResourceTypeRegistry().get(GENERIC_ID).orElseThrow());

        var blockEntity = (MeRefinedInterfaceBlockEntity) host.place(POS, ID);
        assertSame(type, blockEntity.getType());
        // A non-null ticker is what lets the block entity run server ticks.
        assertNotNull(MeRefinedInterfaceMod.ME_REFINED_INTERFACE.get().getTicker(host.level(), blockEntity.getBlockState(), type));
        // The block entity itself is returned as the AE in-world grid node host, and its RS
        // provider as the RS capability at POS.
        assertSame(blockEntity, host.level().getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, POS, null));
        assertSame(blockEntity.getRsContainerProvider(), host.level().getCapability(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), POS, null));

        // The functional blocks tab holds exactly this item.
        assertEquals(java.util.List.of(item), host.functionalBlocksTab().getEntries());
        assertTrue(AEKeyRendering.get(GenericAeKeyType.INSTANCE) instanceof GenericAeKeyRenderer);
    }

    @Test
    void aeKeyTypeRegistersOnlyOnceAcrossRegistryEvents() {
        // A second host fires the block RegisterEvent again; AEKeyTypes refuses a duplicate id.
        new StandInHost();
        // If the second registration were not skipped, AEKeyTypes would reject the duplicate id
        // and this lookup would not reach the check.
        new StandInHost();
        assertSame(GenericAeKeyType.INSTANCE, AEKeyTypes.get(Identifier.fromNamespaceAndPath("me_refined_interface", "rs_generic")));
    }

    @Test
    void placeJoinsGridAndNetworkAndRemoveLeavesBoth() {
        var host = new StandInHost();
        var blockEntity = (MeRefinedInterfaceBlockEntity) host.place(POS, ID);
        host.tick();
        // One tick after placement, both connections and the bridge are up.
        assertTrue(blockEntity.isAeConnected());
        assertTrue(blockEntity.isRsConnected());
        assertTrue(blockEntity.isBridgeActive());
        // The node is captured before removal so its grid can be checked afterwards.
        var node = blockEntity.getGridNode(null);
        assertTrue(host.grid().getNodes().iterator().hasNext());

        // Removal empties the AE grid and the RS graph, clears both flags and detaches the node
        // from its grid.
        host.remove(POS);
        assertFalse(host.grid().getNodes().iterator().hasNext());
        assertTrue(host.network().getComponent(
                com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent.class).getContainers().isEmpty());
        assertFalse(blockEntity.isAeConnected() || blockEntity.isRsConnected());
        assertEquals(null, node.getGrid());
    }
}
