// Stand-in storage for the plain RS disk: amounts in memory, no capacity limit; direct inserts and extracts are
// reported to the parent composites (the network's root storage) so its listing stays right.
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.composite.CompositeAwareChild;
import com.refinedmods.refinedstorage.api.storage.composite.ParentComposite;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class InMemoryStorage implements CompositeAwareChild {
    private final MutableResourceList contents = new MutableResourceList();
    private final Set<ParentComposite> parents = new LinkedHashSet<>();

    public long get(ResourceKey resource) {
        return contents.get(resource);
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        var result = compositeInsert(resource, amount, action, actor);
        parents.forEach(parent -> parent.addToCache(resource, result.amountForList()));
        return result.amount();
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        var result = compositeExtract(resource, amount, action, actor);
        parents.forEach(parent -> parent.removeFromCache(resource, result.amountForList()));
        return result.amount();
    }

    @Override
    public Amount compositeInsert(ResourceKey resource, long amount, Action action, Actor actor) {
        if (amount <= 0) {
            return Amount.ZERO;
        }
        if (action == Action.EXECUTE) {
            contents.add(resource, amount);
        }
        return new Amount(amount, action == Action.EXECUTE ? amount : 0);
    }

    @Override
    public Amount compositeExtract(ResourceKey resource, long amount, Action action, Actor actor) {
        long taken = Math.max(0, Math.min(amount, contents.get(resource)));
        if (action == Action.EXECUTE) {
            contents.remove(resource, taken);
        }
        return new Amount(taken, action == Action.EXECUTE ? taken : 0);
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        return contents.getAll();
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
        return storage == this;
    }
}
