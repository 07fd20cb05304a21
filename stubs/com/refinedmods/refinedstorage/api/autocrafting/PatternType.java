// Stand-in for Refined Storage's PatternType.
package com.refinedmods.refinedstorage.api.autocrafting;

public enum PatternType {
    INTERNAL,
    EXTERNAL
}
