// Stand-in for AE2's AEKeyRendering: the renderer registered per key type, and dispatch to it.
package appeng.client.api;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class AEKeyRendering {
    private static final Map<AEKeyType, AEKeyRenderer<?, ?>> RENDERERS = new ConcurrentHashMap<>();

    private AEKeyRendering() {
    }

    public static <K extends AEKey> void register(AEKeyType type, Class<K> keyClass, AEKeyRenderer<K, ?> renderer) {
        RENDERERS.put(type, renderer);
    }

    /** The renderer registered for the key type, or null. */
    public static AEKeyRenderer<?, ?> get(AEKeyType type) {
        return RENDERERS.get(type);
    }

    /** A key whose type has no renderer is drawn as its display name. */
    public static void drawInGui(Minecraft minecraft, GuiGraphicsExtractor guiGraphics, int x, int y, AEKey what) {
        var renderer = rendererFor(what);
        if (renderer != null) {
            renderer.drawInGui(minecraft, guiGraphics, x, y, what);
        } else {
            guiGraphics.drawString(what.getDisplayName().getString(), x, y);
        }
    }

    public static List<Component> getTooltip(AEKey what) {
        var renderer = rendererFor(what);
        return renderer != null ? renderer.getTooltip(what) : List.of(what.getDisplayName());
    }

    @SuppressWarnings("unchecked")
    private static AEKeyRenderer<AEKey, ?> rendererFor(AEKey what) {
        return (AEKeyRenderer<AEKey, ?>) RENDERERS.get(what.getType());
    }
}
