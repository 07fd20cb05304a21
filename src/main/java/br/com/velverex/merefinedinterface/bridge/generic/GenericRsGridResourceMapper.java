/*
 * Wraps each resource from a Refined Storage repository as a grid entry for display.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.repository.ResourceRepositoryMapper;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResource;

public final class GenericRsGridResourceMapper implements ResourceRepositoryMapper<GridResource> {
    @Override
    public GridResource apply(final ResourceKey resource) {
        // The cast assumes the repository holds only GenericRsResource values. Any other
        // ResourceKey throws ClassCastException.
        return new GenericRsGridResource((GenericRsResource) resource);
    }
}
