// Stand-in for Refined Storage's Task: a crafting job stepped by the pattern provider that holds it.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

import java.util.function.Function;

public interface Task {
    TaskState getState();

    /**
     * storage: the network's storage; sinks: where to push a pattern's ingredients (null when none is there).
     */
    void step(RootStorage storage, Function<Pattern, ExternalPatternSink> sinks);
}
