// Stand-in for Refined Storage's PriorityProvider: the order a composite tries its sources in (highest first).
package com.refinedmods.refinedstorage.api.storage.composite;

public interface PriorityProvider {
    int getInsertPriority();

    int getExtractPriority();
}
