// Stand-in for an AE2 storage cell: an in-memory MEStorage without a size limit.
package appeng.me.standin;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import net.minecraft.network.chat.Component;

public final class MemoryStorage implements MEStorage {
    private final KeyCounter contents = new KeyCounter();

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (mode == Actionable.MODULATE) {
            contents.add(what, amount);
        }
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = Math.min(amount, contents.get(what));
        if (mode == Actionable.MODULATE && extracted > 0) {
            contents.remove(what, extracted);
        }
        return extracted;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        out.addAll(contents);
    }

    @Override
    public Component getDescription() {
        return Component.literal("Memory storage");
    }
}
