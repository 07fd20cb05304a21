// Stand-in for Refined Storage's ResourceCodecs: saves and sends any resource by its resource type id from the
// resource type registry ("type" plus the type's own fields; on the network, the id then the type's stream form).
package com.refinedmods.refinedstorage.common.support.resource;

import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.resource.PlatformResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ResourceCodecs {
    public static final Codec<PlatformResourceKey> CODEC = Codec.of(resource -> {
        var tag = new CompoundTag();
        tag.putString("type", idOf(resource.getResourceType()).toString());
        resource.getResourceType().getMapCodec().encode(resource, tag);
        return tag;
    }, tag -> typeOf(((CompoundTag) tag).getString("type")).getMapCodec().decode((CompoundTag) tag));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlatformResourceKey> STREAM_CODEC = StreamCodec.of(
            (buffer, resource) -> {
                buffer.writeUtf(idOf(resource.getResourceType()).toString());
                resource.getResourceType().getStreamCodec().encode(buffer, resource);
            },
            buffer -> typeOf(buffer.readUtf()).getStreamCodec().decode(buffer));

    private ResourceCodecs() {
    }

    private static Identifier idOf(ResourceType type) {
        return RefinedStorageApi.INSTANCE.getResourceTypeRegistry().getId(type)
                .orElseThrow(() -> new IllegalArgumentException("Unregistered resource type " + type));
    }

    private static ResourceType typeOf(String id) {
        return RefinedStorageApi.INSTANCE.getResourceTypeRegistry().get(Identifier.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown resource type " + id));
    }
}
