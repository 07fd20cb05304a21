// Stand-in for Refined Storage's ItemResource: an item and its components, equal by both.
package com.refinedmods.refinedstorage.common.support.resource;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Refined Storage's own ItemResource sends the component patch over the network too; here
 * STREAM_CODEC sends the item alone and decodes with an empty patch.
 */
public record ItemResource(Item item, DataComponentPatch components) implements PlatformResourceKey {
    public static final MapCodec<ItemResource> MAP_CODEC = MapCodec.of((resource, tag) -> {
        tag.putString("item", resource.item.toString());
        ResourceTypes.encodeComponents(resource.components, tag);
    }, tag -> new ItemResource(Item.byId(tag.getString("item")), ResourceTypes.decodeComponents(tag)));
    /**
     * The network form carries the item only; components are left out.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemResource> STREAM_CODEC = StreamCodec.of(
            (buffer, resource) -> buffer.writeUtf(resource.item.toString()),
            buffer -> new ItemResource(Item.byId(buffer.readUtf()), DataComponentPatch.EMPTY));

    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.getItem(), stack.getComponentsPatch());
    }

    public ItemStack toItemStack() {
        return new ItemStack(item, 1, components);
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceTypes.ITEM;
    }
}
