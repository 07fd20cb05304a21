// Stand-in base for the optional mods' AE keys that have one instance per key type (soul, source).
package appeng.me.standin;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class SingletonKey extends AEKey {
    private final Identifier id;
    private final String name;
    private final AEKeyType type;

    /**
     * Registers the key's type; its codecs write nothing and read this one key.
     */
    protected SingletonKey(Identifier id, String name) {
        this.id = id;
        this.name = name;
        this.type = new AEKeyType(id, getClass(), Component.literal(name)) {
            @Override
            public MapCodec<SingletonKey> codec() {
                return MapCodec.of((key, tag) -> { }, tag -> SingletonKey.this);
            }

            @Override
            public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
                return SingletonKey.this;
            }
        };
        AEKeyTypes.register(type);
    }

    @Override
    public AEKeyType getType() {
        return type;
    }

    @Override
    public Object getPrimaryKey() {
        return this;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
    }

    @Override
    protected Component computeDisplayName() {
        return Component.literal(name);
    }
}
