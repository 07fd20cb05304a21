/*
 * Wraps an RS platform resource key as an AE2 key, so RS resources can be held and moved as AE2
 * keys. Equality, hashing and the primary key all come from the wrapped resource. Both codecs
 * delegate to the RS resource codecs, so the saved and networked form is just the RS resource.
 * GenericAeKeyType gives AE2 this key's codec and packet reader.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.support.resource.ResourceCodecs;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * AE2 side of the generic type; it wraps an RS resource as an AE2 key.
 */
public final class GenericAeKey extends AEKey {

    /**
     * The saved form is a map with one field, rs_resource, holding the RS-encoded resource.
     */
    public static final MapCodec<GenericAeKey> MAP_CODEC = ResourceCodecs.CODEC
            .fieldOf("rs_resource")
            .xmap(GenericAeKey::new, GenericAeKey::resource);

    /**
     * This writes through the same RS stream codec as writeToPacket, so both write paths produce
     * the same bytes for GenericAeKeyType to read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GenericAeKey> STREAM_CODEC = StreamCodec.of(
            (buf, key) -> ResourceCodecs.STREAM_CODEC.encode(buf, key.resource),
            buf -> new GenericAeKey(ResourceCodecs.STREAM_CODEC.decode(buf))
    );

    private final PlatformResourceKey resource;

    public GenericAeKey(final PlatformResourceKey resource) {
        this.resource = Objects.requireNonNull(resource, "resource");
    }

    public PlatformResourceKey resource() {
        return resource;
    }

    @Override
    public AEKeyType getType() {
        return GenericAeKeyType.INSTANCE;
    }

    @Override
    public AEKey dropSecondary() {
        // Returns this key, because the wrapped resource is its whole identity and no secondary
        // part exists to strip.
        return this;
    }

    @Override
    public void toTag(final ValueOutput output) {
        output.store(MAP_CODEC, this);
    }

    @Override
    public Object getPrimaryKey() {
        return resource;
    }

    @Override
    public Identifier getId() {
        // Reports the id of the wrapped resource's RS type. If that type is not in the registry it
        // falls back to me_refined_interface:unknown_rs, and getModId then reports
        // me_refined_interface.
        return RefinedStorageApi.INSTANCE.getResourceTypeRegistry().getId(resource.getResourceType())
                .orElseGet(() -> Identifier.fromNamespaceAndPath("me_refined_interface", "unknown_rs"));
    }

    @Override
    public String getModId() {
        return getId().getNamespace();
    }

    @Override
    public void writeToPacket(final RegistryFriendlyByteBuf buffer) {
        ResourceCodecs.STREAM_CODEC.encode(buffer, resource);
    }

    @Override
    public ItemStack wrapForDisplayOrFilter() {
        // Returns an empty stack, so the key has no item form for display or filter slots.
        return ItemStack.EMPTY;
    }

    @Override
    protected Component computeDisplayName() {
        // The display name is the wrapped resource's toString, shown literally without
        // translation.
        return Component.literal(resource.toString());
    }

    @Override
    public void addDrops(final long amount, final List<ItemStack> drops, final Level level, final BlockPos pos) {
    }

    @Override
    public boolean hasComponents() {
        return false;
    }

    @Override
    public boolean equals(final Object object) {
        // Equal only to another GenericAeKey with an equal resource, which matches hashCode.
        return object instanceof GenericAeKey other && resource.equals(other.resource);
    }

    @Override
    public int hashCode() {
        return resource.hashCode();
    }

    @Override
    public String toString() {
        return "GenericAeKey[" + resource + "]";
    }
}
