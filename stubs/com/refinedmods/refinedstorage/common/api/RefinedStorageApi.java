// Stand-in for Refined Storage's RefinedStorageApi: the resource type and grid resource type registries, the grid
// entry mapper, and the network node containers of block entities.
package com.refinedmods.refinedstorage.common.api;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.api.resource.repository.ResourceRepositoryMapper;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResource;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResourceType;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.common.api.support.registry.PlatformRegistry;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;
import com.refinedmods.refinedstorage.common.support.resource.ResourceTypes;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RefinedStorageApi {
    public static final RefinedStorageApi INSTANCE = new RefinedStorageApi();

    private final PlatformRegistry<ResourceType> resourceTypeRegistry = new PlatformRegistry<>();
    private final PlatformRegistry<GridResourceType> gridResourceTypeRegistry = new PlatformRegistry<>();

    private RefinedStorageApi() {
        resourceTypeRegistry.register(Identifier.fromNamespaceAndPath("refinedstorage", "item"), ResourceTypes.ITEM);
        resourceTypeRegistry.register(Identifier.fromNamespaceAndPath("refinedstorage", "fluid"), ResourceTypes.FLUID);
    }

    public PlatformRegistry<ResourceType> getResourceTypeRegistry() {
        return resourceTypeRegistry;
    }

    public PlatformRegistry<GridResourceType> getGridResourceTypeRegistry() {
        return gridResourceTypeRegistry;
    }

    /**
     * Makes a grid entry through the first registered grid resource type for the resource's class; null if none.
     */
    public ResourceRepositoryMapper<GridResource> getGridResourceRepositoryMapper() {
        return resource -> gridResourceTypeRegistry.getAll().stream()
                .filter(type -> type.getResourceType().isInstance(resource))
                .findFirst()
                .map(type -> type.apply(resource))
                .orElse(null);
    }

    public NetworkNodeContainerProvider createNetworkNodeContainerProvider() {
        return new NetworkNodeContainerProvider();
    }

    public InWorldNetworkNodeContainer.Builder createNetworkNodeContainer(BlockEntity blockEntity, NetworkNode node) {
        return new InWorldNetworkNodeContainer.Builder(blockEntity, node);
    }

    public boolean isEnergyRequired() {
        return true;
    }
}
