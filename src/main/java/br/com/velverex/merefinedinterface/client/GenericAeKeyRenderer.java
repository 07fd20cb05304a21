/*
 * Renders GenericAeKey entries on the AE2 client by handing each key's wrapped resource to the
 * Refined Storage rendering looked up for that resource's class. GUI icons and tooltips are
 * produced directly from the key. In-world rendering is split into two steps: extract copies the
 * key into a State object, and submit later draws from that stored key.
 */
package br.com.velverex.merefinedinterface.client;

import appeng.client.api.AEKeyRenderer;

import br.com.velverex.merefinedinterface.bridge.generic.GenericAeKey;

import com.mojang.blaze3d.vertex.PoseStack;
import com.refinedmods.refinedstorage.common.api.RefinedStorageClientApi;
import com.refinedmods.refinedstorage.common.api.support.resource.ResourceRendering;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public final class GenericAeKeyRenderer implements AEKeyRenderer<GenericAeKey, GenericAeKeyRenderer.State> {
    public static final class State {
        /**
         * Filled by extract and read by submit; stays null on a freshly created State.
         */
        private GenericAeKey key;
    }

    @Override
    public void drawInGui(final Minecraft minecraft, final GuiGraphicsExtractor guiGraphics, final int x, final int y,
            final GenericAeKey key) {
        rendering(key).render(key.resource(), guiGraphics, x, y);
    }

    public Class<State> stateClass() {
        return State.class;
    }

    @Override
    public State createState() {
        return new State();
    }

    @Override
    public void extract(final State state, final GenericAeKey key, final Level level, final int partialTicks) {
        state.key = key;
    }

    @Override
    public void submit(final PoseStack poseStack, final State state, final SubmitNodeCollector collector,
            final int packedLight) {
        // A State that has not been through extract yet has no key, so nothing is drawn.
        if (state.key != null) {
            rendering(state.key).render(state.key.resource(), poseStack, collector, packedLight, 0L);
        }
    }

    @Override
    public List<Component> getTooltip(final GenericAeKey key) {
        return rendering(key).getTooltip(key.resource());
    }

    private static ResourceRendering rendering(final GenericAeKey key) {
        // The lookup uses the runtime class of the wrapped resource rather than the key, so every
        // key wrapping the same resource class gets the same rendering result.
        return RefinedStorageClientApi.INSTANCE.getResourceRendering(key.resource().getClass());
    }
}
