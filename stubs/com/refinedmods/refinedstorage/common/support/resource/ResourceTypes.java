// Stand-in for Refined Storage's ResourceTypes: the item and fluid resource types (registered by RefinedStorageApi
// as refinedstorage:item and refinedstorage:fluid).
package com.refinedmods.refinedstorage.common.support.resource;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.network.node.grid.EmptyGridOperations;
import com.refinedmods.refinedstorage.api.network.node.grid.GridOperations;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;

import java.util.Map;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.component.CustomData;

public final class ResourceTypes {
    public static final ResourceType ITEM = of(ItemResource.MAP_CODEC, ItemResource.STREAM_CODEC, 1, 64);
    /**
     * Fluid amounts are in thousandths of a bucket.
     */
    public static final ResourceType FLUID = of(FluidResource.MAP_CODEC, FluidResource.STREAM_CODEC, 1000, 16_000);

    private ResourceTypes() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends PlatformResourceKey> ResourceType of(MapCodec<T> mapCodec,
            StreamCodec<RegistryFriendlyByteBuf, T> streamCodec, long unit, long exportLimit) {
        return new ResourceType() {
            @Override
            public MapCodec<PlatformResourceKey> getMapCodec() {
                return (MapCodec<PlatformResourceKey>) (MapCodec<?>) mapCodec;
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey> getStreamCodec() {
                return (StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey>) (StreamCodec<?, ?>) streamCodec;
            }

            @Override
            public long normalizeAmount(double amount) {
                return (long) (amount * unit);
            }

            @Override
            public double getDisplayAmount(long amount) {
                return amount / (double) unit;
            }

            @Override
            public long getInterfaceExportLimit() {
                return exportLimit;
            }

            @Override
            public GridOperations createGridOperations(RootStorage rootStorage, Actor actor) {
                // Grid operations here are an empty implementation, so a grid cannot insert or
                // extract through this type, unlike Refined Storage's item and fluid types, which
                // return working grid operations over the root storage.
                return EmptyGridOperations.INSTANCE;
            }
        };
    }

    // Custom data is the one component the stand-in world has.
    static void encodeComponents(DataComponentPatch components, CompoundTag into) {
        CustomData customData = components.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            into.put("custom_data", customData.copyTag());
        }
    }

    static DataComponentPatch decodeComponents(CompoundTag from) {
        return from.contains("custom_data")
                ? new DataComponentPatch(Map.of(DataComponents.CUSTOM_DATA, CustomData.of(from.getCompound("custom_data"))))
                : DataComponentPatch.EMPTY;
    }
}
