// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

/**
 * Lacks Minecraft's flowing water and lava.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty");
    public static final Fluid WATER = new Fluid("minecraft:water");
    public static final Fluid LAVA = new Fluid("minecraft:lava");

    private Fluids() {
    }
}
