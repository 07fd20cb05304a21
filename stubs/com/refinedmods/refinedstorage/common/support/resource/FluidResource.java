// Stand-in for Refined Storage's FluidResource: a fluid and its components, equal by both.
package com.refinedmods.refinedstorage.common.support.resource;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;

/**
 * Refined Storage's own FluidResource sends the component patch over the network too; here
 * STREAM_CODEC sends the fluid alone and decodes with an empty patch.
 */
public record FluidResource(Fluid fluid, DataComponentPatch components) implements PlatformResourceKey {
    public static final MapCodec<FluidResource> MAP_CODEC = MapCodec.of((resource, tag) -> {
        tag.putString("fluid", resource.fluid.toString());
        ResourceTypes.encodeComponents(resource.components, tag);
    }, tag -> new FluidResource(Fluid.byId(tag.getString("fluid")), ResourceTypes.decodeComponents(tag)));
    /**
     * The network form carries the fluid only; components are left out.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidResource> STREAM_CODEC = StreamCodec.of(
            (buffer, resource) -> buffer.writeUtf(resource.fluid.toString()),
            buffer -> new FluidResource(Fluid.byId(buffer.readUtf()), DataComponentPatch.EMPTY));

    @Override
    public ResourceType getResourceType() {
        return ResourceTypes.FLUID;
    }
}
