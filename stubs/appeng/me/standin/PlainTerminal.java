// Stand-in for an AE2 ME terminal: a grid node whose owner holds a key type selection.
package appeng.me.standin;

import appeng.api.util.KeyTypeSelection;
import appeng.api.util.KeyTypeSelectionHost;
import appeng.me.GridNode;

public final class PlainTerminal implements KeyTypeSelectionHost {
    private final KeyTypeSelection selection = new KeyTypeSelection();
    private final GridNode node = new GridNode(this);

    public GridNode getNode() {
        return node;
    }

    @Override
    public KeyTypeSelection getKeyTypeSelection() {
        return selection;
    }
}
