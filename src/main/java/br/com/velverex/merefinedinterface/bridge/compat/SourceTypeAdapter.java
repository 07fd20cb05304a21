/*
 * Maps AE2's single Source key to Refined Storage's single source resource and back, with no
 * amount or variant data to carry. validate converts SourceKey.KEY both ways and throws if a
 * different key comes back.
 */
package br.com.velverex.merefinedinterface.bridge.compat;

import appeng.api.stacks.AEKey;

import br.com.velverex.merefinedinterface.bridge.BridgeTypeAdapter;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.ultramega.refinedtypes.type.source.SourceResource;

import gripe._90.arseng.me.key.SourceKey;

import java.util.Optional;

public final class SourceTypeAdapter implements BridgeTypeAdapter {
    @Override
    public Optional<? extends ResourceKey> toRs(final AEKey key) {
        if (key instanceof SourceKey) {
            return Optional.of(SourceResource.SOURCE_RESOURCE);
        }
        return Optional.empty();
    }

    @Override
    public Optional<AEKey> toAe(final ResourceKey key) {
        if (key instanceof SourceResource) {
            return Optional.of(SourceKey.KEY);
        }
        return Optional.empty();
    }

    @Override
    public void validate() {
        final ResourceKey rsKey = toRs(SourceKey.KEY).orElseThrow();
        final AEKey roundTrip = toAe(rsKey).orElseThrow();
        // Identity is enough here: both directions return shared constants, so a successful round
        // trip yields the very same object.
        if (roundTrip != SourceKey.KEY) {
            throw new IllegalStateException("Source key did not survive an AE2/RS round trip");
        }
    }
}
