// Stand-in for Refined Storage's PatternProviderNetworkNode: pattern slots, an external sink id, and tasks that
// doWork steps while the node is active; insertAll hands pushed ingredients to the sink set on the node.
package com.refinedmods.refinedstorage.api.network.impl.node.patternprovider;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkId;
import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskState;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.PatternProvider;
import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

public class PatternProviderNetworkNode extends AbstractNetworkNode implements PatternProvider {
    private final long energyUsage;
    private final Pattern[] patterns;
    private final List<Task> tasks = new ArrayList<>();
    private ExternalPatternSinkId id;
    private Supplier<?> detailsProvider;
    private ExternalPatternSink sink;

    public PatternProviderNetworkNode(long energyUsage, int patternSlots) {
        this.energyUsage = energyUsage;
        this.patterns = new Pattern[patternSlots];
    }

    public ExternalPatternSinkId getId() {
        return id;
    }

    public void setId(ExternalPatternSinkId id) {
        this.id = id;
    }

    public void setDetailsProvider(Supplier<?> detailsProvider) {
        this.detailsProvider = detailsProvider;
    }

    public Object getDetails() {
        return detailsProvider == null ? null : detailsProvider.get();
    }

    public void setSink(ExternalPatternSink sink) {
        this.sink = sink;
    }

    public void tryUpdatePattern(int slot, Pattern pattern) {
        patterns[slot] = pattern;
    }

    @Override
    public Set<Pattern> getPatterns() {
        var set = new LinkedHashSet<Pattern>();
        for (Pattern pattern : patterns) {
            if (pattern != null) {
                set.add(pattern);
            }
        }
        return set;
    }

    @Override
    public void addTask(Task task) {
        tasks.add(Objects.requireNonNull(task));
    }

    public List<Task> getTasks() {
        return List.copyOf(tasks);
    }

    @Override
    public ExternalPatternSink.Result insertAll(Pattern pattern, Collection<ResourceAmount> resources, Action action) {
        return sink == null ? ExternalPatternSink.Result.REJECTED : sink.accept(pattern, resources, action);
    }

    @Override
    public long getEnergyUsage() {
        return energyUsage;
    }

    @Override
    public void doWork() {
        if (network == null || !active) {
            return;
        }
        var storage = network.getComponent(StorageNetworkComponent.class);
        var autocrafting = network.getComponent(AutocraftingNetworkComponent.class);
        for (Task task : List.copyOf(tasks)) {
            task.step(storage, pattern -> {
                PatternProvider provider = autocrafting.getProviderByPattern(pattern);
                return provider == null ? null : provider::insertAll;
            });
        }
        tasks.removeIf(task -> task.getState() == TaskState.COMPLETED);
    }
}
