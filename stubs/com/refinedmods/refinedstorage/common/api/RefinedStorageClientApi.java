// Stand-in for Refined Storage's RefinedStorageClientApi: one resource rendering per resource class.
package com.refinedmods.refinedstorage.common.api;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceRendering;

import java.util.HashMap;
import java.util.Map;

public final class RefinedStorageClientApi {
    public static final RefinedStorageClientApi INSTANCE = new RefinedStorageClientApi();

    private final Map<Class<? extends ResourceKey>, ResourceRendering> renderings = new HashMap<>();

    private RefinedStorageClientApi() {
    }

    public void registerResourceRendering(Class<? extends ResourceKey> resourceClass, ResourceRendering rendering) {
        renderings.put(resourceClass, rendering);
    }

    public ResourceRendering getResourceRendering(Class<? extends ResourceKey> resourceClass) {
        return renderings.get(resourceClass);
    }
}
