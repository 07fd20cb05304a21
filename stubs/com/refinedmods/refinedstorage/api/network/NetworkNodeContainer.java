// Stand-in for Refined Storage's NetworkNodeContainer: what holds a node on a network.
package com.refinedmods.refinedstorage.api.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

@FunctionalInterface
public interface NetworkNodeContainer {
    NetworkNode getNode();
}
