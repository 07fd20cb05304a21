// Stand-in for Minecraft's PoseStack: the renderer's transform stack, carried and not used here.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
