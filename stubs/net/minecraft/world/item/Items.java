// Stand-in for Minecraft's Items: a few vanilla items for runs and tests.
package net.minecraft.world.item;

/**
 * Only seven of Minecraft's items are defined here.
 */
public final class Items {
    public static final Item AIR = item("air");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item COBBLESTONE = item("cobblestone");
    public static final Item STONE = item("stone");
    public static final Item REDSTONE = item("redstone");

    private Items() {
    }

    private static Item item(String name) {
        return new Item(new Item.Properties().setId("minecraft:" + name));
    }
}
