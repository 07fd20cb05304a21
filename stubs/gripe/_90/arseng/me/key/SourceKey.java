// Stand-in for Ars Energistique's SourceKey: the one AE key for source.
package gripe._90.arseng.me.key;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class SourceKey extends AEKey {
    public static final SourceKey KEY = new SourceKey();
    private static final Identifier ID = Identifier.fromNamespaceAndPath("arseng", "source");
    public static final AEKeyType TYPE = new AEKeyType(ID, SourceKey.class, Component.literal("Source")) {
        @Override
        public MapCodec<SourceKey> codec() {
            return MapCodec.of((key, tag) -> { }, tag -> KEY);
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return KEY;
        }
    };

    static {
        AEKeyTypes.register(TYPE);
    }

    private SourceKey() {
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
        return Component.literal("Source");
    }
}
