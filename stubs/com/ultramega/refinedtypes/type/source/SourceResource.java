// Stand-in for Refined Types' SourceResource: the one source resource.
package com.ultramega.refinedtypes.type.source;

import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;
import com.ultramega.refinedtypes.registry.Types;

public record SourceResource() implements PlatformResourceKey {
    public static final SourceResource SOURCE_RESOURCE = new SourceResource();

    @Override
    public ResourceType getResourceType() {
        return Types.SOURCE.get();
    }
}
