// Stand-in for Minecraft's GUI graphics: records what is drawn, so a run can read it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();

    public void drawString(String text, int x, int y) {
        drawn.add(text + "@" + x + "," + y);
    }

    public List<String> drawn() {
        return drawn;
    }
}
