// Stand-in for FML's ModList: which mod ids the host loaded.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

/**
 * Knows no mods until setLoaded is called, unlike FML's list filled by loading.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void setLoaded(Collection<String> modIds) {
        loaded = Set.copyOf(modIds);
    }
}
