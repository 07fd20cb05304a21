// Stand-in for AE2's AEKey: a kind of resource without an amount, saved and sent by its key type.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AEKey {
    private static final String TYPE_FIELD = "#t";

    /** Saves any key as a compound tag: its key type id plus the fields of the key type's codec. */
    @SuppressWarnings("unchecked")
    public static final Codec<AEKey> CODEC = Codec.of(key -> {
        var tag = new CompoundTag();
        tag.putString(TYPE_FIELD, key.getType().getId().toString());
        ((MapCodec<AEKey>) key.getType().codec()).encode(key, tag);
        return tag;
    }, tag -> {
        var compound = (CompoundTag) tag;
        var type = AEKeyTypes.get(Identifier.parse(compound.getString(TYPE_FIELD)));
        if (type == null) {
            throw new IllegalArgumentException("Unknown key type " + compound.getString(TYPE_FIELD));
        }
        return type.codec().decode(compound);
    });

    private Component displayName;

    public static void writeKey(RegistryFriendlyByteBuf buffer, AEKey key) {
        buffer.writeUtf(key.getType().getId().toString());
        key.writeToPacket(buffer);
    }

    /** Returns null when the key type is not registered. */
    public static AEKey readKey(RegistryFriendlyByteBuf buffer) {
        var type = AEKeyTypes.get(Identifier.parse(buffer.readUtf()));
        return type == null ? null : type.readFromPacket(buffer);
    }

    public abstract AEKeyType getType();

    public abstract Object getPrimaryKey();

    public abstract Identifier getId();

    public abstract void writeToPacket(RegistryFriendlyByteBuf buffer);

    protected abstract Component computeDisplayName();

    public AEKey dropSecondary() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public void toTag(ValueOutput output) {
        output.store((MapCodec<AEKey>) getType().codec(), this);
    }

    public String getModId() {
        return getId().getNamespace();
    }

    /**
     * Every key gives an empty stack here unless its type overrides this, whereas in AE2 each key
     * type supplies its own item for display and filters.
     */
    public ItemStack wrapForDisplayOrFilter() {
        return ItemStack.EMPTY;
    }

    /**
     * Keys drop nothing here unless their type overrides this, whereas in AE2 each key type
     * decides its own drops when a storage is broken.
     */
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
    }

    public boolean hasComponents() {
        return false;
    }

    public final Component getDisplayName() {
        if (displayName == null) {
            displayName = computeDisplayName();
        }
        return displayName;
    }

    public long getAmountPerOperation() {
        return 1;
    }

    public boolean matches(GenericStack stack) {
        return stack != null && equals(stack.what());
    }

    public String formatAmount(long amount, AmountFormat format) {
        if (format == AmountFormat.FULL || amount < 1000) {
            return String.format(Locale.ROOT, "%,d", amount);
        }
        String units = "kMGTPE";
        int unit = -1;
        double value = amount;
        while (value >= 1000 && unit < units.length() - 1) {
            value /= 1000;
            unit++;
        }
        // One decimal, cut rather than rounded, and left out when it is zero: 1234 is "1.2k".
        String text = String.format(Locale.ROOT, "%.1f", Math.floor(value * 10) / 10);
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + units.charAt(unit);
    }
}
