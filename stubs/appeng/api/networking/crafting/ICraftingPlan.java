// Stand-in for AE2's ICraftingPlan: a calculated crafting job.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.Map;

public interface ICraftingPlan {
    GenericStack finalOutput();

    /** True when items are missing: such a plan cannot be submitted. */
    boolean simulation();

    /** Items taken from the network inventory. */
    KeyCounter usedItems();

    KeyCounter missingItems();

    /** How often each pattern runs, inner patterns first. */
    Map<IPatternDetails, Long> patternTimes();
}
