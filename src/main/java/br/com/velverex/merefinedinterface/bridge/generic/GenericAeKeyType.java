/*
 * Singleton AE2 key type for GenericAeKey, registered by BridgeGenericTypes.registerAe. It names
 * the type rs_generic with a translatable label and gives AE2 the key's map codec and packet
 * decoder.
 */
package br.com.velverex.merefinedinterface.bridge.generic;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class GenericAeKeyType extends AEKeyType {

    public static final GenericAeKeyType INSTANCE = new GenericAeKeyType();

    private GenericAeKeyType() {
        super(
                Identifier.fromNamespaceAndPath("me_refined_interface", "rs_generic"),
                GenericAeKey.class,
                Component.translatable("resource_type.me_refined_interface.rs_generic")
        );
    }

    @Override
    public MapCodec<? extends AEKey> codec() {
        return GenericAeKey.MAP_CODEC;
    }

    @Override
    public AEKey readFromPacket(final RegistryFriendlyByteBuf buffer) {
        // Decodes with the stream codec that GenericAeKey.writeToPacket mirrors.
        return GenericAeKey.STREAM_CODEC.decode(buffer);
    }

    @Override
    public int getAmountPerByte() {
        // Counts one unit of amount per byte in AE2's byte accounting.
        return 1;
    }
}
