// Stand-in for Refined Storage's GraphNetworkComponent: the containers on a network.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.NetworkNodeContainer;

import java.util.Set;

@FunctionalInterface
public interface GraphNetworkComponent {
    Set<NetworkNodeContainer> getContainers();
}
