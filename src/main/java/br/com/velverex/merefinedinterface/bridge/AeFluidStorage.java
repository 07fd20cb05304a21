/*
 * Exposes the fluid contents of the owner's AE inventory to Refined Storage as an IStorage of
 * FluidStack. refresh pulls the AE counts and keeps only fluid keys with positive amounts in an
 * ordered snapshot. It rebuilds the cached stack list only when that snapshot changes, and
 * getStacks and getStored read those caches rather than AE. insert and extract go to the AE
 * inventory on every call, wrapped in the RS_WRITING_AE context, and answer in RS terms. Each path
 * that reaches AE is skipped while the matching AE-side origin is active in BridgeCallContext.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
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

import net.minecraftforge.fluids.FluidStack;

/** Refined Storage fluid adapter for the currently known AE2 fluid keys. */
public final class AeFluidStorage implements IStorage<FluidStack> {
    private final MeRefinedInterfaceBlockEntity owner;
    /**
     * Last seen AE fluid amounts by key, in AE iteration order; getStored sums it and refresh
     * compares against it to detect changes.
     */
    private final Map<AEKey, Long> snapshot = new LinkedHashMap<>();
    /**
     * Always an immutable list built from snapshot; it is replaced whole on change, so a reference
     * handed out earlier keeps its old contents.
     */
    private Collection<FluidStack> stacks = List.of();

    public AeFluidStorage(MeRefinedInterfaceBlockEntity owner) {
        this.owner = owner;
    }

    /**
     * Returns true only when the filtered AE view differs from the last snapshot. If storage is
     * null or AE_READING_RS is active, next stays empty, so a non-empty snapshot is cleared and
     * true is returned; e.g. snapshot {water=1000} becomes {} and getStored drops to 0.
     */
    public boolean refresh() {
        Map<AEKey, Long> next = new LinkedHashMap<>();
        MEStorage storage = owner.getAeInventory();
        if (storage != null && !BridgeCallContext.contains(BridgeCallContext.Origin.AE_READING_RS)) {
            KeyCounter counter = BridgeCallContext.call(
                    BridgeCallContext.Origin.RS_READING_AE,
                    storage::getAvailableStacks);
            for (Object2LongMap.Entry<AEKey> entry : counter) {
                // Keys of other types and zero or negative counts are dropped, so the snapshot
                // holds only positive fluid amounts.
                if (entry.getKey() instanceof AEFluidKey && entry.getLongValue() > 0L) {
                    next.put(entry.getKey(), entry.getLongValue());
                }
            }
        }
        // Map equality ignores entry order, so AE listing the same amounts in another order does
        // not count as a change.
        boolean changed = !snapshot.equals(next);
        if (changed) {
            snapshot.clear();
            snapshot.putAll(next);
            ArrayList<FluidStack> visible = new ArrayList<>(next.size());
            // Keys that toFluid cannot convert are left out of stacks but still count in snapshot
            // and in getStored.
            next.forEach((key, amount) -> BridgeConversions.toFluid(key, amount).ifPresent(visible::add));
            stacks = List.copyOf(visible);
        }
        return changed;
    }

    public Map<AEKey, Long> snapshot() {
        // An immutable copy, so callers cannot alter the state refresh compares against.
        return Map.copyOf(snapshot);
    }

    @Override
    public Collection<FluidStack> getStacks() {
        if (BridgeCallContext.contains(BridgeCallContext.Origin.AE_READING_RS)) {
            return List.of();
        }
        return stacks;
    }

    @Override
    @Nonnull
    public FluidStack insert(@Nonnull FluidStack stack, int size, Action action) {
        // Refused requests hand the whole size back to RS through remainder.
        if (stack.isEmpty() || size <= 0 ||
                BridgeCallContext.contains(BridgeCallContext.Origin.AE_WRITING_RS)) {
            return remainder(stack, size);
        }
        AEFluidKey key = AEFluidKey.of(stack);
        MEStorage storage = owner.getAeInventory();
        if (key == null || storage == null) {
            return remainder(stack, size);
        }
        // SIMULATE becomes an AE dry run; any other action modulates.
        long inserted = BridgeCallContext.call(
                BridgeCallContext.Origin.RS_WRITING_AE,
                () -> storage.insert(key, size, toAeAction(action), owner.getAeActionSource()));
        // Returns the part RS keeps: size 1000 with AE accepting 600 gives a copy of stack at 400,
        // and full acceptance gives FluidStack.EMPTY.
        return remainder(stack, size - BridgeConversions.clampToInt(inserted));
    }

    @Override
    @Nonnull
    public FluidStack extract(@Nonnull FluidStack stack, int size, int flags, Action action) {
        // Refused or impossible extractions report FluidStack.EMPTY; flags are not consulted.
        if (stack.isEmpty() || size <= 0 ||
                BridgeCallContext.contains(BridgeCallContext.Origin.AE_WRITING_RS)) {
            return FluidStack.EMPTY;
        }
        AEFluidKey key = AEFluidKey.of(stack);
        MEStorage storage = owner.getAeInventory();
        if (key == null || storage == null) {
            return FluidStack.EMPTY;
        }
        long extracted = BridgeCallContext.call(
                BridgeCallContext.Origin.RS_WRITING_AE,
                () -> storage.extract(key, size, toAeAction(action), owner.getAeActionSource()));
        // The result is built from the AE key, so its amount is what AE reported, not what RS
        // asked for.
        return key.toStack(BridgeConversions.clampToInt(extracted));
    }

    @Override
    public int getStored() {
        // Reads the cached snapshot, so it lags AE until the next refresh; the long sum is clamped
        // to int.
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
    public int getCacheDelta(int storedPreInsertion, int size, @Nullable FluidStack remainder) {
        // Counts what was accepted; a null or empty remainder means all of size. E.g. size 1000
        // with remainder 400 gives 600.
        return size - (remainder == null || remainder.isEmpty() ? 0 : remainder.getAmount());
    }

    private static Actionable toAeAction(Action action) {
        return action == Action.SIMULATE ? Actionable.SIMULATE : Actionable.MODULATE;
    }

    /**
     * Copies prototype with a new amount so the caller's stack keeps its own; zero or below gives
     * FluidStack.EMPTY.
     */
    private static FluidStack remainder(FluidStack prototype, int amount) {
        if (amount <= 0) {
            return FluidStack.EMPTY;
        }
        FluidStack result = prototype.copy();
        result.setAmount(amount);
        return result;
    }
}
