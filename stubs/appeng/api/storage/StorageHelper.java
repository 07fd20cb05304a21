// Stand-in for AE2's StorageHelper: reads a crafting link back from saved data.
package appeng.api.storage;

import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.me.CraftingLink;

import net.minecraft.world.level.storage.ValueInput;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static ICraftingLink loadCraftingLink(ValueInput input, ICraftingRequester requester) {
        return CraftingLink.load(input, requester);
    }
}
