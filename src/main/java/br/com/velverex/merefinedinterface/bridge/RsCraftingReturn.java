/*
 * expect adds an order's outputs to the expected totals, and capture, reached as RS inserts
 * results, moves up to the expected amount of a key into the buffer. deliver later pushes buffered
 * amounts into the ME inventory under the RS_WRITING_AE context. expect, a real capture and each
 * successful deliver step run the changed callback, and save and load round-trip both maps as
 * lists of GenericStack tags.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Tracks outputs expected back from RS for AE2 crafting orders and buffers the captured
 * amounts until they can be inserted into the ME inventory.
 */
public final class RsCraftingReturn {
    /**
     * Amounts still awaited per key; capture consumes them, and subtract removes a key once it
     * reaches zero.
     */
    private final Map<AEKey, Long> expected = new LinkedHashMap<>();
    /**
     * Amounts received from RS but not yet accepted by the ME inventory.
     */
    private final Map<AEKey, Long> buffered = new LinkedHashMap<>();
    private final Runnable changed;

    public RsCraftingReturn(Runnable changed) {
        this.changed = changed;
    }

    /**
     * Zero and negative amounts are skipped; repeated keys sum with Math.addExact, which throws
     * ArithmeticException on long overflow. E.g. two orders of 4 planks leave planks=8.
     */
    public void expect(GenericStack[] outputs) {
        for (GenericStack output : outputs) {
            if (output.amount() > 0L) {
                expected.merge(output.what(), output.amount(), Math::addExact);
            }
        }
        changed.run();
    }

    /** Accepts at most the amount still expected for the key. */
    public long capture(AEKey key, long amount, boolean simulate) {
        if (key == null || amount <= 0L ||
                BridgeCallContext.contains(BridgeCallContext.Origin.AE_WRITING_RS)) {
            return 0L;
        }
        // E.g. with planks=8 expected, a capture of 10 accepts 8; an unexpected key accepts 0. A
        // simulated capture returns the same number without changing either map.
        long accepted = Math.min(amount, expected.getOrDefault(key, 0L));
        if (!simulate && accepted > 0L) {
            subtract(expected, key, accepted);
            buffered.merge(key, accepted, Math::addExact);
            changed.run();
        }
        return accepted;
    }

    /** Inserts buffered amounts into the ME inventory; whatever it rejects stays buffered. */
    public void deliver(MEStorage inventory, IActionSource source) {
        if (inventory == null) {
            return;
        }
        // Iterates a copy because subtract removes entries from buffered inside the loop.
        for (Map.Entry<AEKey, Long> entry : Map.copyOf(buffered).entrySet()) {
            long inserted = BridgeCallContext.call(
                    BridgeCallContext.Origin.RS_WRITING_AE,
                    () -> inventory.insert(entry.getKey(), entry.getValue(), Actionable.MODULATE, source));
            // A partial insert reduces the buffer; e.g. 8 buffered with 5 accepted leaves 3 for
            // the next deliver.
            if (inserted > 0L) {
                subtract(buffered, entry.getKey(), inserted);
                changed.run();
            }
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Expected", writeAmounts(expected));
        tag.m_128365_("Buffered", writeAmounts(buffered));
        return tag;
    }

    /**
     * readAmounts clears each map first, so load replaces the contents rather than adding to them.
     */
    public void load(CompoundTag tag) {
        // 10 is the compound tag type id
        readAmounts(tag.m_128437_("Expected", 10), expected);
        readAmounts(tag.m_128437_("Buffered", 10), buffered);
    }

    public static ListTag writeAmounts(Map<AEKey, Long> amounts) {
        ListTag list = new ListTag();
        amounts.forEach((key, amount) -> list.add(
                GenericStack.writeTag(new GenericStack(key, amount))));
        return list;
    }

    public static void readAmounts(ListTag list, Map<AEKey, Long> amounts) {
        amounts.clear();
        for (int i = 0; i < list.size(); i++) {
            // Unreadable entries and non-positive amounts are skipped; duplicate keys are summed.
            GenericStack stack = GenericStack.readTag(list.m_128728_(i));
            if (stack != null && stack.amount() > 0L) {
                amounts.merge(stack.what(), stack.amount(), Math::addExact);
            }
        }
    }

    /**
     * Removing keys at zero or below keeps both maps free of non-positive amounts.
     */
    private static void subtract(Map<AEKey, Long> amounts, AEKey key, long amount) {
        long remaining = amounts.getOrDefault(key, 0L) - amount;
        if (remaining <= 0L) {
            amounts.remove(key);
        } else {
            amounts.put(key, remaining);
        }
    }
}
