// Stand-in for Refined Storage's NetworkNodeContainerProvider: a block entity's containers, handed out through the
// container provider capability; the host joins them to a network, remove takes them off it.
package com.refinedmods.refinedstorage.common.api.support.network;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.Level;

public class NetworkNodeContainerProvider {
    private final Set<InWorldNetworkNodeContainer> containers = new LinkedHashSet<>();

    public void addContainer(InWorldNetworkNodeContainer container) {
        containers.add(container);
    }

    public Set<InWorldNetworkNodeContainer> getContainers() {
        return Collections.unmodifiableSet(containers);
    }

    /**
     * Runs onChanged once the containers are ready to be joined to a network.
     */
    public void initialize(Level level, Runnable onChanged) {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    public void remove(Level level) {
        for (var container : containers) {
            var network = container.getNode().getNetwork();
            if (network != null) {
                network.removeContainer(container);
            }
        }
    }
}
