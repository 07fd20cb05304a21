/*
 * Holds the inputs of one AE crafting job that still have to go into a Refined Storage network,
 * then starts an RS crafting task for the pattern's primary output. Each submit call pushes the
 * remaining items and fluids, shrinks or drops entries as they are accepted and runs the changed
 * callback. Only when nothing remains does it build the request, register the expected outputs and
 * start the task. save and load store the definition and the remaining amounts in NBT, so a partly
 * delivered submission can carry on from where it stopped.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.refinedmods.refinedstorage.api.IRSAPI;
import com.refinedmods.refinedstorage.api.autocrafting.task.ICraftingRequestInfo;
import com.refinedmods.refinedstorage.api.network.INetwork;
import com.refinedmods.refinedstorage.api.util.Action;
import com.refinedmods.refinedstorage.apiimpl.API;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public final class RsCraftingSubmission {
    private final AEItemKey definition;
    /**
     * The LinkedHashMap keeps insertion order, so inputs are pushed in a stable order; an entry is
     * removed once it is fully inserted.
     */
    private final Map<AEKey, Long> remaining = new LinkedHashMap<>();

    public RsCraftingSubmission(AEItemKey definition, Map<AEKey, Long> inputs) {
        this.definition = definition;
        this.remaining.putAll(inputs);
    }

    public AEItemKey definition() {
        return definition;
    }

    public boolean submit(INetwork network, RsPatternDetails details, RsCraftingReturn results, Runnable changed) {
        return BridgeCallContext.call(BridgeCallContext.Origin.AE_WRITING_RS, () -> {
            var iterator = remaining.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                // Amounts above int range are clamped, so 3,000,000,000 pending sends at most
                // 2,147,483,647 now and keeps the rest for a later call.
                int amount = BridgeConversions.clampToInt(entry.getValue());
                int inserted;
                if (entry.getKey() instanceof AEItemKey item) {
                    // insertItem returns what was not accepted, so 64 offered with 16 returned
                    // gives inserted = 48.
                    inserted = amount - network.insertItem(item.toStack(amount), amount, Action.PERFORM).m_41613_();
                } else if (entry.getKey() instanceof AEFluidKey fluid) {
                    inserted = amount - network.insertFluid(fluid.toStack(amount), amount, Action.PERFORM).getAmount();
                } else {
                    // A key that is neither an item nor a fluid aborts the call, but progress
                    // already made is kept.
                    return false;
                }
                if (inserted > 0) {
                    long left = entry.getValue() - inserted;
                    if (left == 0) {
                        iterator.remove();
                    } else {
                        entry.setValue(left);
                    }
                    changed.run();
                }
            }
            // The task is only created once every input has been accepted; until then the call
            // returns false, and a later call continues the delivery.
            if (!remaining.isEmpty()) {
                return false;
            }
            GenericStack output = details.getPrimaryOutput();
            int amount = BridgeConversions.clampToInt(output.amount());
            IRSAPI api = API.instance();
            // The request uses a single-unit stack and passes the quantity separately; any output
            // that is not an item is cast to a fluid key.
            ICraftingRequestInfo requested = output.what() instanceof AEItemKey item
                    ? api.createCraftingRequestInfo(item.toStack(1), amount)
                    : api.createCraftingRequestInfo(((AEFluidKey) output.what()).toStack(1), amount);
            var factory = api.getCraftingTaskRegistry().get(details.pattern().getCraftingTaskFactoryId());
            if (factory == null) {
                return false;
            }
            var result = factory.create(network, requested, amount, details.pattern());
            if (!result.isOk() || result.getTask() == null) {
                return false;
            }
            // The expected outputs are registered before the task starts.
            results.expect(details.getOutputs());
            network.getCraftingManager().start(result.getTask());
            return true;
        });
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Definition", GenericStack.writeTag(new GenericStack(definition, 1)));
        tag.m_128365_("Remaining", RsCraftingReturn.writeAmounts(remaining));
        return tag;
    }

    public static RsCraftingSubmission load(CompoundTag tag) {
        GenericStack definition = GenericStack.readTag(tag.m_128469_("Definition"));
        // Returns null when the definition is missing or is not an item key.
        if (definition == null || !(definition.what() instanceof AEItemKey item)) {
            return null;
        }
        // The submission starts with an empty map, and readAmounts then fills remaining directly.
        RsCraftingSubmission result = new RsCraftingSubmission(item, Map.of());
        // 10 is the compound tag type id
        RsCraftingReturn.readAmounts(tag.m_128437_("Remaining", 10), result.remaining);
        return result;
    }
}
