// Stand-in for AE2's storage service: the network inventory over the storages the nodes mount.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class StorageService implements IStorageService {
    private record Mount(MEStorage storage, int priority) {
    }

    private final Grid grid;
    private final Map<IGridNode, List<Mount>> mounts = new LinkedHashMap<>();
    private final MEStorage inventory = new NetworkInventory();

    StorageService(Grid grid) {
        this.grid = grid;
    }

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    /** The inventory is read live from the mounts, so there is no cached listing to drop. */
    @Override
    public void invalidateCache() {
    }

    @Override
    public void refreshNodeStorageProvider(IGridNode node) {
        mounts.remove(node);
        var provider = node.getService(IStorageProvider.class);
        if (provider != null && node.getGrid() == grid) {
            var nodeMounts = new ArrayList<Mount>();
            provider.mountInventories((storage, priority) -> nodeMounts.add(new Mount(storage, priority)));
            mounts.put(node, nodeMounts);
        }
        invalidateCache();
    }

    void removeNode(IGridNode node) {
        mounts.remove(node);
        invalidateCache();
    }

    /** The mounted storages, highest priority first (equal priorities in mount order). */
    private List<MEStorage> byPriority() {
        return mounts.values().stream()
                .flatMap(List::stream)
                .sorted(Comparator.comparingInt(Mount::priority).reversed())
                .map(Mount::storage)
                .toList();
    }

    private final class NetworkInventory implements MEStorage {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            // A crafting job waiting for what is inserted takes it first, as AE2 routes crafted outputs.
            long inserted = grid.getCraftingService() instanceof CraftingService crafting
                    ? crafting.catchOutput(what, amount, mode)
                    : 0;
            for (var storage : byPriority()) {
                if (inserted >= amount) {
                    break;
                }
                inserted += storage.insert(what, amount - inserted, mode, source);
            }
            if (mode == Actionable.MODULATE && inserted > 0) {
                invalidateCache();
            }
            return inserted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long extracted = 0;
            for (var storage : byPriority()) {
                if (extracted >= amount) {
                    break;
                }
                extracted += storage.extract(what, amount - extracted, mode, source);
            }
            if (mode == Actionable.MODULATE && extracted > 0) {
                invalidateCache();
            }
            return extracted;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            byPriority().forEach(storage -> storage.getAvailableStacks(out));
        }

        @Override
        public Component getDescription() {
            return Component.literal("ME Network");
        }
    }
}
