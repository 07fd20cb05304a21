// Stand-in for Refined Storage's MutableResourceList: amounts per resource, reporting each change.
package com.refinedmods.refinedstorage.api.resource.list;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MutableResourceList {
    private final Map<ResourceKey, Long> amounts = new LinkedHashMap<>();

    public OperationResult add(ResourceKey resource, long amount) {
        long total = amounts.merge(resource, amount, (a, b) -> b > Long.MAX_VALUE - a ? Long.MAX_VALUE : a + b);
        return new OperationResult(resource, total, amount, true);
    }

    /**
     * Removes at most what is there; null when nothing was removed.
     */
    public OperationResult remove(ResourceKey resource, long amount) {
        long current = get(resource);
        long removed = Math.min(current, amount);
        if (removed <= 0) {
            return null;
        }
        long left = current - removed;
        if (left == 0) {
            amounts.remove(resource);
        } else {
            amounts.put(resource, left);
        }
        return new OperationResult(resource, left, -removed, left > 0);
    }

    public long get(ResourceKey resource) {
        return amounts.getOrDefault(resource, 0L);
    }

    public Collection<ResourceAmount> getAll() {
        var all = new ArrayList<ResourceAmount>(amounts.size());
        amounts.forEach((resource, amount) -> all.add(new ResourceAmount(resource, amount)));
        return all;
    }

    /**
     * amount is the new total, change the signed difference.
     */
    public record OperationResult(ResourceKey resource, long amount, long change, boolean available) {
    }
}
