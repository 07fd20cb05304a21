/*
 * Checks the adapters that convert between AE key types and RS resource types added by optional
 * mods. MODS lists every optional mod id. The first test loads all of them and checks each
 * conversion pair both ways, plus the generic wrapper used when no adapter applies. The second
 * marks subsets loaded and checks which adapters load() returns, and in what order.
 */
package br.com.velverex.merefinedinterface.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.stacks.AEKey;

import br.com.velverex.merefinedinterface.bridge.compat.ChemicalTypeAdapter;
import br.com.velverex.merefinedinterface.bridge.compat.EnergyTypeAdapter;
import br.com.velverex.merefinedinterface.bridge.compat.SoulTypeAdapter;
import br.com.velverex.merefinedinterface.bridge.compat.SourceTypeAdapter;
import br.com.velverex.merefinedinterface.bridge.generic.GenericRsResource;

import com.buuz135.soulplied_energistics.applied.SoulKey;
import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.mekanism.ChemicalResource;
import com.ultramega.refinedtypes.type.energy.EnergyResource;
import com.ultramega.refinedtypes.type.soul.SoulResource;
import com.ultramega.refinedtypes.type.source.SourceResource;

import gripe._90.arseng.me.key.SourceKey;

import host.StandInHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.ramidzkh.mekae2.ae2.MekanismKey;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.ChemicalStack;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class OptionalTypeBridgesTest {
    static final List<String> MODS = List.of("appflux", "refinedtypes", "soulplied_energistics", "appmek",
            "refinedstorage_mekanism_integration", "arseng");

    @Test
    void eachOptionalBridgeConvertsBothWaysBeforeGenericWrapping() {
        new StandInHost(StandInHost.MOD_CLASS, true, true, MODS.toArray(String[]::new));
        var hydrogen = MekanismAPI.CHEMICAL_REGISTRY.getValue(Identifier.fromNamespaceAndPath("mekanism", "hydrogen"));
        // Each AE key must map to its RS resource, and that resource must map back to the same
        // key.
        Map<AEKey, ResourceKey> pairs = Map.of(FluxKey.of(EnergyType.FE), EnergyResource.ENERGY_RESOURCE,
                SoulKey.INSTANCE, SoulResource.SOUL_RESOURCE,
                MekanismKey.of(new ChemicalStack(hydrogen, 1)), new ChemicalResource(hydrogen),
                SourceKey.KEY, SourceResource.SOURCE_RESOURCE);
        pairs.forEach((aeKey, resource) -> {
            assertEquals(resource, BridgeConversions.toRs(aeKey).orElseThrow());
            assertEquals(aeKey, BridgeConversions.toAe(resource).orElseThrow());
        });
        // A flux key of GTEU has no matching RS resource here, so toRs falls back to wrapping it
        // in GenericRsResource.
        var gteu = FluxKey.of(EnergyType.GTEU);
        assertEquals(new GenericRsResource(gteu), BridgeConversions.toRs(gteu).orElseThrow());
    }

    @Test
    void adaptersLoadInOrderAndOnlyWhenBothModsOfTheirPairAreLoaded() {
        assertEquals(List.of(EnergyTypeAdapter.class, SoulTypeAdapter.class, ChemicalTypeAdapter.class,
                SourceTypeAdapter.class), loadWithout());
        assertEquals(List.of(SoulTypeAdapter.class, ChemicalTypeAdapter.class, SourceTypeAdapter.class),
                loadWithout("appflux"));
        assertEquals(List.of(ChemicalTypeAdapter.class), loadWithout("refinedtypes"));
        assertEquals(List.of(EnergyTypeAdapter.class, SoulTypeAdapter.class, SourceTypeAdapter.class),
                loadWithout("refinedstorage_mekanism_integration"));
    }

    /**
     * Marks every id in MODS except the missing ones as loaded via ModList.setLoaded, then returns
     * the classes of the adapters load() gives, in its order.
     */
    private static List<Class<?>> loadWithout(String... missing) {
        var mods = new ArrayList<>(MODS);
        mods.removeAll(List.of(missing));
        ModList.get().setLoaded(mods);
        return OptionalTypeBridges.load().stream().<Class<?>>map(Object::getClass).toList();
    }
}
