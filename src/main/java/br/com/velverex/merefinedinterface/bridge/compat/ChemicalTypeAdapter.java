/*
 * Translates Mekanism chemicals between AE2 keys and Refined Storage resources. toRs accepts only
 * MekanismKey and toAe accepts only ChemicalResource, and each returns empty for any other key
 * type. validate takes the first usable registered chemical, converts its AE2 key to RS and back,
 * and throws if the result differs from the key it started with.
 */
package br.com.velverex.merefinedinterface.bridge.compat;

import appeng.api.stacks.AEKey;

import br.com.velverex.merefinedinterface.bridge.BridgeTypeAdapter;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.mekanism.ChemicalResource;

import java.util.Optional;
import java.util.stream.StreamSupport;

import me.ramidzkh.mekae2.ae2.MekanismKey;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

public final class ChemicalTypeAdapter implements BridgeTypeAdapter {
    @Override
    public Optional<? extends ResourceKey> toRs(final AEKey key) {
        if (key instanceof MekanismKey mekanismKey) {
            return Optional.of(ChemicalResource.ofChemicalStack(mekanismKey.getStack()));
        }
        return Optional.empty();
    }

    @Override
    public Optional<AEKey> toAe(final ResourceKey key) {
        if (key instanceof ChemicalResource chemicalResource) {
            // Only the chemical is read from the resource, so a one-unit stack is built to call
            // MekanismKey.of. ofNullable covers a null from that call, the same case validate
            // checks.
            return Optional.ofNullable(MekanismKey.of(new ChemicalStack(
                    MekanismAPI.CHEMICAL_REGISTRY.wrapAsHolder(chemicalResource.chemical()),
                    1L)));
        }
        return Optional.empty();
    }

    @Override
    public void validate() {
        final Chemical chemical = StreamSupport.stream(MekanismAPI.CHEMICAL_REGISTRY.spliterator(), false)
                .filter(candidate -> {
                    final var id = MekanismAPI.CHEMICAL_REGISTRY.getKey(candidate);
                    // Skips chemicals with no registry id and the one whose id path is "empty", so
                    // the test converts a real chemical rather than the empty entry.
                    return id != null && !"empty".equals(id.getPath());
                })
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Mekanism registered no non-empty chemicals"));
        final AEKey aeKey = MekanismKey.of(new ChemicalStack(MekanismAPI.CHEMICAL_REGISTRY.wrapAsHolder(chemical), 1L));
        // A null here means the AE2 side cannot represent the chemical, so the round trip could
        // not even start.
        if (aeKey == null) {
            throw new IllegalStateException("Applied Mekanistics rejected a registered chemical");
        }
        final ResourceKey rsKey = toRs(aeKey).orElseThrow();
        final AEKey roundTrip = toAe(rsKey).orElseThrow();
        // Compares with equals, not identity, because toAe builds a new key object on every call.
        if (!aeKey.equals(roundTrip)) {
            throw new IllegalStateException("Chemical key did not survive an AE2/RS round trip");
        }
    }
}
