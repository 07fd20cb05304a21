// Stand-in for Refined Types' EnergyResource: the resource of an energy type.
package com.ultramega.refinedtypes.type.energy;

import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;
import com.ultramega.refinedtypes.registry.Types;

public record EnergyResource(ResourceType type) implements PlatformResourceKey {
    public static final EnergyResource ENERGY_RESOURCE = new EnergyResource(Types.FE.get());

    @Override
    public ResourceType getResourceType() {
        return type;
    }
}
