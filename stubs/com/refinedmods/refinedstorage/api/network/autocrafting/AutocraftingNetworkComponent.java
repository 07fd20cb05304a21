// Stand-in for Refined Storage's AutocraftingNetworkComponent: the patterns of the active pattern providers on the network.
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.network.NetworkNodeContainer;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

public class AutocraftingNetworkComponent {
    private final GraphNetworkComponent graph;

    public AutocraftingNetworkComponent(GraphNetworkComponent graph) {
        this.graph = graph;
    }

    public Set<Pattern> getPatterns() {
        var patterns = new LinkedHashSet<Pattern>();
        providers().forEach(provider -> patterns.addAll(provider.getPatterns()));
        return patterns;
    }

    public PatternProvider getProviderByPattern(Pattern pattern) {
        return providers().filter(provider -> provider.getPatterns().contains(pattern)).findFirst().orElse(null);
    }

    private Stream<PatternProvider> providers() {
        return graph.getContainers().stream()
                .map(NetworkNodeContainer::getNode)
                .filter(node -> node.isActive() && node instanceof PatternProvider)
                .map(PatternProvider.class::cast);
    }
}
