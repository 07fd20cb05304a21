/*
 * Presents the owner's RS network to AE as a storage. Every call first checks the active
 * BridgeCallContext: calls made while RS is calling into AE see an empty storage, and the others
 * are forwarded to RS under AE_CALLING_RS. While RS is reserving for an AE craft, inserts are held
 * in a reservations map instead of RS. Extraction takes from those reservations before RS, and
 * listings add them on top of the RS contents. The map keeps insertion order and is exposed so the
 * owner can save it and roll it back.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import br.com.velverex.merefinedinterface.MeRefinedInterfaceBlockEntity;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class RsNetworkStorage implements MEStorage {
    private final MeRefinedInterfaceBlockEntity owner;
    /**
     * Maps each AE key to its reserved amount; removeReservation deletes an entry once its amount
     * reaches zero.
     */
    private final Map<AEKey, Long> reservations = new LinkedHashMap<>();

    public RsNetworkStorage(MeRefinedInterfaceBlockEntity owner) {
        this.owner = owner;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Deliveries from RS go straight into RS storage. This check comes first, so it takes
        // priority over the reservation and refusal branches below.
        if (BridgeCallContext.is(BridgeCallContext.Origin.RS_DELIVERING_TO_AE)) {
            var resource = BridgeConversions.toRs(what);
            var storage = owner.getRsStorage();
            if (resource.isEmpty() || storage == null) {
                return 0;
            }
            return BridgeCallContext.call(BridgeCallContext.Origin.AE_CALLING_RS,
                    () -> storage.insert(resource.get(), amount, BridgeConversions.toRs(mode), owner.getRsActor()));
        }
        if (BridgeCallContext.is(BridgeCallContext.Origin.RS_RESERVING_FOR_AE_CRAFT)) {
            // Keys that RS cannot represent are refused, so only convertible resources are
            // reserved.
            if (BridgeConversions.toRs(what).isEmpty()) {
                return 0;
            }
            // Held back for the AE craft instead of being stored in RS
            if (mode == Actionable.MODULATE) {
                // A simulation reports full acceptance without recording anything. Merging adds
                // with saturation, so a total that would pass Long.MAX_VALUE stops there.
                reservations.merge(what, amount, RsNetworkStorage::saturatedAdd);
            }
            return amount;
        }
        // Refusing here keeps an RS call into AE from re-entering RS through this storage.
        if (BridgeCallContext.is(BridgeCallContext.Origin.RS_CALLING_AE)) {
            return 0;
        }
        var resource = BridgeConversions.toRs(what);
        var storage = owner.getRsStorage();
        if (resource.isEmpty() || storage == null) {
            return 0;
        }
        return BridgeCallContext.call(BridgeCallContext.Origin.AE_CALLING_RS,
                () -> storage.insert(resource.get(), amount, BridgeConversions.toRs(mode), owner.getRsActor()));
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (BridgeCallContext.is(BridgeCallContext.Origin.RS_CALLING_AE)) {
            return 0;
        }
        // Reservations are drawn first. For example, with 5 reserved and 8 requested, 5 comes from
        // the reservation and the remaining 3 is asked of RS. A SIMULATE call leaves the
        // reservation untouched.
        long reserved = Math.min(amount, reservations.getOrDefault(what, 0L));
        if (mode == Actionable.MODULATE && reserved > 0) {
            removeReservation(what, reserved);
        }
        long remaining = amount - reserved;
        if (remaining == 0) {
            return reserved;
        }
        var resource = BridgeConversions.toRs(what);
        var storage = owner.getRsStorage();
        if (resource.isEmpty() || storage == null) {
            // Without an RS storage or a convertible key, only the reserved part is returned.
            return reserved;
        }
        long extracted = BridgeCallContext.call(BridgeCallContext.Origin.AE_CALLING_RS,
                () -> storage.extract(resource.get(), remaining, BridgeConversions.toRs(mode), owner.getRsActor()));
        return reserved + extracted;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        if (BridgeCallContext.is(BridgeCallContext.Origin.RS_CALLING_AE)) {
            return;
        }
        var storage = owner.getRsStorage();
        var network = owner.getRsNetwork();
        if (storage == null || network == null) {
            // With no RS network, the listing holds the reservations alone.
            reservations.forEach(out::add);
            return;
        }
        BridgeCallContext.call(BridgeCallContext.Origin.AE_CALLING_RS, () -> {
            for (var amount : storage.getAll()) {
                // Leave out what bridges on the RS network already expose from AE
                long available = Math.max(0,
                        amount.amount() - getBridgedAeAmount(network, amount.resource()));
                if (available <= 0) {
                    continue;
                }
                BridgeConversions.toAe(amount.resource())
                        .ifPresent(key -> out.add(key, available));
            }
            return null;
        });
        reservations.forEach(out::add);
    }

    /**
     * The reservations themselves, so the owner can save and load them.
     */
    public Map<AEKey, Long> getReservations() {
        return reservations;
    }

    /**
     * Returns the amount actually removed, which is at most what is reserved and 0 when nothing is
     * reserved.
     */
    public long rollbackReservation(AEKey what, long amount) {
        long rollback = Math.min(amount, reservations.getOrDefault(what, 0L));
        if (rollback > 0) {
            removeReservation(what, rollback);
        }
        return rollback;
    }

    private static long getBridgedAeAmount(Network network, ResourceKey resource) {
        long total = 0;
        var graph = network.getComponent(GraphNetworkComponent.class);
        // Only bridge nodes whose storage is an AeNetworkStorage add to the total.
        for (var container : graph.getContainers()) {
            if (!(container.getNode() instanceof BridgeNetworkNode node)
                    || !(node.getStorage() instanceof AeNetworkStorage aeStorage)) {
                continue;
            }
            long bridgedAmount = aeStorage.getExposedAmount(resource);
            // The sum saturates at Long.MAX_VALUE instead of overflowing.
            total = bridgedAmount > Long.MAX_VALUE - total ? Long.MAX_VALUE : total + bridgedAmount;
        }
        return total;
    }

    @Override
    public Component getDescription() {
        return Component.translatable("block.me_refined_interface.me_refined_interface");
    }

    private void removeReservation(AEKey what, long amount) {
        // With 5 reserved, removing 5 deletes the key and removing 3 leaves 2.
        long remaining = reservations.getOrDefault(what, 0L) - amount;
        if (remaining > 0) {
            reservations.put(what, remaining);
        } else {
            reservations.remove(what);
        }
    }

    private static long saturatedAdd(long current, long amount) {
        return amount > Long.MAX_VALUE - current ? Long.MAX_VALUE : current + amount;
    }
}
