// Stand-in for Refined Storage's AbstractNetworkNode: keeps the node's network and active flag.
package com.refinedmods.refinedstorage.api.network.impl.node;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

public abstract class AbstractNetworkNode implements NetworkNode {
    protected Network network;
    protected boolean active;

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public void setNetwork(Network network) {
        this.network = network;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public long getEnergyUsage() {
        return 0;
    }

    @Override
    public void doWork() {
    }
}
