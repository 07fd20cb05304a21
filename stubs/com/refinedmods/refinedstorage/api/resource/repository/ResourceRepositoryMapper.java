// Stand-in for Refined Storage's ResourceRepositoryMapper: turns a resource into a view entry.
package com.refinedmods.refinedstorage.api.resource.repository;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

public interface ResourceRepositoryMapper<T> {
    T apply(ResourceKey resource);
}
