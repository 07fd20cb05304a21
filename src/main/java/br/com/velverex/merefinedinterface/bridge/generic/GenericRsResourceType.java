/*
 * Singleton RS resource type for GenericRsResource. It exposes that resource's codecs under the
 * platform key type and converts between display and stored amounts one to one. It gives grids
 * empty operations, so a grid performs no operations on this type.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.network.node.grid.EmptyGridOperations;
import com.refinedmods.refinedstorage.api.network.node.grid.GridOperations;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class GenericRsResourceType implements ResourceType {

    public static final GenericRsResourceType INSTANCE = new GenericRsResourceType();

    private GenericRsResourceType() {
    }

    @Override
    public MapCodec<PlatformResourceKey> getMapCodec() {
        // An unchecked cast through a wildcard: decoding yields GenericRsResource, and encoding
        // expects one.
        return (MapCodec<PlatformResourceKey>) (MapCodec<?>) GenericRsResource.MAP_CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey> getStreamCodec() {
        return (StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey>) (StreamCodec<?, ?>)
                GenericRsResource.STREAM_CODEC;
    }

    @Override
    public long normalizeAmount(final double amount) {
        // NaN, infinities, zero and negative amounts all normalize to 0.
        if (!Double.isFinite(amount) || amount <= 0) {
            return 0;
        }
        // Whole units are kept by truncation, and anything at or above Long.MAX_VALUE clamps to
        // it; for example 2.9 gives 2 and 1e30 gives Long.MAX_VALUE.
        return amount >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) amount;
    }

    @Override
    public double getDisplayAmount(final long amount) {
        // Amounts display one to one, so a stored 5 shows as 5.0.
        return amount;
    }

    @Override
    public long getInterfaceExportLimit() {
        return Long.MAX_VALUE;
    }

    @Override
    public GridOperations createGridOperations(final RootStorage storage, final Actor actor) {
        // Every grid gets the shared empty operations, whatever storage or actor is passed.
        return EmptyGridOperations.INSTANCE;
    }
}
