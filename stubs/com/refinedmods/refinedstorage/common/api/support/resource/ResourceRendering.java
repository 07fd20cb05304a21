// Stand-in for Refined Storage's ResourceRendering: draws a resource in a GUI or the world, and gives its tooltip.
package com.refinedmods.refinedstorage.common.api.support.resource;

import com.mojang.blaze3d.vertex.PoseStack;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.chat.Component;

public interface ResourceRendering {
    void render(ResourceKey resource, GuiGraphicsExtractor graphics, int x, int y);

    void render(ResourceKey resource, PoseStack poseStack, SubmitNodeCollector collector, int packedLight, long seed);

    List<Component> getTooltip(ResourceKey resource);
}
