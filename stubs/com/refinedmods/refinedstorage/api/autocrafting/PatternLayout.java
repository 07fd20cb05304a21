// Stand-in for Refined Storage's PatternLayout: ingredients, outputs and byproducts of a pattern.
package com.refinedmods.refinedstorage.api.autocrafting;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import java.util.List;

public record PatternLayout(List<Ingredient> ingredients, List<ResourceAmount> outputs,
                            List<ResourceAmount> byproducts, PatternType type) {
}
