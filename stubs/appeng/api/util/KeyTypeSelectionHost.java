// Stand-in for AE2's KeyTypeSelectionHost: a machine (a terminal) with a key type selection.
package appeng.api.util;

public interface KeyTypeSelectionHost {
    KeyTypeSelection getKeyTypeSelection();
}
