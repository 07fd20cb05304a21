// Stand-in for Refined Storage's ResourceType: codecs and amount rules of a kind of resource.
package com.refinedmods.refinedstorage.common.api.support.resource;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.network.node.grid.GridOperations;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Unlike this stub, Refined Storage's ResourceType also declares a title and more.
 */
public interface ResourceType {
    MapCodec<PlatformResourceKey> getMapCodec();

    StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey> getStreamCodec();

    long normalizeAmount(double amount);

    double getDisplayAmount(long amount);

    long getInterfaceExportLimit();

    GridOperations createGridOperations(RootStorage rootStorage, Actor actor);
}
