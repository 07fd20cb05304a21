// Stand-in for AE2's AEKeyRenderer: draws one kind of key in screens and in the world.
package appeng.client.api;

import appeng.api.stacks.AEKey;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public interface AEKeyRenderer<K extends AEKey, S> {
    void drawInGui(Minecraft minecraft, GuiGraphicsExtractor guiGraphics, int x, int y, K what);

    /** A fresh render state, filled by extract and read by submit. */
    S createState();

    void extract(S state, K what, Level level, int partialTicks);

    void submit(PoseStack poseStack, S state, SubmitNodeCollector collector, int packedLight);

    List<Component> getTooltip(K what);
}
