// Stand-in for Refined Storage's PatternProvider: a node that offers patterns, runs tasks and takes pushed ingredients.
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import java.util.Collection;
import java.util.Set;

public interface PatternProvider {
    Set<Pattern> getPatterns();

    void addTask(Task task);

    ExternalPatternSink.Result insertAll(Pattern pattern, Collection<ResourceAmount> resources, Action action);
}
