package br.com.velverex.merefinedinterface.bridge;

import appeng.api.stacks.AEKey;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Optional;

/**
 * Optional type bridge between an AE2 add-on and a Refined Storage add-on, loaded only when both
 * mods are present.
 */
public interface BridgeTypeAdapter {

    Optional<? extends ResourceKey> toRs(AEKey key);

    Optional<AEKey> toAe(ResourceKey key);

    /**
     * Runs once before the adapter is registered; throwing here keeps the adapter out of the list.
     */
    void validate();
}
