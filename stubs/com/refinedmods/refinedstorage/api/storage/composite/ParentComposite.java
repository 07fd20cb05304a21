// Stand-in for Refined Storage's ParentComposite: a composite storage whose listing its children keep up to date.
package com.refinedmods.refinedstorage.api.storage.composite;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

public interface ParentComposite {
    void addToCache(ResourceKey resource, long amount);

    void removeFromCache(ResourceKey resource, long amount);
}
