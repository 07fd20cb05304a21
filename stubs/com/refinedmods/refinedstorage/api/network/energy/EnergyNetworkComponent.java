// Stand-in for Refined Storage's EnergyNetworkComponent: the energy the network has stored (set by the host).
package com.refinedmods.refinedstorage.api.network.energy;

public class EnergyNetworkComponent {
    private long stored;

    public long getStored() {
        return stored;
    }

    public void setStored(long stored) {
        this.stored = stored;
    }
}
