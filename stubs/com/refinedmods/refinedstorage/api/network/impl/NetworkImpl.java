// Stand-in for Refined Storage's NetworkImpl: a network of containers with graph, storage, energy and autocrafting
// components; a joining node gets the network set and its storage (if any) added to the root storage.
package com.refinedmods.refinedstorage.api.network.impl;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.NetworkNodeContainer;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.network.storage.StorageProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NetworkImpl implements Network {
    private final Set<NetworkNodeContainer> containers = new LinkedHashSet<>();
    private final GraphNetworkComponent graph = () -> Collections.unmodifiableSet(containers);
    private final StorageNetworkComponent storage = new StorageNetworkComponent();
    private final Map<Class<?>, Object> components = Map.of(
            GraphNetworkComponent.class, graph,
            StorageNetworkComponent.class, storage,
            EnergyNetworkComponent.class, new EnergyNetworkComponent(),
            AutocraftingNetworkComponent.class, new AutocraftingNetworkComponent(graph));

    @Override
    public <T> T getComponent(Class<T> componentType) {
        return componentType.cast(components.get(componentType));
    }

    @Override
    public void addContainer(NetworkNodeContainer container) {
        if (!containers.add(container)) {
            return;
        }
        container.getNode().setNetwork(this);
        if (container.getNode() instanceof StorageProvider provider) {
            storage.addSource(provider.getStorage());
        }
    }

    @Override
    public void removeContainer(NetworkNodeContainer container) {
        if (!containers.remove(container)) {
            return;
        }
        if (container.getNode() instanceof StorageProvider provider) {
            storage.removeSource(provider.getStorage());
        }
        container.getNode().setNetwork(null);
    }
}
