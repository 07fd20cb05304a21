// Stand-in for Refined Storage's Actor: who performs a storage operation.
package com.refinedmods.refinedstorage.api.storage;

@FunctionalInterface
public interface Actor {
    String getName();
}
