/*
 * Wraps one AE2 IPatternDetails so Refined Storage can treat it as a processing pattern. The
 * constructor flattens the AE inputs and outputs once into separate item and fluid lists, scaling
 * each input by its multiplier and clamping amounts to int. It throws IllegalArgumentException
 * when no output is an item or a fluid. A marker stack of the mod's item carries the definition
 * string under "ae_pattern", and that string alone decides equals and hashCode. requiredTotals
 * gives the AE-side amounts the first alternative of each input needs.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import br.com.velverex.merefinedinterface.MeRefinedInterfaceMod;

import com.refinedmods.refinedstorage.api.autocrafting.ICraftingPattern;
import com.refinedmods.refinedstorage.api.autocrafting.ICraftingPatternContainer;
import com.refinedmods.refinedstorage.apiimpl.autocrafting.task.v6.CraftingTaskFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.fluids.FluidStack;

/** Adapts one AE2 pattern to RS's crafting pattern interface as a processing pattern. */
public final class AePatternForRs implements ICraftingPattern {
    /**
     * Every instance reports RS's v6 crafting task factory id.
     */
    private static final ResourceLocation CRAFTING_TASK_FACTORY = CraftingTaskFactory.ID;

    private final ICraftingPatternContainer container;
    private final IPatternDetails details;
    /**
     * String form of the definition tag; equality rests only on this, whatever the container.
     */
    private final String signature;
    /**
     * Stack handed out by getStack, tagged with the signature so patterns with different
     * definitions give differently tagged stacks.
     */
    private final ItemStack marker;
    /**
     * One entry per AE input that has at least one item alternative, so positions need not match
     * AE input indexes.
     */
    private final List<NonNullList<ItemStack>> itemInputs;
    private final List<NonNullList<FluidStack>> fluidInputs;
    private final NonNullList<ItemStack> itemOutputs;
    private final NonNullList<FluidStack> fluidOutputs;

    public AePatternForRs(ICraftingPatternContainer container, IPatternDetails details) {
        this.container = container;
        this.details = details;
        this.signature = details.getDefinition().toTag().toString();
        this.marker = new ItemStack((ItemLike) MeRefinedInterfaceMod.ME_REFINED_INTERFACE_ITEM.get());
        this.marker.m_41784_().m_128359_("ae_pattern", signature);
        this.itemInputs = createItemInputs(details);
        this.fluidInputs = createFluidInputs(details);
        this.itemOutputs = createItemOutputs(details);
        this.fluidOutputs = createFluidOutputs(details);
        // Checked after all four lists are built; a pattern whose outputs are neither items nor
        // fluids cannot be adapted.
        if (itemOutputs.isEmpty() && fluidOutputs.isEmpty()) {
            throw new IllegalArgumentException("AE pattern has no supported output");
        }
    }

    public IPatternDetails details() {
        return details;
    }

    /**
     * Sums amount times multiplier per key, merging repeated keys; e.g. inputs of 2 iron with
     * multiplier 3 and 1 iron with multiplier 1 give iron=7. Inputs with no alternatives add
     * nothing.
     */
    public Map<AEKey, Long> requiredTotals() {
        Map<AEKey, Long> totals = new LinkedHashMap<>();
        for (IPatternDetails.IInput input : details.getInputs()) {
            GenericStack[] possible = input.getPossibleInputs();
            if (possible.length > 0) {
                // Only the first alternative of each input is counted.
                totals.merge(possible[0].what(),
                        possible[0].amount() * input.getMultiplier(),
                        Long::sum);
            }
        }
        return totals;
    }

    @Override
    public ICraftingPatternContainer getContainer() {
        return container;
    }

    @Override
    public ItemStack getStack() {
        return marker.m_41777_();
    }

    @Override
    public boolean isValid() {
        // Construction already rejected patterns without usable outputs, so every instance reports
        // valid.
        return true;
    }

    @Nullable
    public Component getErrorMessage() {
        return null;
    }

    @Override
    public boolean isProcessing() {
        return true;
    }

    @Override
    public List<NonNullList<ItemStack>> getInputs() {
        return itemInputs;
    }

    @Override
    public NonNullList<ItemStack> getOutputs() {
        return itemOutputs;
    }

    /**
     * Ignores both arguments and uses the first item output, or f_41583_ when the pattern has only
     * fluid outputs.
     */
    public ItemStack getOutput(NonNullList<ItemStack> took, RegistryAccess registryAccess) {
        return itemOutputs.isEmpty() ? ItemStack.f_41583_ : itemOutputs.get(0).m_41777_();
    }

    @Override
    public NonNullList<ItemStack> getByproducts() {
        // Always an empty list; every AE item and fluid output is reported as a main output
        // instead.
        return NonNullList.m_122779_();
    }

    public NonNullList<ItemStack> getByproducts(NonNullList<ItemStack> took) {
        return NonNullList.m_122779_();
    }

    @Override
    public List<NonNullList<FluidStack>> getFluidInputs() {
        return fluidInputs;
    }

    @Override
    public NonNullList<FluidStack> getFluidOutputs() {
        return fluidOutputs;
    }

    @Override
    public ResourceLocation getCraftingTaskFactoryId() {
        return CRAFTING_TASK_FACTORY;
    }

    @Override
    public boolean equals(Object object) {
        // Wrappers of the same AE definition in different containers are equal and share a hash.
        return object instanceof AePatternForRs other && signature.equals(other.signature);
    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    private static List<NonNullList<ItemStack>> createItemInputs(IPatternDetails details) {
        List<NonNullList<ItemStack>> result = new ArrayList<>();
        for (IPatternDetails.IInput input : details.getInputs()) {
            NonNullList<ItemStack> alternatives = NonNullList.m_122779_();
            for (GenericStack possible : input.getPossibleInputs()) {
                if (possible.what() instanceof AEItemKey itemKey) {
                    // Scaled by the multiplier and clamped to int; e.g. amount 2 with multiplier 3
                    // becomes a stack of 6.
                    alternatives.add(itemKey.toStack(BridgeConversions.clampToInt(
                            possible.amount() * input.getMultiplier())));
                }
            }
            // Inputs that offer only non-item alternatives get no entry in this list.
            if (!alternatives.isEmpty()) {
                result.add(alternatives);
            }
        }
        // The outer list is immutable; the inner NonNullLists stay as built.
        return List.copyOf(result);
    }

    private static List<NonNullList<FluidStack>> createFluidInputs(IPatternDetails details) {
        List<NonNullList<FluidStack>> result = new ArrayList<>();
        for (IPatternDetails.IInput input : details.getInputs()) {
            NonNullList<FluidStack> alternatives = NonNullList.m_122779_();
            for (GenericStack possible : input.getPossibleInputs()) {
                if (possible.what() instanceof AEFluidKey fluidKey) {
                    // Same scaling as items; e.g. 250 with multiplier 4 becomes 1000.
                    alternatives.add(fluidKey.toStack(BridgeConversions.clampToInt(
                            possible.amount() * input.getMultiplier())));
                }
            }
            // An input mixing item and fluid alternatives appears in both lists, each with its own
            // kind only.
            if (!alternatives.isEmpty()) {
                result.add(alternatives);
            }
        }
        return List.copyOf(result);
    }

    private static NonNullList<ItemStack> createItemOutputs(IPatternDetails details) {
        NonNullList<ItemStack> result = NonNullList.m_122779_();
        for (GenericStack output : details.getOutputs()) {
            // Keys of other types are dropped; unlike inputs, output amounts are not multiplied.
            if (output.what() instanceof AEItemKey itemKey) {
                result.add(itemKey.toStack(BridgeConversions.clampToInt(output.amount())));
            }
        }
        return result;
    }

    private static NonNullList<FluidStack> createFluidOutputs(IPatternDetails details) {
        NonNullList<FluidStack> result = NonNullList.m_122779_();
        for (GenericStack output : details.getOutputs()) {
            // Only fluid outputs land here; item outputs go to createItemOutputs.
            if (output.what() instanceof AEFluidKey fluidKey) {
                result.add(fluidKey.toStack(BridgeConversions.clampToInt(output.amount())));
            }
        }
        return result;
    }
}
