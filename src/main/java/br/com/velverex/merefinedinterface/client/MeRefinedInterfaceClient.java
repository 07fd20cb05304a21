/*
 * Hooks generic AE keys into AE2's client rendering by registering a single GenericAeKeyRenderer
 * for GenericAeKeyType, which takes effect only once initialize runs.
 */
package br.com.velverex.merefinedinterface.client;

import appeng.client.api.AEKeyRendering;

import br.com.velverex.merefinedinterface.bridge.generic.GenericAeKey;
import br.com.velverex.merefinedinterface.bridge.generic.GenericAeKeyType;

public final class MeRefinedInterfaceClient {
    private MeRefinedInterfaceClient() {
    }

    public static void initialize() {
        AEKeyRendering.register(GenericAeKeyType.INSTANCE, GenericAeKey.class, new GenericAeKeyRenderer());
    }
}
