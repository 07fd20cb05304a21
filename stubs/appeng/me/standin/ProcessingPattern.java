// Stand-in for an AE2 processing pattern: inputs and outputs as GenericStacks, a definition item of its own.
package appeng.me.standin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class ProcessingPattern implements IPatternDetails {
    private static final Item PATTERN_ITEM = new Item(new Item.Properties().setId("ae2:processing_pattern"));
    private static final AtomicInteger NEXT_NUMBER = new AtomicInteger();

    private final AEItemKey definition;
    private final IInput[] inputs;
    private final List<GenericStack> outputs;

    public ProcessingPattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        // The pattern item carries a number of its own, so every pattern has its own definition.
        var tag = new CompoundTag();
        // The tag holds only this counter, not the encoded inputs and outputs of an AE2 pattern
        // item, so patterns with equal contents still get different definitions.
        tag.putInt("pattern", NEXT_NUMBER.incrementAndGet());
        var stack = new ItemStack(PATTERN_ITEM);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        this.definition = AEItemKey.of(stack);
        this.inputs = inputs.stream().map(Input::new).toArray(IInput[]::new);
        this.outputs = List.copyOf(outputs);
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return outputs;
    }

    @Override
    public String toString() {
        return "ProcessingPattern[" + definition + "]";
    }

    private record Input(GenericStack stack) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return new GenericStack[] {stack};
        }

        @Override
        public long getMultiplier() {
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return input.equals(stack.what());
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
