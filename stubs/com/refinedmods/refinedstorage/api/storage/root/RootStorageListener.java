// Stand-in for Refined Storage's RootStorageListener: told around each insert into the network and of each listing change.
package com.refinedmods.refinedstorage.api.storage.root;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;

public interface RootStorageListener {
    /**
     * Returns how much of the amount the listener takes for itself; the rest goes into storage.
     */
    long beforeInsert(ResourceKey resource, long amount);

    /**
     * Told what went into storage; the return value is not used.
     */
    long afterInsert(ResourceKey resource, long amount);

    void changed(MutableResourceList.OperationResult change);
}
