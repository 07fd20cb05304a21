// Stand-in for an AE2 pattern provider with its machine: pushed inputs become the outputs, inserted into the network.
package appeng.me.standin;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.KeyCounter;
import appeng.me.GridNode;

import java.util.List;

public final class PlainPatternProvider implements ICraftingProvider {
    private final GridNode node = new GridNode(this).addService(ICraftingProvider.class, this);
    private final IActionSource source = IActionSource.ofMachine(() -> node);
    private List<IPatternDetails> patterns;

    public PlainPatternProvider(IPatternDetails... patterns) {
        this.patterns = List.of(patterns);
    }

    public GridNode getNode() {
        return node;
    }

    /** Offers these patterns from now on; the grid reads them again. */
    public void setPatterns(IPatternDetails... patterns) {
        this.patterns = List.of(patterns);
        if (node.getGrid() != null) {
            node.getGrid().getCraftingService().refreshNodeCraftingProvider(node);
        }
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        return patterns;
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        if (!patterns.contains(patternDetails) || node.getGrid() == null) {
            return false;
        }
        // inputHolder is ignored and no machine is fed; AE2's provider sends these inputs out.
        var inventory = node.getGrid().getStorageService().getInventory();
        patternDetails.getOutputs().forEach(output ->
                inventory.insert(output.what(), output.amount(), Actionable.MODULATE, source));
        return true;
    }

    @Override
    public boolean isBusy() {
        // Always idle, where AE2's provider reports busy while items wait to be sent.
        return false;
    }
}
