// Stand-in for Refined Storage's TaskPlan: what to craft, the patterns with their iterations and ingredients
// (per ingredient index, summed over all iterations) and what to take from storage first.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.List;
import java.util.Map;

public record TaskPlan(ResourceKey resource, long amount, Pattern pattern, Map<Pattern, PatternPlan> patterns,
                       List<ResourceAmount> initialRequirements) {
    public record PatternPlan(boolean root, long iterations, Map<Integer, Map<ResourceKey, Long>> ingredients) {
    }
}
