/*
 * Lets RS push crafting results into an RsCraftingReturn: insert turns the stack into an AE key,
 * calls capture with the simulate flag, and hands back the unaccepted part. The items and fluids
 * factories supply the key conversion, resize function and empty value for each stack type.
 * Extraction and listing always come back empty and the stored count is zero, so insertion is the
 * only effect.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.refinedmods.refinedstorage.api.storage.AccessType;
import com.refinedmods.refinedstorage.api.storage.IStorage;
import com.refinedmods.refinedstorage.api.util.Action;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

/** RS-shaped insert-only view of {@link RsCraftingReturn}; it never reports stored stacks. */
public final class RsCraftingReturnStorage<T> implements IStorage<T> {
    private final RsCraftingReturn results;
    /**
     * Turns an RS stack into the AE key that capture looks up.
     */
    private final Function<T, AEKey> key;
    /**
     * Builds the remainder: a resized copy, or the empty value for sizes at or below zero.
     */
    private final BiFunction<T, Integer, T> resize;
    private final T empty;

    private RsCraftingReturnStorage(
            RsCraftingReturn results,
            Function<T, AEKey> key,
            BiFunction<T, Integer, T> resize,
            T empty) {
        this.results = results;
        this.key = key;
        this.resize = resize;
        this.empty = empty;
    }

    public static RsCraftingReturnStorage<ItemStack> items(RsCraftingReturn results) {
        return new RsCraftingReturnStorage<>(results, AEItemKey::of, (stack, size) -> {
            if (size <= 0) {
                return ItemStack.f_41583_;
            }
            ItemStack copy = stack.m_41777_();
            copy.m_41764_(size);
            return copy;
        }, ItemStack.f_41583_);
    }

    public static RsCraftingReturnStorage<FluidStack> fluids(RsCraftingReturn results) {
        return new RsCraftingReturnStorage<>(results, AEFluidKey::of, (stack, size) -> {
            if (size <= 0) {
                return FluidStack.EMPTY;
            }
            FluidStack copy = stack.copy();
            copy.setAmount(size);
            return copy;
        }, FluidStack.EMPTY);
    }

    @Override
    public T insert(T stack, int size, Action action) {
        // capture accepts at most size, so the int cast cannot overflow; a null key accepts 0.
        // E.g. size 10 with 6 expected returns a stack of 4.
        int accepted = (int) results.capture(key.apply(stack), size, action == Action.SIMULATE);
        return resize.apply(stack, size - accepted);
    }

    @Override
    public T extract(T stack, int size, int flags, Action action) {
        return empty;
    }

    @Override
    public Collection<T> getStacks() {
        return List.of();
    }

    @Override
    public int getStored() {
        return 0;
    }

    @Override
    public int getPriority() {
        // The largest int value, so no other storage can have a higher priority number.
        return Integer.MAX_VALUE;
    }

    @Override
    public AccessType getAccessType() {
        return AccessType.INSERT;
    }

    @Override
    public int getCacheDelta(int storedPreInsertion, int size, T remainder) {
        // Zero because accepted results are held in RsCraftingReturn, not in any count this
        // storage reports.
        return 0;
    }
}
