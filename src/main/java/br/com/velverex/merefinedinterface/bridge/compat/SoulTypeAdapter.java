/*
 * Maps the Soulplied Energistics soul key to the RS soul resource and back, each side being one
 * shared instance read from a public static field. The constructor resolves both classes and
 * instances by name. After that, toRs and toAe only test the class of the incoming key and return
 * the stored counterpart, so any instance of the soul key class maps to the same RS value.
 * validate checks that the pair round-trips to equal values.
 */
package br.com.velverex.merefinedinterface.bridge.compat;

import appeng.api.stacks.AEKey;

import br.com.velverex.merefinedinterface.bridge.BridgeTypeAdapter;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Optional;

/**
 * Optional adapter for Soulplied Energistics' singleton soul key and RS soul resource.
 */
public final class SoulTypeAdapter implements BridgeTypeAdapter {

    private static final String AE_CLASS = "com.buuz135.soulplied_energistics.applied.SoulKey";
    private static final String RS_CLASS = "com.ultramega.refinedtypes.type.soul.SoulResource";
    /**
     * These two classes are used only for the isInstance checks in toRs and toAe.
     */
    private final Class<?> aeClass;
    private final Class<?> rsClass;
    private final AEKey aeSoul;
    private final ResourceKey rsSoul;

    public SoulTypeAdapter() {
        try {
            // Resolved by reflection so this class loads without the optional mods on the classpath.
            aeClass = Class.forName(AE_CLASS);
            rsClass = Class.forName(RS_CLASS);
            aeSoul = readStatic(AE_CLASS, "INSTANCE", AEKey.class);
            rsSoul = readStatic(RS_CLASS, "SOUL_RESOURCE", ResourceKey.class);
        } catch (final ReflectiveOperationException e) {
            // If either class or field cannot be resolved, construction fails here, so the adapter
            // never exists with some fields unset.
            throw new IllegalStateException("Could not resolve the optional soul resource types", e);
        }
    }

    @Override
    public Optional<? extends ResourceKey> toRs(final AEKey key) {
        return aeClass.isInstance(key) ? Optional.of(rsSoul) : Optional.empty();
    }

    @Override
    public Optional<AEKey> toAe(final ResourceKey key) {
        return rsClass.isInstance(key) ? Optional.of(aeSoul) : Optional.empty();
    }

    @Override
    public void validate() {
        final ResourceKey mapped = toRs(aeSoul).orElseThrow();
        // Both legs are checked: the RS value must equal the stored soul resource, and mapping it
        // back must give the stored AE2 key.
        if (!mapped.equals(rsSoul) || !toAe(mapped).orElseThrow().equals(aeSoul)) {
            throw new IllegalStateException("Soul key did not survive an AE2/RS round trip");
        }
    }

    private static <T> T readStatic(final String className, final String fieldName, final Class<T> type)
            throws ReflectiveOperationException {
        // getField only finds public fields, get(null) reads a static value, and type.cast throws
        // ClassCastException if the field holds another type.
        return type.cast(Class.forName(className).getField(fieldName).get(null));
    }
}
