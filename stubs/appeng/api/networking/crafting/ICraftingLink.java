// Stand-in for AE2's ICraftingLink: the requester's handle on a submitted crafting job.
package appeng.api.networking.crafting;

import net.minecraft.world.level.storage.ValueOutput;

public interface ICraftingLink {
    boolean isCanceled();

    boolean isDone();

    void cancel();

    void writeToNBT(ValueOutput output);
}
