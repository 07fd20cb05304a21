// Stand-in for AE2's ICraftingService: the grid's patterns, calculations and crafting CPUs.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import net.minecraft.world.level.Level;

public interface ICraftingService {
    /** The primary outputs of the grid's patterns that pass the filter. */
    Set<AEKey> getCraftables(Predicate<AEKey> filter);

    Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft);

    boolean isCraftable(AEKey whatToCraft);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simulationRequester,
            AEKey what, long amount, CalculationStrategy strategy);

    /** cpu may be null: any free CPU is taken. */
    ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src);

    /** Reads the node's crafting provider's patterns again. */
    void refreshNodeCraftingProvider(IGridNode node);
}
