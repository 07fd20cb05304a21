// Stand-in for Soulplied Energistics' SoulKey: the one AE key for souls, loaded by name.
package com.buuz135.soulplied_energistics.applied;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class SoulKey extends AEKey {
    public static final SoulKey INSTANCE = new SoulKey();
    private static final Identifier ID = Identifier.fromNamespaceAndPath("soulplied_energistics", "soul");
    public static final AEKeyType TYPE = new AEKeyType(ID, SoulKey.class, Component.literal("Soul")) {
        @Override
        public MapCodec<SoulKey> codec() {
            return MapCodec.of((key, tag) -> { }, tag -> INSTANCE);
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return INSTANCE;
        }
    };

    static {
        AEKeyTypes.register(TYPE);
    }

    private SoulKey() {
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public Object getPrimaryKey() {
        return this;
    }

    @Override
    public Identifier getId() {
        return ID;
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
    }

    @Override
    protected Component computeDisplayName() {
        return Component.literal("Soul");
    }
}
