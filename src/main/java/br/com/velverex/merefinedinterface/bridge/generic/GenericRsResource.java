/*
 * RS resource key that carries an AE2 key unchanged; equality, hashing and both codecs rest on the
 * wrapped key. The interface export and processing pattern limits are Long.MAX_VALUE, and it has
 * no tags. Its type is GenericRsResourceType, whose codecs are the ones declared here.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import appeng.api.stacks.AEKey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceTag;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * RS side of the generic namespace; it keeps the source AE2 key losslessly.
 */
public final class GenericRsResource implements PlatformResourceKey {

    /**
     * The saved form is a map with one field, ae_key, encoded by AE2's key codec. CODEC is the
     * same map codec as a plain codec, which the grid type uses.
     */
    public static final MapCodec<GenericRsResource> MAP_CODEC = AEKey.CODEC
            .fieldOf("ae_key")
            .xmap(GenericRsResource::new, GenericRsResource::aeKey);
    public static final Codec<GenericRsResource> CODEC = MAP_CODEC.codec();
    /**
     * A null key from readKey is rejected with NullPointerException instead of building a wrapper
     * around null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GenericRsResource> STREAM_CODEC = StreamCodec.of(
            (buf, resource) -> AEKey.writeKey(buf, resource.aeKey),
            buf -> new GenericRsResource(Objects.requireNonNull(AEKey.readKey(buf), "aeKey"))
    );

    private final AEKey aeKey;

    public GenericRsResource(final AEKey aeKey) {
        this.aeKey = Objects.requireNonNull(aeKey, "aeKey");
    }

    public AEKey aeKey() {
        return aeKey;
    }

    @Override
    public long getInterfaceExportLimit() {
        // Both limits are Long.MAX_VALUE, so RS's interface export and processing pattern amounts
        // are not capped for this resource.
        return Long.MAX_VALUE;
    }

    @Override
    public long getProcessingPatternLimit() {
        return Long.MAX_VALUE;
    }

    @Override
    public List<ResourceTag> getTags() {
        return List.of();
    }

    @Override
    public ResourceType getResourceType() {
        return GenericRsResourceType.INSTANCE;
    }

    @Override
    public boolean equals(final Object object) {
        // Equal only to another GenericRsResource with an equal AE2 key, which matches hashCode.
        return object instanceof GenericRsResource other && aeKey.equals(other.aeKey);
    }

    @Override
    public int hashCode() {
        return aeKey.hashCode();
    }

    @Override
    public String toString() {
        return "GenericRsResource[" + aeKey + "]";
    }
}
