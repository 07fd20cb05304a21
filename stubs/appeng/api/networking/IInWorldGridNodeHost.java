// Stand-in for AE2's IInWorldGridNodeHost: a block (entity) that has a grid node on a side.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction side);
}
