// Stand-in for Minecraft's Item: equal by identity, named by its registry id.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Item implements ItemLike {
    private static final Map<String, Item> BY_ID = new ConcurrentHashMap<>();
    private final String id;

    public Item(Properties properties) {
        this.id = properties.id;
        BY_ID.put(id, this);
    }

    /**
     * The item with this registry id, or null (as the item registry's lookup; used by resource codecs).
     */
    public static Item byId(String id) {
        return Items.AIR == null ? null : BY_ID.get(id); // touching Items makes the vanilla items exist
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return id;
    }

    public static class Properties {
        private String id = "unnamed";

        public Properties setId(String id) {
            this.id = id;
            return this;
        }
    }
}
