// Stand-in for Refined Storage's NeoForge API: the capability through which a block entity hands out its containers.
package com.refinedmods.refinedstorage.neoforge.api;

import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class RefinedStorageNeoForgeApi {
    public static final RefinedStorageNeoForgeApi INSTANCE = new RefinedStorageNeoForgeApi();

    private final BlockCapability<NetworkNodeContainerProvider, Direction> networkNodeContainerProviderCapability =
            BlockCapability.createSided(Identifier.fromNamespaceAndPath("refinedstorage", "network_node_container_provider"),
                    NetworkNodeContainerProvider.class);

    private RefinedStorageNeoForgeApi() {
    }

    public BlockCapability<NetworkNodeContainerProvider, Direction> getNetworkNodeContainerProviderCapability() {
        return networkNodeContainerProviderCapability;
    }
}
