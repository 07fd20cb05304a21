// Stand-in for Refined Types' resource types: energy (FE), soul and source, registered with Refined Storage.
package com.ultramega.refinedtypes.registry;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.network.node.grid.EmptyGridOperations;
import com.refinedmods.refinedstorage.api.network.node.grid.GridOperations;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;
import com.ultramega.refinedtypes.type.energy.EnergyResource;
import com.ultramega.refinedtypes.type.soul.SoulResource;
import com.ultramega.refinedtypes.type.source.SourceResource;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class Types {
    public static final Supplier<ResourceType> FE = register("energy", () -> EnergyResource.ENERGY_RESOURCE);
    public static final Supplier<ResourceType> SOUL = register("soul", () -> SoulResource.SOUL_RESOURCE);
    public static final Supplier<ResourceType> SOURCE = register("source", () -> SourceResource.SOURCE_RESOURCE);

    private Types() {
    }

    /**
     * Each of these types has a single resource, so its codecs write nothing and read that one.
     */
    private static Supplier<ResourceType> register(String name, Supplier<PlatformResourceKey> resource) {
        ResourceType type = new ResourceType() {
            @Override
            public MapCodec<PlatformResourceKey> getMapCodec() {
                return MapCodec.of((key, tag) -> { }, tag -> resource.get());
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey> getStreamCodec() {
                return StreamCodec.of((buffer, key) -> { }, buffer -> resource.get());
            }

            @Override
            public long normalizeAmount(double amount) {
                return (long) amount;
            }

            @Override
            public double getDisplayAmount(long amount) {
                return amount;
            }

            @Override
            public long getInterfaceExportLimit() {
                return Long.MAX_VALUE;
            }

            @Override
            public GridOperations createGridOperations(RootStorage rootStorage, Actor actor) {
                return EmptyGridOperations.INSTANCE;
            }
        };
        RefinedStorageApi.INSTANCE.getResourceTypeRegistry().register(Identifier.fromNamespaceAndPath("refinedtypes", name), type);
        return () -> type;
    }
}
