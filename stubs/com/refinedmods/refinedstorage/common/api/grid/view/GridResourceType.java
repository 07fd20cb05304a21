// Stand-in for Refined Storage's GridResourceType: makes grid entries for one resource class, and saves them.
package com.refinedmods.refinedstorage.common.api.grid.view;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.repository.ResourceRepositoryMapper;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

public interface GridResourceType extends ResourceRepositoryMapper<GridResource> {
    MapCodec<GridResource> getMapCodec();

    MutableComponent getTitle();

    Identifier getSprite();

    Class<? extends ResourceKey> getResourceType();
}
