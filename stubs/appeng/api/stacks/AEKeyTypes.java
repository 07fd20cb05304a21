// Stand-in for AE2's AEKeyTypes: the registry of key types by id; items and fluids are always there.
package appeng.api.stacks;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AEKeyTypes {
    private static final Map<Identifier, AEKeyType> TYPES = new LinkedHashMap<>();

    static {
        register(AEItemKey.TYPE);
        register(AEFluidKey.TYPE);
    }

    private AEKeyTypes() {
    }

    /** Like a registry, refuses a second type under an id already taken. */
    public static synchronized void register(AEKeyType type) {
        if (TYPES.putIfAbsent(type.getId(), type) != null) {
            throw new IllegalStateException("Key type " + type.getId() + " is already registered");
        }
    }

    public static synchronized AEKeyType get(Identifier id) {
        return TYPES.get(id);
    }

    public static synchronized Collection<AEKeyType> getAll() {
        return List.copyOf(TYPES.values());
    }
}
