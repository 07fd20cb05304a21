// Stand-in for Refined Storage's Mekanism integration ChemicalResource: a chemical, registered as a resource type.
package com.refinedmods.refinedstorage.mekanism;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.api.network.node.grid.EmptyGridOperations;
import com.refinedmods.refinedstorage.api.network.node.grid.GridOperations;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record ChemicalResource(Chemical chemical) implements PlatformResourceKey {
    private static final ResourceType TYPE = new ResourceType() {
        @Override
        public MapCodec<PlatformResourceKey> getMapCodec() {
            return MapCodec.of((resource, tag) -> tag.putString("chemical", id(resource)),
                    tag -> of(tag.getString("chemical")));
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey> getStreamCodec() {
            return StreamCodec.of((buffer, resource) -> buffer.writeUtf(id(resource)), buffer -> of(buffer.readUtf()));
        }

        @Override
        public long normalizeAmount(double amount) {
            return (long) (amount * 1000);
        }

        @Override
        public double getDisplayAmount(long amount) {
            return amount / 1000.0;
        }

        @Override
        public long getInterfaceExportLimit() {
            return 16_000;
        }

        @Override
        public GridOperations createGridOperations(RootStorage rootStorage, Actor actor) {
            // Returns empty grid operations in this stub, unlike Refined Storage's Mekanism
            // integration, whose chemical type gives working grid operations over the root
            // storage.
            return EmptyGridOperations.INSTANCE;
        }
    };

    static {
        RefinedStorageApi.INSTANCE.getResourceTypeRegistry()
                .register(Identifier.fromNamespaceAndPath("refinedstorage_mekanism_integration", "chemical"), TYPE);
    }

    public static ChemicalResource ofChemicalStack(ChemicalStack stack) {
        return new ChemicalResource(stack.getChemical());
    }

    private static String id(PlatformResourceKey resource) {
        return MekanismAPI.CHEMICAL_REGISTRY.getKey(((ChemicalResource) resource).chemical).toString();
    }

    private static ChemicalResource of(String id) {
        return new ChemicalResource(MekanismAPI.CHEMICAL_REGISTRY.getValue(Identifier.parse(id)));
    }

    @Override
    public ResourceType getResourceType() {
        return TYPE;
    }
}
