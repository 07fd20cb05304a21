// Stand-in for Refined Storage's CompositeAwareChild: a storage that knows its parent composites and reports list changes.
package com.refinedmods.refinedstorage.api.storage.composite;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;

public interface CompositeAwareChild extends Storage {
    void onAddedIntoComposite(ParentComposite composite);

    void onRemovedFromComposite(ParentComposite composite);

    boolean contains(Storage storage);

    Amount compositeInsert(ResourceKey resource, long amount, Action action, Actor actor);

    Amount compositeExtract(ResourceKey resource, long amount, Action action, Actor actor);

    /**
     * amount: what was moved; amountForList: how much the parent's listing changes.
     */
    record Amount(long amount, long amountForList) {
        public static final Amount ZERO = new Amount(0, 0);
    }
}
