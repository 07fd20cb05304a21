// Stand-in for Refined Storage's GridOperations: what a grid can do with a resource type (nothing is modelled here).
package com.refinedmods.refinedstorage.api.network.node.grid;

public interface GridOperations {
}
