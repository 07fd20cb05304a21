/*
 * Checks that resource types only one storage mod knows cross the bridge as wrappers: an AE2 soul
 * key appears in Refined Storage as a GenericRsResource, and an RS energy resource appears in AE2
 * as a GenericAeKey. The first test places the interface block on a StandInHost, fills an AE drive
 * and an RS disk, and ticks. It then checks listing, extraction reaching the backing storage,
 * codec and packet round trips, and removal once the config flag is off. The other tests cover
 * rendering across sides, loading of optional bridges and amount normalisation.
 */
package br.com.velverex.merefinedinterface.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.client.api.AEKeyRendering;
import appeng.me.standin.PlainDrive;

import br.com.velverex.merefinedinterface.MeRefinedInterfaceConfig;
import br.com.velverex.merefinedinterface.bridge.compat.SourceTypeAdapter;
import br.com.velverex.merefinedinterface.bridge.generic.GenericAeKey;
import br.com.velverex.merefinedinterface.bridge.generic.GenericRsResource;
import br.com.velverex.merefinedinterface.bridge.generic.GenericRsResourceType;

import com.buuz135.soulplied_energistics.applied.SoulKey;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.repository.ResourceRepository;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.RefinedStorageClientApi;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResource;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceRendering;
import com.refinedmods.refinedstorage.common.support.resource.ResourceCodecs;
import com.refinedmods.refinedstorage.standin.StandInDisk;
import com.ultramega.refinedtypes.type.energy.EnergyResource;

import host.StandInHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class TypeBridgeTest {
    static final EnergyResource ENERGY = EnergyResource.ENERGY_RESOURCE;

    @Test
    void typesOnlyOneSideHasCrossWrappedUnwrapBackAndStayWhenSwitchedOff() {
        var host = new StandInHost();
        host.place(BlockPos.ZERO, Identifier.fromNamespaceAndPath("me_refined_interface", "me_refined_interface"));
        var drive = new PlainDrive();
        host.grid().addNode(drive.getNode());
        drive.getStorage().insert(SoulKey.INSTANCE, 5, Actionable.MODULATE, null);
        var disk = new StandInDisk();
        host.network().addContainer(() -> disk);
        disk.getStorage().insert(ENERGY, 7, Action.EXECUTE, () -> "test");
        // All checks below run only after the host has ticked with both storages attached.
        host.tick(10);

        var root = host.network().getComponent(StorageNetworkComponent.class);
        var ae = host.grid().getStorageService().getInventory();
        var soul = new GenericRsResource(SoulKey.INSTANCE);
        var energy = new GenericAeKey(ENERGY);
        // RS lists its own 7 energy next to the 5 AE souls, which appear wrapped, and Set.copyOf
        // makes the check ignore order. AE in turn sees the RS energy under its GenericAeKey
        // wrapper.
        assertEquals(Set.of(new ResourceAmount(ENERGY, 7), new ResourceAmount(soul, 5)), Set.copyOf(root.getAll()));
        assertEquals(7, ae.getAvailableStacks().get(energy));
        // Taking 2 wrapped souls through RS removes them from the AE drive, leaving 5 - 2 = 3.
        // Taking 4 energy through AE leaves 7 - 4 = 3 on the RS disk.
        assertEquals(2, root.extract(soul, 2, Action.EXECUTE, () -> "test"));
        assertEquals(3, drive.getStorage().getAvailableStacks().get(SoulKey.INSTANCE));
        assertEquals(4, ae.extract(energy, 4, Actionable.MODULATE, null));
        assertEquals(3, disk.getStorage().get(ENERGY));

        // The wrapper must survive each save path: its own tag via MAP_CODEC, AE's type-dispatched
        // codec and the RS resource codec.
        var out = new ValueOutput(new CompoundTag());
        energy.toTag(out);
        assertEquals(energy, new ValueInput(out.tag()).read(GenericAeKey.MAP_CODEC).orElseThrow());
        assertEquals(energy, AEKey.CODEC.decode(AEKey.CODEC.encode(energy)));
        assertEquals(soul, ResourceCodecs.CODEC.decode(ResourceCodecs.CODEC.encode(soul)));
        // All three packet encodings share one buffer, so they are read back in the order they
        // were written.
        var buf = new RegistryFriendlyByteBuf();
        AEKey.writeKey(buf, energy);
        ResourceCodecs.STREAM_CODEC.encode(buf, soul);
        GenericAeKey.STREAM_CODEC.encode(buf, energy);
        assertEquals(energy, AEKey.readKey(buf));
        assertEquals(soul, ResourceCodecs.STREAM_CODEC.decode(buf));
        assertEquals(energy, GenericAeKey.STREAM_CODEC.decode(buf));

        // With the flag off, a tick removes the wrappers. RS keeps only its native energy, which
        // is 3 after the earlier extraction, and AE reports 0 for the wrapped key.
        MeRefinedInterfaceConfig.ENABLE_NON_COMPATIBLE_TYPES.set(false);
        host.tick(10);
        assertEquals(List.of(new ResourceAmount(ENERGY, 3)), List.copyOf(root.getAll()));
        assertEquals(0, ae.getAvailableStacks().get(energy));
        // The flag is a static setting, so it is switched back on for the tests that follow.
        MeRefinedInterfaceConfig.ENABLE_NON_COMPATIBLE_TYPES.set(true);
    }

    @Test
    void aeScreensDrawWrappedResourcesThroughRsAndRsGridShowsWrappedKeysThroughAe() {
        new StandInHost();
        // The RS rendering for energy marks its text with "rs" and its tooltip with "rs tip", so
        // the checks below can tell that AE drew through it.
        RefinedStorageClientApi.INSTANCE.registerResourceRendering(EnergyResource.class, new ResourceRendering() {
            public void render(ResourceKey resource, GuiGraphicsExtractor graphics, int x, int y) {
                graphics.drawString("rs " + resource, x, y);
            }

            public void render(ResourceKey resource, PoseStack pose, SubmitNodeCollector collector, int light, long seed) {
            }

            public List<Component> getTooltip(ResourceKey resource) {
                return List.of(Component.literal("rs tip"));
            }
        });
        var graphics = new GuiGraphicsExtractor();
        var key = new GenericAeKey(ENERGY);
        // Both the drawing and the tooltip of the AE wrapper must come from that RS rendering.
        AEKeyRendering.drawInGui(Minecraft.getInstance(), graphics, 1, 2, key);
        assertEquals("rs tip", AEKeyRendering.getTooltip(key).getFirst().getString());

        var resource = new GenericRsResource(SoulKey.INSTANCE);
        var mapper = RefinedStorageApi.INSTANCE.getGridResourceRepositoryMapper();
        var repository = new ResourceRepository<GridResource>(mapper);
        repository.update(resource, 12_345);
        var entry = mapper.apply(resource);
        entry.render(graphics, 3, 4);
        // The graphics object records each string as text@x,y: first the RS rendering at 1,2 for
        // the AE wrapper, then the wrapped soul at 3,4.
        assertEquals(List.of("rs " + ENERGY + "@1,2", "Soul@3,4"), graphics.drawn());
        assertEquals("Soul", entry.getName());
        // 12,345 is shown short as 12.3k, the same text AEKey.formatAmount gives: one division by
        // 1000 gives 12.345, which is cut to one decimal with unit k. The tooltip shows the full
        // amount.
        assertEquals("12.3k", entry.getDisplayedAmount(repository));
        assertEquals("12,345", entry.getAmountInTooltip(repository));
        assertEquals("Soul", entry.getTooltip().getFirst().getString());
        assertFalse(entry.canExtract(ItemStack.EMPTY, repository));
        // An autocrafting request from the entry asks for one unit of the wrapped resource.
        assertEquals(new ResourceAmount(resource, 1), entry.createAutocraftingRequest());
    }

    @Test
    void adapterWhoseRoundTripCannotRunIsLeftOutAndLogged() {
        // Registers an appflux key type whose codec and packet reader both return null, so a round
        // trip of its keys cannot run.
        AEKeyTypes.register(new AEKeyType(Identifier.fromNamespaceAndPath("appflux", "flux"), AEKey.class, null) {
            public MapCodec<? extends AEKey> codec() {
                return null;
            }

            public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
                return null;
            }
        });
        ModList.get().setLoaded(List.of("appflux", "refinedtypes", "arseng"));
        // System.err is swapped for a buffer only around load and restored right after, so the
        // warning can be read from the buffer.
        var err = System.err;
        var log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        var adapters = OptionalTypeBridges.load();
        System.setErr(err);
        // Only the SourceTypeAdapter is loaded; the appflux bridge is left out and the reason is
        // logged.
        assertEquals(List.of(SourceTypeAdapter.class), adapters.stream().map(Object::getClass).toList());
        assertTrue(log.toString().contains("Could not enable optional type bridge appflux <-> refinedtypes"));
    }

    @Test
    void normalizeAmountDropsNonFiniteAndNonPositiveTruncatesAndClamps() {
        var type = GenericRsResourceType.INSTANCE;
        // NaN, both infinities, zero and negatives give 0, and 2.9 is cut to 2. Long.MAX_VALUE as
        // a double rounds up to 2^63, past the long range, so both it and 1e30 clamp to
        // Long.MAX_VALUE.
        assertEquals(List.of(0L, 0L, 0L, 0L, 0L, 2L, Long.MAX_VALUE, Long.MAX_VALUE), List.of(
                type.normalizeAmount(Double.NaN), type.normalizeAmount(Double.POSITIVE_INFINITY),
                type.normalizeAmount(Double.NEGATIVE_INFINITY), type.normalizeAmount(0), type.normalizeAmount(-3),
                type.normalizeAmount(2.9), type.normalizeAmount(Long.MAX_VALUE), type.normalizeAmount(1e30)));
    }
}
