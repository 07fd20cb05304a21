// Stand-in for Refined Storage's TaskImpl: takes the initial requirements out of network storage, pushes one
// iteration per pattern and step to a provider of the pattern, claims outputs of non-root patterns as they are
// inserted, and completes once every iteration was accepted and the root outputs came into network storage.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.api.storage.root.RootStorageListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class TaskImpl implements Task, RootStorageListener {
    private final TaskPlan plan;
    private final Actor actor;
    private final Map<ResourceKey, Long> toExtract = new LinkedHashMap<>();
    private final Map<ResourceKey, Long> internal = new LinkedHashMap<>();
    private final Map<ResourceKey, Long> intermediates = new HashMap<>();
    private final Map<ResourceKey, Long> outputs = new HashMap<>();
    private final Map<Pattern, Long> pushed = new HashMap<>();
    private TaskState state = TaskState.READY;
    private RootStorage storage;

    public TaskImpl(TaskPlan plan, Actor actor, boolean notify) {
        this.plan = plan;
        this.actor = actor;
        plan.initialRequirements().forEach(amount -> toExtract.merge(amount.resource(), amount.amount(), Long::sum));
        plan.patterns().forEach((pattern, patternPlan) -> pattern.layout().outputs().forEach(output ->
                (patternPlan.root() ? outputs : intermediates)
                        .merge(output.resource(), output.amount() * patternPlan.iterations(), Long::sum)));
    }

    @Override
    public TaskState getState() {
        return state;
    }

    @Override
    public void step(RootStorage rootStorage, Function<Pattern, ExternalPatternSink> sinks) {
        if (state == TaskState.READY) {
            state = TaskState.EXTRACTING_INITIAL_RESOURCES;
        }
        if (state == TaskState.EXTRACTING_INITIAL_RESOURCES) {
            toExtract.replaceAll((resource, amount) -> {
                long taken = rootStorage.extract(resource, amount, Action.EXECUTE, actor);
                add(internal, resource, taken);
                return amount - taken;
            });
            toExtract.values().removeIf(amount -> amount <= 0);
            if (!toExtract.isEmpty()) {
                return;
            }
            state = TaskState.RUNNING;
            storage = rootStorage;
            storage.addListener(this);
        }
        if (state != TaskState.RUNNING) {
            return;
        }
        // Internal patterns too are pushed to a sink here, whereas Refined Storage crafts internal
        // patterns inside the task without a machine.
        plan.patterns().forEach((pattern, patternPlan) -> {
            if (pushed.getOrDefault(pattern, 0L) >= patternPlan.iterations()) {
                return;
            }
            var resources = nextIteration(pattern, patternPlan);
            var sink = sinks.apply(pattern);
            if (resources != null && sink != null
                    && sink.accept(pattern, resources, Action.EXECUTE) == ExternalPatternSink.Result.ACCEPTED) {
                resources.forEach(amount -> add(internal, amount.resource(), -amount.amount()));
                pushed.merge(pattern, 1L, Long::sum);
            }
        });
        tryComplete();
    }

    /**
     * One iteration's ingredients from the internal storage, or null when they are not all there yet.
     */
    private List<ResourceAmount> nextIteration(Pattern pattern, TaskPlan.PatternPlan patternPlan) {
        var taken = new LinkedHashMap<ResourceKey, Long>();
        var ingredients = pattern.layout().ingredients();
        for (int i = 0; i < ingredients.size(); i++) {
            long needed = ingredients.get(i).amount();
            var planned = patternPlan.ingredients().getOrDefault(i, Map.of()).keySet();
            Collection<ResourceKey> inputs = planned.isEmpty() ? ingredients.get(i).inputs() : planned;
            for (ResourceKey input : inputs) {
                long use = Math.min(needed, internal.getOrDefault(input, 0L) - taken.getOrDefault(input, 0L));
                if (use > 0) {
                    taken.merge(input, use, Long::sum);
                    needed -= use;
                }
            }
            if (needed > 0) {
                return null;
            }
        }
        return taken.entrySet().stream().map(entry -> new ResourceAmount(entry.getKey(), entry.getValue())).toList();
    }

    private void tryComplete() {
        if (state != TaskState.RUNNING || !outputs.isEmpty() || plan.patterns().entrySet().stream()
                .anyMatch(entry -> pushed.getOrDefault(entry.getKey(), 0L) < entry.getValue().iterations())) {
            return;
        }
        state = TaskState.COMPLETED;
        storage.removeListener(this);
        // Whatever is left over goes back into network storage.
        internal.forEach((resource, amount) -> storage.insert(resource, amount, Action.EXECUTE, actor));
        internal.clear();
    }

    @Override
    public long beforeInsert(ResourceKey resource, long amount) {
        long claimed = Math.min(amount, intermediates.getOrDefault(resource, 0L));
        if (claimed > 0) {
            add(intermediates, resource, -claimed);
            add(internal, resource, claimed);
        }
        return claimed;
    }

    @Override
    public long afterInsert(ResourceKey resource, long amount) {
        long arrived = Math.min(amount, outputs.getOrDefault(resource, 0L));
        if (arrived > 0) {
            add(outputs, resource, -arrived);
            tryComplete();
        }
        return 0;
    }

    @Override
    public void changed(MutableResourceList.OperationResult change) {
    }

    private static void add(Map<ResourceKey, Long> amounts, ResourceKey resource, long change) {
        if (amounts.merge(resource, change, Long::sum) <= 0) {
            amounts.remove(resource);
        }
    }
}
