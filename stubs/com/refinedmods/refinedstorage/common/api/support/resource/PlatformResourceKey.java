// Stand-in for Refined Storage's PlatformResourceKey: a resource of a registered resource type.
package com.refinedmods.refinedstorage.common.api.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.List;

public interface PlatformResourceKey extends ResourceKey {
    ResourceType getResourceType();

    default long getInterfaceExportLimit() {
        return getResourceType().getInterfaceExportLimit();
    }

    default long getProcessingPatternLimit() {
        return getResourceType().getInterfaceExportLimit();
    }

    default List<ResourceTag> getTags() {
        return List.of();
    }
}
