// Stand-in for Refined Storage's NetworkNode: a node on a network, active or not.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.Network;

public interface NetworkNode {
    Network getNetwork();

    void setNetwork(Network network);

    boolean isActive();

    void setActive(boolean active);

    long getEnergyUsage();

    void doWork();
}
