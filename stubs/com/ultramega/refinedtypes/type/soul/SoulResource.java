// Stand-in for Refined Types' SoulResource: the one soul resource, loaded by name.
package com.ultramega.refinedtypes.type.soul;

import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;
import com.ultramega.refinedtypes.registry.Types;

public record SoulResource() implements PlatformResourceKey {
    public static final SoulResource SOUL_RESOURCE = new SoulResource();

    @Override
    public ResourceType getResourceType() {
        return Types.SOUL.get();
    }
}
