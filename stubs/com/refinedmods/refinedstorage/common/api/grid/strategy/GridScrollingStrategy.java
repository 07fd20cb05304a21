// Stand-in for Refined Storage's GridScrollingStrategy (nothing of it is called here).
package com.refinedmods.refinedstorage.common.api.grid.strategy;

public interface GridScrollingStrategy {
}
