// Stand-in for AE2's AEKeyType: a kind of key (items, fluids, ...), with its id and codecs.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Key type with id and description; keyClass is ignored, while AE2 stores it for getKeyClass.
 */
public abstract class AEKeyType {
    private final Identifier id;
    private final Component description;

    public AEKeyType(Identifier id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.description = description;
    }

    public final Identifier getId() {
        return id;
    }

    public Component getDescription() {
        return description;
    }

    public abstract MapCodec<? extends AEKey> codec();

    public abstract AEKey readFromPacket(RegistryFriendlyByteBuf buffer);

    public int getAmountPerByte() {
        return 8;
    }

    public int getAmountPerOperation() {
        return 1;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
