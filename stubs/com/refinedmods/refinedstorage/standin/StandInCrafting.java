// Stand-in for Refined Storage's crafting request: plans a craft of a resource with the pattern that makes it
// (the first input of each ingredient, taken from network storage up front) and hands the task to its provider.
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskImpl;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskPlan;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInCrafting {
    private StandInCrafting() {
    }

    /**
     * Returns the started task, or null when no active provider offers a pattern with that first output.
     */
    public static Task request(Network network, ResourceKey resource, long amount, Actor actor) {
        var autocrafting = network.getComponent(AutocraftingNetworkComponent.class);
        for (Pattern pattern : autocrafting.getPatterns()) {
            var outputs = pattern.layout().outputs();
            if (outputs.isEmpty() || !outputs.getFirst().resource().equals(resource)) {
                continue;
            }
            var task = new TaskImpl(plan(pattern, Math.ceilDiv(amount, outputs.getFirst().amount())), actor, true);
            autocrafting.getProviderByPattern(pattern).addTask(task);
            return task;
        }
        return null;
    }

    public static TaskPlan plan(Pattern pattern, long iterations) {
        var ingredients = new LinkedHashMap<Integer, Map<ResourceKey, Long>>();
        var requirements = new LinkedHashMap<ResourceKey, Long>();
        var layout = pattern.layout();
        for (int i = 0; i < layout.ingredients().size(); i++) {
            var ingredient = layout.ingredients().get(i);
            long total = ingredient.amount() * iterations;
            ingredients.put(i, Map.of(ingredient.inputs().getFirst(), total));
            requirements.merge(ingredient.inputs().getFirst(), total, Long::sum);
        }
        var output = layout.outputs().getFirst();
        return new TaskPlan(output.resource(), output.amount() * iterations, pattern,
                Map.of(pattern, new TaskPlan.PatternPlan(true, iterations, ingredients)),
                requirements.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList());
    }
}
