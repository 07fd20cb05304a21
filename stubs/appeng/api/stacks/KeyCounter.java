// Stand-in for AE2's KeyCounter: amounts per key, in insertion order; entries at zero are dropped.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;

/**
 * Signed amount per key in insertion order; reaching zero removes the key, whereas AE2 keeps it
 * until removeZeros.
 */
public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public void add(AEKey key, long amount) {
        set(key, amounts.getLong(key) + amount);
    }

    public void remove(AEKey key, long amount) {
        set(key, amounts.getLong(key) - amount);
    }

    public void set(AEKey key, long amount) {
        if (amount == 0) {
            amounts.removeLong(key);
        } else {
            amounts.put(key, amount);
        }
    }

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public void addAll(KeyCounter other) {
        other.amounts.object2LongEntrySet().forEach(entry -> add(entry.getKey(), entry.getLongValue()));
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }

    @Override
    public String toString() {
        return amounts.toString();
    }
}
