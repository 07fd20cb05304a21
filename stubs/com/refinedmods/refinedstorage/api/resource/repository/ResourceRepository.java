// Stand-in for Refined Storage's ResourceRepository: the amounts a view (e.g. a grid) shows, and its entries.
package com.refinedmods.refinedstorage.api.resource.repository;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;


public class ResourceRepository<T> {
    private final ResourceRepositoryMapper<T> mapper;
    private final MutableResourceList amounts = new MutableResourceList();

    public ResourceRepository(ResourceRepositoryMapper<T> mapper) {
        this.mapper = mapper;
    }

    public void update(ResourceKey resource, long change) {
        if (change > 0) {
            amounts.add(resource, change);
        } else {
            amounts.remove(resource, -change);
        }
    }

    public long getAmount(ResourceKey resource) {
        return amounts.get(resource);
    }
}
