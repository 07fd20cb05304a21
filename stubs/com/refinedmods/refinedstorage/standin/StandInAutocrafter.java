// Stand-in for a Refined Storage autocrafter: a pattern provider with the given patterns whose machine takes the
// pushed ingredients and, on the next doWork, puts the pattern's outputs and byproducts into network storage.
// It is active while it is on a network that stores at least its energy usage.
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSinkId;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.impl.node.patternprovider.PatternProviderNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class StandInAutocrafter extends PatternProviderNetworkNode {
    private static final Actor ACTOR = () -> "Autocrafter";
    private final Map<ResourceKey, Long> producing = new LinkedHashMap<>();

    public StandInAutocrafter(Pattern... patterns) {
        super(1, patterns.length);
        for (int slot = 0; slot < patterns.length; slot++) {
            tryUpdatePattern(slot, patterns[slot]);
        }
        setId(ExternalPatternSinkId.create());
        setSink((pattern, resources, action) -> {
            if (action == Action.EXECUTE) {
                Stream.concat(pattern.layout().outputs().stream(), pattern.layout().byproducts().stream())
                        .forEach(output -> producing.merge(output.resource(), output.amount(), Long::sum));
            }
            return ExternalPatternSink.Result.ACCEPTED;
        });
    }

    @Override
    public void doWork() {
        setActive(network != null
                && network.getComponent(EnergyNetworkComponent.class).getStored() >= getEnergyUsage());
        if (network == null) {
            return;
        }
        var storage = network.getComponent(StorageNetworkComponent.class);
        var finished = new LinkedHashMap<>(producing);
        producing.clear();
        finished.forEach((resource, amount) -> {
            long left = amount - storage.insert(resource, amount, Action.EXECUTE, ACTOR);
            if (left > 0) {
                producing.merge(resource, left, Long::sum);
            }
        });
        super.doWork();
    }
}
