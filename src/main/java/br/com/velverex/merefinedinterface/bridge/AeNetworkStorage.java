/*
 * Presents an AE2 network's contents to Refined Storage as a child storage. It keeps a snapshot of
 * AE amounts, each capped at MAX_EXPOSED_AMOUNT and merged across AE keys that map to the same RS
 * resource, and a map of reservations made while AE reserves for an RS craft; getAll reports the
 * sum of the two. refresh compares a fresh snapshot with the old one and pushes the differences to
 * every parent composite's cache, and insert and extract push the amounts they change in the same
 * way. BridgeCallContext markers choose each path: calls into AE run as RS_CALLING_AE, and calls
 * arriving under AE_CALLING_RS move nothing and read an empty snapshot.
 */
package br.com.velverex.merefinedinterface.bridge;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import br.com.velverex.merefinedinterface.MeRefinedInterfaceBlockEntity;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.composite.CompositeAwareChild;
import com.refinedmods.refinedstorage.api.storage.composite.ParentComposite;
import com.refinedmods.refinedstorage.api.storage.composite.PriorityProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class AeNetworkStorage implements CompositeAwareChild, PriorityProvider {
    /**
     * The same value serves as both insert and extract priority.
     */
    private static final int REMOTE_PRIORITY = -1000;
    // Upper bound for any single amount reported from AE2 to RS.
    static final long MAX_EXPOSED_AMOUNT = 1_000_000_000L;

    private final MeRefinedInterfaceBlockEntity owner;
    private final Set<ParentComposite> parents = new HashSet<>();
    /**
     * Holds the view last reported to the parents; it is replaced as a whole object rather than
     * edited in place.
     */
    private Map<ResourceKey, Long> snapshot = new LinkedHashMap<>();
    /**
     * Amounts AE reserved toward RS crafts; getAll counts them and extract uses them before
     * touching AE.
     */
    private final Map<ResourceKey, Long> reservations = new LinkedHashMap<>();

    public AeNetworkStorage(MeRefinedInterfaceBlockEntity owner) {
        this.owner = owner;
    }

    public void refresh() {
        // Example: snapshot {iron:10}, current {iron:4, gold:3} gives removeFromCache(iron, 6) and
        // addToCache(gold, 3); the key union makes a resource that vanished get removed too.
        Map<ResourceKey, Long> current = limitToRsCapacity(readSnapshot());
        Set<ResourceKey> keys = new HashSet<>(snapshot.keySet());
        keys.addAll(current.keySet());
        for (ResourceKey key : keys) {
            long before = snapshot.getOrDefault(key, 0L);
            long after = current.getOrDefault(key, 0L);
            if (after > before) {
                long amount = after - before;
                parents.forEach(parent -> parent.addToCache(key, amount));
            } else if (before > after) {
                long amount = before - after;
                parents.forEach(parent -> parent.removeFromCache(key, amount));
            }
        }
        snapshot = current;
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        // With no parent attached and nothing cached yet, the snapshot is read here on demand, but
        // only while the owner reports the bridge active.
        if (parents.isEmpty() && snapshot.isEmpty() && owner.isBridgeActive()) {
            snapshot = limitToRsCapacity(readSnapshot());
        }
        Map<ResourceKey, Long> merged = new LinkedHashMap<>(snapshot);
        // Reservations are added with saturation, so their sum with the snapshot never overflows.
        reservations.forEach((key, reserved) -> merged.merge(key, reserved, AeNetworkStorage::saturatedAdd));
        List<ResourceAmount> result = new ArrayList<>(merged.size());
        merged.forEach((key, amount) -> {
            // Zero entries are left out of the result.
            if (amount > 0L) {
                result.add(new ResourceAmount(key, amount));
            }
        });
        return result;
    }

    public long getStored() {
        long total = 0L;
        for (ResourceAmount amount : getAll()) {
            total = saturatedAdd(total, amount.amount());
        }
        return total;
    }

    public long getExposedAmount(ResourceKey key) {
        // Reads cached values only, without querying AE again.
        return saturatedAdd(snapshot.getOrDefault(key, 0L), reservations.getOrDefault(key, 0L));
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        // The returned amount can exceed what the parents are told, because staged or transit
        // amounts are stored without being listed.
        CompositeAwareChild.Amount result = compositeInsert(resource, amount, action, actor);
        if (result.amountForList() > 0L) {
            parents.forEach(parent -> parent.addToCache(resource, result.amountForList()));
        }
        return result.amount();
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        CompositeAwareChild.Amount result = compositeExtract(resource, amount, action, actor);
        if (result.amountForList() > 0L) {
            parents.forEach(parent -> parent.removeFromCache(resource, result.amountForList()));
        }
        return result.amount();
    }

    @Override
    public CompositeAwareChild.Amount compositeInsert(ResourceKey resource, long amount, Action action, Actor actor) {
        // While AE reserves for an RS craft, AE is not called: up to the RS headroom is accepted
        // and recorded as a reservation on EXECUTE only. For example, 100 with ample headroom
        // stores and lists 100.
        if (BridgeCallContext.is(BridgeCallContext.Origin.AE_RESERVING_FOR_RS_CRAFT)) {
            long stored = Math.min(amount, getRsHeadroom(resource));
            if (action == Action.EXECUTE && stored > 0L) {
                reservations.merge(resource, stored, AeNetworkStorage::saturatedAdd);
            }
            return new CompositeAwareChild.Amount(stored, action == Action.EXECUTE ? stored : 0L);
        }
        if (BridgeCallContext.is(BridgeCallContext.Origin.AE_CALLING_RS)) {
            return CompositeAwareChild.Amount.ZERO;
        }

        boolean fromRsOutput = BridgeCallContext.is(BridgeCallContext.Origin.AE_DELIVERING_TO_RS);
        // Except when AE is delivering RS output, the owner may first claim part of the amount as
        // RS output staged for AE; only the rest is offered to AE.
        long reservedToAe = fromRsOutput ? 0L : owner.stageRsOutputForAe(resource, amount, action);
        long remaining = amount - reservedToAe;
        long aeInserted = 0L;
        Optional<AEKey> aeKey = BridgeConversions.toAe(resource);
        MEStorage aeStorage = owner.getAeInventory();
        // Read before inserting, so the list change can be measured afterwards.
        long before = snapshot.getOrDefault(resource, 0L);
        if (remaining > 0L && aeKey.isPresent() && aeStorage != null) {
            long requested = remaining;
            // Runs under RS_CALLING_AE, so any storage call AE makes back into this bridge sees
            // that marker.
            aeInserted = BridgeCallContext.call(
                    BridgeCallContext.Origin.RS_CALLING_AE,
                    () -> aeStorage.insert(
                            aeKey.get(),
                            requested,
                            BridgeConversions.toAe(action),
                            owner.getAeActionSource()));
            remaining -= aeInserted;
        }
        // Whatever AE refused can fill the owner's pending AE output for RS, capped at that
        // pending amount.
        long rsInserted = fromRsOutput
                ? 0L
                : Math.min(remaining, owner.getPendingAeOutputForRsAmount(resource));
        if (rsInserted > 0L) {
            owner.acceptTransitToRs(resource, rsInserted, action);
        }
        // Example: 50 offered, 10 staged for AE, AE takes 30, 20 pending; rsInserted is min(10,
        // 20) = 10, so the stored total is 50.
        long stored = saturatedAdd(reservedToAe, saturatedAdd(aeInserted, rsInserted));
        if (action == Action.SIMULATE) {
            return new CompositeAwareChild.Amount(stored, 0L);
        }
        long listDelta = 0L;
        // The list change comes from a fresh AE read, not from aeInserted. At the 1e9 cap, before
        // and after can match, giving a delta of 0 even though AE accepted items.
        if (aeInserted > 0L && aeKey.isPresent()) {
            long after = readAmount(resource);
            if (after > before) {
                updateSnapshot(resource, after);
                listDelta = after - before;
            }
        }
        return new CompositeAwareChild.Amount(stored, listDelta);
    }

    @Override
    public CompositeAwareChild.Amount compositeExtract(ResourceKey resource, long amount, Action action, Actor actor) {
        // Neither AE-originated path can pull items out through the bridge.
        if (BridgeCallContext.is(BridgeCallContext.Origin.AE_CALLING_RS)
                || BridgeCallContext.is(BridgeCallContext.Origin.AE_RESERVING_FOR_RS_CRAFT)) {
            return CompositeAwareChild.Amount.ZERO;
        }

        // Reservations are used first; for example, a request of 50 against 20 reserved uses 20
        // and asks AE for the remaining 30.
        long reservedUsed = Math.min(amount, reservations.getOrDefault(resource, 0L));
        if (action == Action.EXECUTE && reservedUsed > 0L) {
            removeReservation(resource, reservedUsed);
        }

        long remaining = amount - reservedUsed;
        if (remaining == 0L) {
            return new CompositeAwareChild.Amount(reservedUsed, action == Action.EXECUTE ? reservedUsed : 0L);
        }

        Optional<AEKey> aeKey = BridgeConversions.toAe(resource);
        MEStorage aeStorage = owner.getAeInventory();
        if (aeKey.isEmpty() || aeStorage == null) {
            // With no AE key or no AE storage, only the reserved part is delivered.
            return new CompositeAwareChild.Amount(reservedUsed, action == Action.EXECUTE ? reservedUsed : 0L);
        }

        long before = snapshot.getOrDefault(resource, 0L);
        long aeExtracted = BridgeCallContext.call(
                BridgeCallContext.Origin.RS_CALLING_AE,
                () -> aeStorage.extract(
                        aeKey.get(),
                        remaining,
                        BridgeConversions.toAe(action),
                        owner.getAeActionSource()));
        // Simulation, or an AE extraction of nothing, lists only the reserved part and only on
        // EXECUTE.
        if (action == Action.SIMULATE || aeExtracted == 0L) {
            return new CompositeAwareChild.Amount(
                    reservedUsed + aeExtracted,
                    action == Action.EXECUTE ? reservedUsed : 0L);
        }
        // The snapshot shrinks only if the fresh read is lower, and that drop is added to the
        // reserved amount for the parents.
        long after = readAmount(resource);
        long listDelta = reservedUsed;
        if (after < before) {
            updateSnapshot(resource, after);
            listDelta += before - after;
        }
        return new CompositeAwareChild.Amount(reservedUsed + aeExtracted, listDelta);
    }

    /**
     * The reservations themselves, so the owner can save and load them.
     */
    public Map<ResourceKey, Long> getReservations() {
        // Returns the live field, so changes made by the owner affect this storage directly.
        return reservations;
    }

    public long rollbackReservation(ResourceKey resource, long amount) {
        // Capped at what is held; for example, rolling back 8 with 5 reserved removes 5 and
        // returns 5, and the parents' caches drop by the same amount.
        long rollback = Math.min(amount, reservations.getOrDefault(resource, 0L));
        if (rollback > 0L) {
            removeReservation(resource, rollback);
            parents.forEach(parent -> parent.removeFromCache(resource, rollback));
        }
        return rollback;
    }

    @Override
    public void onAddedIntoComposite(ParentComposite composite) {
        parents.add(composite);
    }

    @Override
    public void onRemovedFromComposite(ParentComposite composite) {
        parents.remove(composite);
    }

    @Override
    public boolean contains(Storage storage) {
        // Matches by identity only.
        return storage == this;
    }

    @Override
    public int getInsertPriority() {
        return REMOTE_PRIORITY;
    }

    @Override
    public int getExtractPriority() {
        return REMOTE_PRIORITY;
    }

    private Map<ResourceKey, Long> readSnapshot() {
        MEStorage aeStorage = owner.getAeInventory();
        // Reading AE while AE is calling RS yields nothing, so no AE read is nested inside an
        // AE-originated call.
        if (aeStorage == null || BridgeCallContext.is(BridgeCallContext.Origin.AE_CALLING_RS)) {
            return new LinkedHashMap<>();
        }
        return BridgeCallContext.call(BridgeCallContext.Origin.RS_CALLING_AE, () -> {
            KeyCounter availableStacks = aeStorage.getAvailableStacks();
            Map<ResourceKey, Long> snapshot = new LinkedHashMap<>();
            availableStacks.forEach(entry -> {
                // normalizeAmount clamps each entry into the range 0 to 1e9; cappedAdd merges AE
                // keys that map to the same RS resource without going past 1e9.
                long amount = normalizeAmount(entry.getLongValue());
                if (amount > 0L) {
                    BridgeConversions.toRs(entry.getKey()).ifPresent(resource ->
                            snapshot.merge(resource, amount, AeNetworkStorage::cappedAdd));
                }
            });
            return snapshot;
        });
    }

    // Caps each AE amount so that, together with what RS holds beyond the cached view, it cannot overflow a long.
    private Map<ResourceKey, Long> limitToRsCapacity(Map<ResourceKey, Long> ae) {
        // Example: RS reports 50 of a resource and the cache holds 20, so realLessCache is 30 and
        // the AE amount is limited to Long.MAX_VALUE - 30. With no RS storage, the AE map passes
        // through unchanged.
        Storage rs = owner.getRsStorage();
        if (rs == null || ae.isEmpty()) {
            return ae;
        }
        Map<ResourceKey, Long> rsAmounts = new HashMap<>();
        for (ResourceAmount amount : rs.getAll()) {
            rsAmounts.put(amount.resource(), amount.amount());
        }

        Map<ResourceKey, Long> limited = new LinkedHashMap<>();
        ae.forEach((resource, aeAmount) -> {
            long cachedAmount = snapshot.getOrDefault(resource, 0L);
            long realRsAmount = rsAmounts.getOrDefault(resource, 0L);
            // If RS reports less than the cache, the difference is floored at zero instead of
            // going negative.
            long realLessCache = realRsAmount >= cachedAmount ? realRsAmount - cachedAmount : 0L;
            long visibleAmount = Math.min(aeAmount, Long.MAX_VALUE - realLessCache);
            if (visibleAmount > 0L) {
                limited.put(resource, visibleAmount);
            }
        });
        return limited;
    }

    /**
     * Headroom is Long.MAX_VALUE minus the amount RS reports for the resource, or Long.MAX_VALUE
     * when RS has none or no RS storage exists.
     */
    private long getRsHeadroom(ResourceKey resource) {
        Storage rs = owner.getRsStorage();
        if (rs == null) {
            return Long.MAX_VALUE;
        }
        for (ResourceAmount amount : rs.getAll()) {
            if (amount.resource().equals(resource)) {
                return Long.MAX_VALUE - amount.amount();
            }
        }
        return Long.MAX_VALUE;
    }

    // Summed over every AE key that maps to the resource, as the snapshot holds it.
    private long readAmount(ResourceKey resource) {
        return readSnapshot().getOrDefault(resource, 0L);
    }

    private void updateSnapshot(ResourceKey key, long amount) {
        Map<ResourceKey, Long> replacement = new HashMap<>(snapshot);
        // A zero result removes the key, so neither refresh nor getAll keeps a stale entry.
        if (amount > 0L) {
            replacement.put(key, amount);
        } else {
            replacement.remove(key);
        }
        snapshot = replacement;
    }

    private void removeReservation(ResourceKey key, long amount) {
        // The entry is dropped once the reservation falls to zero or below.
        long next = reservations.getOrDefault(key, 0L) - amount;
        if (next > 0L) {
            reservations.put(key, next);
        } else {
            reservations.remove(key);
        }
    }

    private static long saturatedAdd(long left, long right) {
        // Example: MAX-5 plus 10 gives Long.MAX_VALUE instead of wrapping negative.
        return right > Long.MAX_VALUE - left ? Long.MAX_VALUE : left + right;
    }

    /**
     * Example: -3 becomes 0, and 2e9 becomes 1e9.
     */
    static long normalizeAmount(long amount) {
        if (amount <= 0L) {
            return 0L;
        }
        return Math.min(amount, MAX_EXPOSED_AMOUNT);
    }

    private static long cappedAdd(long left, long right) {
        // Example: 6e8 plus 6e8 gives 1e9, and any left value already at 1e9 stays at 1e9.
        return left < MAX_EXPOSED_AMOUNT && right < MAX_EXPOSED_AMOUNT - left
                ? left + right
                : MAX_EXPOSED_AMOUNT;
    }
}
