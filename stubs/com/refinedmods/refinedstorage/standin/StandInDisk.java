// Stand-in for a Refined Storage disk drive: a node whose in-memory storage joins the network's storage
// (priority 0 both ways).
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageProvider;

public class StandInDisk extends AbstractNetworkNode implements StorageProvider {
    private final InMemoryStorage storage = new InMemoryStorage();

    @Override
    public InMemoryStorage getStorage() {
        return storage;
    }
}
