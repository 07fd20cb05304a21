// Stand-in for AE2's AEItemKey: an item and its components, equal by both.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class AEItemKey extends AEKey {
    /** Saves the item id and, when set, the custom data tag. */
    public static final MapCodec<AEItemKey> MAP_CODEC = MapCodec.of((key, tag) -> {
        tag.putString("id", key.item.toString());
        var data = key.components.get(DataComponents.CUSTOM_DATA);
        // Custom data is the only component kept, and any other is lost on decode, unlike AE2,
        // whose codec saves the whole patch.
        if (data != null) {
            tag.put("custom_data", data.copyTag());
        }
    }, tag -> new AEItemKey(Item.byId(tag.getString("id")), tag.contains("custom_data")
            ? new DataComponentPatch(Map.of(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("custom_data"))))
            : DataComponentPatch.EMPTY));
    public static final AEKeyType TYPE = new AEKeyType(Identifier.fromNamespaceAndPath("ae2", "i"), AEItemKey.class,
            Component.literal("Items")) {
        @Override
        public MapCodec<AEItemKey> codec() {
            return MAP_CODEC;
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            // writeToPacket sends only the item id, so every component is dropped in transit,
            // unlike AE2, which sends the patch.
            return new AEItemKey(Item.byId(buffer.readUtf()), DataComponentPatch.EMPTY);
        }
    };

    private final Item item;
    private final DataComponentPatch components;

    private AEItemKey(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    /** Null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.getItem(), stack.getComponentsPatch());
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return item;
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return new ItemStack(item, count, components);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public Object getPrimaryKey() {
        return item;
    }

    @Override
    public Identifier getId() {
        return Identifier.parse(item.toString());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(item.toString());
    }

    @Override
    protected Component computeDisplayName() {
        // Uses the item's toString, not the stack's hover name as AE2 does.
        return Component.literal(item.toString());
    }

    @Override
    public ItemStack wrapForDisplayOrFilter() {
        return toStack();
    }

    @Override
    public boolean hasComponents() {
        return !components.isEmpty();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof AEItemKey other && item == other.item && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, components);
    }

    @Override
    public String toString() {
        return components.isEmpty() ? item.toString() : item + "" + components.values();
    }
}
