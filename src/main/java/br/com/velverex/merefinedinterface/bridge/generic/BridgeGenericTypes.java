/*
 * Registers this mod's generic types with each storage API at most once. The flags are read and
 * set under the class lock, so repeated or concurrent calls do no extra registration, and
 * registerAe and registerRs work independently of each other.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import appeng.api.stacks.AEKeyTypes;

import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;

import net.minecraft.resources.Identifier;

/**
 * Registers the generic AE2 key type and the generic RS resource types for this mod, once each.
 */
public final class BridgeGenericTypes {

    /**
     * This one identifier keys both the RS resource type registry and the grid resource type
     * registry.
     */
    private static final Identifier RS_TYPE_ID = Identifier.fromNamespaceAndPath("me_refined_interface", "ae_generic");
    private static boolean aeRegistered;
    private static boolean rsRegistered;

    private BridgeGenericTypes() {
    }

    public static synchronized void registerAe() {
        if (!aeRegistered) {
            AEKeyTypes.register(GenericAeKeyType.INSTANCE);
            // The flag is set only after register returns, so a registration that throws leaves it
            // false and a later call tries again.
            aeRegistered = true;
        }
    }

    public static synchronized void registerRs() {
        if (!rsRegistered) {
            RefinedStorageApi.INSTANCE.getResourceTypeRegistry().register(RS_TYPE_ID, GenericRsResourceType.INSTANCE);
            RefinedStorageApi.INSTANCE.getGridResourceTypeRegistry().register(RS_TYPE_ID, GenericRsGridResourceType.INSTANCE);
            rsRegistered = true;
        }
    }
}
