/*
 * Wraps an RS autocrafting pattern as an AE pattern so that AE can plan crafts with it. create
 * converts every ingredient, output and byproduct through BridgeConversions. It returns empty if
 * any output or byproduct fails to convert, if an ingredient has no alternative that converts, or
 * if there are no inputs or outputs. Byproducts go after the main outputs in the AE output list.
 * Equality rests only on the definition key, which carries the RS pattern id, so two wrappers of
 * the same pattern compare equal.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class RsPatternDetails implements IPatternDetails {
    private final Pattern pattern;
    private final AEItemKey definition;
    private final IInput[] inputs;
    private final List<GenericStack> outputs;

    private RsPatternDetails(Pattern pattern, AEItemKey definition, IInput[] inputs, List<GenericStack> outputs) {
        this.pattern = pattern;
        this.definition = definition;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public static Optional<RsPatternDetails> create(Pattern pattern, Item patternItem) {
        var inputs = new ArrayList<IInput>();
        for (var ingredient : pattern.layout().ingredients()) {
            // Alternatives that fail to convert are dropped, and the ingredient survives as long
            // as one of them converts. Each alternative becomes a stack of 1 because the amount is
            // held in the Input multiplier.
            var possible = ingredient.inputs().stream()
                    .map(BridgeConversions::toAe)
                    .flatMap(Optional::stream)
                    .map(key -> new GenericStack(key, 1))
                    .toList();
            if (possible.isEmpty()) {
                return Optional.empty();
            }
            // For example, an ingredient that accepts two items with amount 4 becomes two possible
            // stacks of 1 with a multiplier of 4.
            inputs.add(new Input(possible.toArray(GenericStack[]::new), ingredient.amount()));
        }

        var outputs = new ArrayList<GenericStack>();
        for (var output : pattern.layout().outputs()) {
            var converted = BridgeConversions.toAe(output.resource());
            if (converted.isEmpty()) {
                return Optional.empty();
            }
            outputs.add(new GenericStack(converted.get(), output.amount()));
        }
        for (var byproduct : pattern.layout().byproducts()) {
            var converted = BridgeConversions.toAe(byproduct.resource());
            if (converted.isEmpty()) {
                return Optional.empty();
            }
            outputs.add(new GenericStack(converted.get(), byproduct.amount()));
        }
        if (inputs.isEmpty() || outputs.isEmpty()) {
            return Optional.empty();
        }

        // The RS pattern id is stored on the item so each pattern gets its own definition key
        var stack = new ItemStack(patternItem);
        var tag = new CompoundTag();
        // The pattern UUID is stored as an array of four ints.
        tag.putIntArray("rs_pattern", UUIDUtil.uuidToIntArray(pattern.id()));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // A null key ends creation with an empty result.
        var definition = AEItemKey.of(stack);
        if (definition == null) {
            return Optional.empty();
        }

        return Optional.of(new RsPatternDetails(pattern, definition, inputs.toArray(IInput[]::new), List.copyOf(outputs)));
    }

    public Pattern pattern() {
        return pattern;
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        // Returns the internal array itself, so a caller that changes it changes this pattern.
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return outputs;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores the wrapped pattern, the inputs and the outputs.
        return obj instanceof RsPatternDetails details && definition.equals(details.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    /**
     * One AE input slot: its alternative stacks of amount 1 plus the multiplier that sets the real
     * amount.
     */
    private record Input(GenericStack[] possibleInputs, long multiplier) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return possibleInputs;
        }

        @Override
        public long getMultiplier() {
            return multiplier;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            for (var possible : possibleInputs) {
                // An input is valid when it matches any alternative; the level is not consulted.
                if (input.matches(possible)) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        @Override
        public AEKey getRemainingKey(AEKey template) {
            // Always null, so AE expects no input to leave a remainder after the craft.
            return null;
        }
    }
}
