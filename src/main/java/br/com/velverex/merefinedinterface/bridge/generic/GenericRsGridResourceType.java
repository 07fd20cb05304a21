/*
 * Singleton grid resource type that lets RS grids show GenericRsResource entries. apply builds a
 * GenericRsGridResource from a resource key. The map codec saves a grid entry as its underlying
 * resource and rebuilds it through the RS grid repository mapper. BridgeGenericTypes.registerRs
 * registers it under ae_generic.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResource;
import com.refinedmods.refinedstorage.common.api.grid.view.GridResourceType;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

public final class GenericRsGridResourceType implements GridResourceType {

    public static final GenericRsGridResourceType INSTANCE = new GenericRsGridResourceType();
    /**
     * Decoding goes from resource to RS mapper to grid entry. Encoding reads back the entry's
     * autocrafting resource and casts it, so an entry whose autocrafting resource is not a
     * GenericRsResource throws ClassCastException.
     */
    private static final MapCodec<GridResource> MAP_CODEC = GenericRsResource.CODEC
            .fieldOf("ae_generic")
            .xmap(
                    resource -> RefinedStorageApi.INSTANCE
                            .getGridResourceRepositoryMapper()
                            .apply(resource),
                    resource -> (GenericRsResource) resource.getAutocraftingResource()
            );

    /**
     * Reuses the RS item resource-type button sprite.
     */
    private static final Identifier SPRITE =
            Identifier.fromNamespaceAndPath("refinedstorage", "widget/side_button/grid/resource_type/item");

    private GenericRsGridResourceType() {
    }

    @Override
    public GridResource apply(final ResourceKey resource) {
        // Callers must pass a GenericRsResource; any other key throws ClassCastException.
        return new GenericRsGridResource((GenericRsResource) resource);
    }

    @Override
    public MapCodec<GridResource> getMapCodec() {
        return MAP_CODEC;
    }

    @Override
    public MutableComponent getTitle() {
        return Component.translatable("resource_type.me_refined_interface.ae_generic");
    }

    @Override
    public Identifier getSprite() {
        return SPRITE;
    }

    @Override
    public Class<? extends ResourceKey> getResourceType() {
        // Tells RS which key class this grid type handles.
        return GenericRsResource.class;
    }
}
