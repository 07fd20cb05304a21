// Stand-in for Refined Storage's AbstractGridResource: a grid entry over one resource, with a name and tags.
package com.refinedmods.refinedstorage.common.api.grid.view;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.repository.ResourceRepository;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;

import java.util.Set;
import java.util.function.Function;

public abstract class AbstractGridResource<T extends PlatformResourceKey> implements GridResource {
    protected final T resource;
    private final String name;
    private final Function<T, Set<String>> tagsProvider;

    protected AbstractGridResource(T resource, String name, Function<T, Set<String>> tagsProvider) {
        this.resource = resource;
        this.name = name;
        this.tagsProvider = tagsProvider;
    }

    @Override
    public String getName() {
        return name;
    }

    public Set<String> getTags() {
        return tagsProvider.apply(resource);
    }

    @Override
    public long getAmount(ResourceRepository<GridResource> repository) {
        return repository.getAmount(resource);
    }

    @Override
    public ResourceKey getAutocraftingResource() {
        return resource;
    }
}
