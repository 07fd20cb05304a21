// Stand-in for Minecraft's creative mode tab type.
package net.minecraft.world.item;

public class CreativeModeTab {
}
