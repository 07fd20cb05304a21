// Stand-in for Refined Storage's Network: its containers and its components (graph, storage, energy, autocrafting).
package com.refinedmods.refinedstorage.api.network;

public interface Network {
    <T> T getComponent(Class<T> componentType);

    void addContainer(NetworkNodeContainer container);

    void removeContainer(NetworkNodeContainer container);
}
