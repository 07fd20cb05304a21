// Stand-in for Refined Storage's GridScrollMode.
package com.refinedmods.refinedstorage.common.api.grid;

public enum GridScrollMode {
    INVENTORY_TO_GRID,
    GRID_TO_INVENTORY
}
