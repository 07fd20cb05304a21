// Stand-in for Refined Storage's EmptyGridOperations: grid operations that do nothing.
package com.refinedmods.refinedstorage.api.network.node.grid;

public final class EmptyGridOperations implements GridOperations {
    public static final EmptyGridOperations INSTANCE = new EmptyGridOperations();

    private EmptyGridOperations() {
    }
}
