// Stand-in for Refined Storage's StorageNetworkComponent: the network's root storage over the storages of its
// StorageProvider nodes, tried by priority, with a cached listing kept by what inserts, extracts and children report.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.composite.CompositeAwareChild;
import com.refinedmods.refinedstorage.api.storage.composite.ParentComposite;
import com.refinedmods.refinedstorage.api.storage.composite.PriorityProvider;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.api.storage.root.RootStorageListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class StorageNetworkComponent implements RootStorage, ParentComposite {
    private final List<Storage> sources = new ArrayList<>();
    private final MutableResourceList cache = new MutableResourceList();
    private final List<RootStorageListener> listeners = new ArrayList<>();

    public void addSource(Storage source) {
        sources.add(source);
        if (source instanceof CompositeAwareChild child) {
            child.onAddedIntoComposite(this);
        }
        source.getAll().forEach(amount -> addToCache(amount.resource(), amount.amount()));
    }

    public void removeSource(Storage source) {
        if (!sources.remove(source)) {
            return;
        }
        source.getAll().forEach(amount -> removeFromCache(amount.resource(), amount.amount()));
        if (source instanceof CompositeAwareChild child) {
            child.onRemovedFromComposite(this);
        }
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        long claimed = 0;
        if (action == Action.EXECUTE) {
            for (var listener : List.copyOf(listeners)) {
                if (claimed < amount) {
                    claimed += listener.beforeInsert(resource, amount - claimed);
                }
            }
        }
        long remaining = amount - claimed;
        long forList = 0;
        for (Storage source : byPriority(true)) {
            if (remaining <= 0) {
                break;
            }
            long inserted;
            if (source instanceof CompositeAwareChild child) {
                var result = child.compositeInsert(resource, remaining, action, actor);
                inserted = result.amount();
                forList += result.amountForList();
            } else {
                inserted = source.insert(resource, remaining, action, actor);
                forList += action == Action.EXECUTE ? inserted : 0;
            }
            remaining -= inserted;
        }
        long inserted = amount - claimed - remaining;
        if (action == Action.EXECUTE) {
            addToCache(resource, forList);
            for (var listener : List.copyOf(listeners)) {
                listener.afterInsert(resource, inserted);
            }
        }
        return claimed + inserted;
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long remaining = amount;
        long forList = 0;
        for (Storage source : byPriority(false)) {
            if (remaining <= 0) {
                break;
            }
            long extracted;
            if (source instanceof CompositeAwareChild child) {
                var result = child.compositeExtract(resource, remaining, action, actor);
                extracted = result.amount();
                forList += result.amountForList();
            } else {
                extracted = source.extract(resource, remaining, action, actor);
                forList += action == Action.EXECUTE ? extracted : 0;
            }
            remaining -= extracted;
        }
        if (action == Action.EXECUTE) {
            removeFromCache(resource, forList);
        }
        return amount - remaining;
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        return cache.getAll();
    }

    public long get(ResourceKey resource) {
        return cache.get(resource);
    }

    @Override
    public void addToCache(ResourceKey resource, long amount) {
        if (amount > 0) {
            notifyChanged(cache.add(resource, amount));
        }
    }

    @Override
    public void removeFromCache(ResourceKey resource, long amount) {
        var result = cache.remove(resource, amount);
        if (result != null) {
            notifyChanged(result);
        }
    }

    @Override
    public void addListener(RootStorageListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(RootStorageListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged(MutableResourceList.OperationResult result) {
        List.copyOf(listeners).forEach(listener -> listener.changed(result));
    }

    private List<Storage> byPriority(boolean insert) {
        return sources.stream().sorted(Comparator.comparingInt((Storage source) -> source instanceof PriorityProvider p
                ? (insert ? p.getInsertPriority() : p.getExtractPriority()) : 0).reversed()).toList();
    }
}
