/*
 * Exposes the item contents of the owner's AE inventory to Refined Storage as an IStorage of
 * ItemStack. refresh reads AE, keeps item keys with positive counts in an ordered snapshot, and
 * rebuilds the cached stack list only when that snapshot differs. getStacks and getStored answer
 * from those caches, while insert and extract call AE directly under the RS_WRITING_AE context.
 * Calls arriving while AE_READING_RS or AE_WRITING_RS is active are answered without touching AE.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import br.com.velverex.merefinedinterface.MeRefinedInterfaceBlockEntity;

import com.refinedmods.refinedstorage.api.storage.AccessType;
import com.refinedmods.refinedstorage.api.storage.IStorage;
import com.refinedmods.refinedstorage.api.util.Action;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** Refined Storage item adapter; it never mutates the stacks passed by RS. */
public final class AeItemStorage implements IStorage<ItemStack> {
    private final MeRefinedInterfaceBlockEntity owner;
    /**
     * Per-key item counts from the last refresh; source of getStored and the baseline for change
     * detection.
     */
    private final Map<AEKey, Long> snapshot = new LinkedHashMap<>();
    /**
     * Immutable list swapped as a whole on change, never edited in place.
     */
    private Collection<ItemStack> stacks = List.of();

    public AeItemStorage(MeRefinedInterfaceBlockEntity owner) {
        this.owner = owner;
    }

    /**
     * Returns true only if the item view changed. A null inventory or an active AE_READING_RS
     * leaves next empty, which clears a non-empty snapshot; e.g. {stone=64} becomes {} and true is
     * returned.
     */
    public boolean refresh() {
        Map<AEKey, Long> next = new LinkedHashMap<>();
        MEStorage storage = owner.getAeInventory();
        if (storage != null && !BridgeCallContext.contains(BridgeCallContext.Origin.AE_READING_RS)) {
            KeyCounter counter = BridgeCallContext.call(
                    BridgeCallContext.Origin.RS_READING_AE,
                    storage::getAvailableStacks);
            for (Object2LongMap.Entry<AEKey> entry : counter) {
                // Only item keys with counts above zero are kept.
                if (entry.getKey() instanceof AEItemKey && entry.getLongValue() > 0L) {
                    next.put(entry.getKey(), entry.getLongValue());
                }
            }
        }
        // Map equality ignores order, so a reshuffle alone is not a change.
        boolean changed = !snapshot.equals(next);
        if (changed) {
            snapshot.clear();
            snapshot.putAll(next);
            ArrayList<ItemStack> visible = new ArrayList<>(next.size());
            // Keys toItem cannot convert are missing from stacks but still add to getStored.
            next.forEach((key, amount) -> BridgeConversions.toItem(key, amount).ifPresent(visible::add));
            stacks = List.copyOf(visible);
        }
        return changed;
    }

    public Map<AEKey, Long> snapshot() {
        // Immutable copy, so callers cannot disturb refresh's baseline.
        return Map.copyOf(snapshot);
    }

    @Override
    public Collection<ItemStack> getStacks() {
        if (BridgeCallContext.contains(BridgeCallContext.Origin.AE_READING_RS)) {
            return List.of();
        }
        return stacks;
    }

    @Override
    @Nonnull
    public ItemStack insert(@Nonnull ItemStack stack, int size, Action action) {
        // Refusals return the full size as remainder so RS keeps everything.
        if (stack.m_41619_() || size <= 0 ||
                BridgeCallContext.contains(BridgeCallContext.Origin.AE_WRITING_RS)) {
            return remainder(stack, size);
        }
        AEItemKey key = AEItemKey.of(stack);
        MEStorage storage = owner.getAeInventory();
        if (key == null || storage == null) {
            return remainder(stack, size);
        }
        // SIMULATE maps to an AE dry run, anything else modulates.
        long inserted = BridgeCallContext.call(
                BridgeCallContext.Origin.RS_WRITING_AE,
                () -> storage.insert(key, size, toAeAction(action), owner.getAeActionSource()));
        // E.g. size 64 with AE accepting 40 gives a remainder of 24; full acceptance gives
        // f_41583_.
        return remainder(stack, size - BridgeConversions.clampToInt(inserted));
    }

    @Override
    @Nonnull
    public ItemStack extract(@Nonnull ItemStack stack, int size, int flags, Action action) {
        // Refusals return f_41583_; flags are not consulted.
        if (stack.m_41619_() || size <= 0 ||
                BridgeCallContext.contains(BridgeCallContext.Origin.AE_WRITING_RS)) {
            return ItemStack.f_41583_;
        }
        AEItemKey key = AEItemKey.of(stack);
        MEStorage storage = owner.getAeInventory();
        if (key == null || storage == null) {
            return ItemStack.f_41583_;
        }
        long extracted = BridgeCallContext.call(
                BridgeCallContext.Origin.RS_WRITING_AE,
                () -> storage.extract(key, size, toAeAction(action), owner.getAeActionSource()));
        // Built from the AE key, so the count is what AE actually gave.
        return key.toStack(BridgeConversions.clampToInt(extracted));
    }

    @Override
    public int getStored() {
        // Sums the cached snapshot, so it lags AE until the next refresh; the long total is
        // clamped to int.
        long total = snapshot.values().stream().mapToLong(Long::longValue).sum();
        return BridgeConversions.clampToInt(total);
    }

    @Override
    public int getPriority() {
        return -1000;
    }

    @Override
    public AccessType getAccessType() {
        return AccessType.INSERT_EXTRACT;
    }

    @Override
    public int getCacheDelta(int storedPreInsertion, int size, @Nullable ItemStack remainder) {
        // Remainder null or m_41619_ counts as nothing left; e.g. size 64 with a remainder of 24
        // gives 40.
        return size - (remainder == null || remainder.m_41619_() ? 0 : remainder.m_41613_());
    }

    private static Actionable toAeAction(Action action) {
        return action == Action.SIMULATE ? Actionable.SIMULATE : Actionable.MODULATE;
    }

    /**
     * Builds the result from prototype.m_41777_() with count applied through m_41764_, or returns
     * f_41583_ when count is zero or below.
     */
    private static ItemStack remainder(ItemStack prototype, int count) {
        if (count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack result = prototype.m_41777_();
        result.m_41764_(count);
        return result;
    }
}
