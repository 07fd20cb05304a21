// Stand-in for Refined Storage's GridExtractMode.
package com.refinedmods.refinedstorage.api.network.node.grid;

public enum GridExtractMode {
    ENTIRE_RESOURCE,
    HALF_RESOURCE
}
