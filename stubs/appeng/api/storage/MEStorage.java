// Stand-in for AE2's MEStorage: something keys can be inserted into, extracted from and listed.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.minecraft.network.chat.Component;

public interface MEStorage {
    /** Returns the amount taken. */
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    /** Returns the amount given. */
    long extract(AEKey what, long amount, Actionable mode, IActionSource source);

    void getAvailableStacks(KeyCounter out);

    default KeyCounter getAvailableStacks() {
        var out = new KeyCounter();
        getAvailableStacks(out);
        return out;
    }

    Component getDescription();
}
