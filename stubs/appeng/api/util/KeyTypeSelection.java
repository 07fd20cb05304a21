// Stand-in for AE2's KeyTypeSelection: one on/off flag per registered key type, on by default.
package appeng.api.util;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyTypeSelection {
    private final Map<AEKeyType, Boolean> enabled = new LinkedHashMap<>();

    /** Every registered key type; types registered since last time start on. */
    public Map<AEKeyType, Boolean> enabled() {
        AEKeyTypes.getAll().forEach(type -> enabled.putIfAbsent(type, true));
        return Collections.unmodifiableMap(enabled);
    }

    public void setEnabled(AEKeyType type, boolean on) {
        enabled.put(type, on);
    }
}
