/*
 * Maps the AppFlux FE flux key on the AE2 side to the RS energy resource and back, and returns
 * empty for any other key in either direction. validate checks that the FE key crosses to RS and
 * back to an equal key.
 */
package br.com.velverex.merefinedinterface.bridge.compat;

import appeng.api.stacks.AEKey;

import br.com.velverex.merefinedinterface.bridge.BridgeTypeAdapter;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.ultramega.refinedtypes.registry.Types;
import com.ultramega.refinedtypes.type.energy.EnergyResource;

import java.util.Optional;

/**
 * Optional adapter for AppFlux FE and the RS energy resource.
 */
public final class EnergyTypeAdapter implements BridgeTypeAdapter {

    @Override
    public Optional<? extends ResourceKey> toRs(final AEKey key) {
        // Only a flux key of the FE energy type matches, so other flux energy types return empty
        // here.
        return key instanceof FluxKey fluxKey && fluxKey.getEnergyType() == EnergyType.FE
                ? Optional.of(EnergyResource.ENERGY_RESOURCE)
                : Optional.empty();
    }

    @Override
    public Optional<AEKey> toAe(final ResourceKey key) {
        // The RS side must be an energy resource whose type equals the registered FE type.
        return key instanceof EnergyResource resource && resource.type().equals(Types.FE.get())
                ? Optional.of(FluxKey.of(EnergyType.FE))
                : Optional.empty();
    }

    @Override
    public void validate() {
        final FluxKey key = FluxKey.of(EnergyType.FE);
        // A missing mapping on either leg fails at orElseThrow with NoSuchElementException, before
        // the equality check below is reached.
        if (!key.equals(toAe(toRs(key).orElseThrow()).orElseThrow())) {
            throw new IllegalStateException("FE key did not survive an AE2/RS round trip");
        }
    }
}
