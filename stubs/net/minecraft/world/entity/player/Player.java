// Stand-in for Minecraft's Player: keeps the last overlay message it was sent.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public class Player {
    private final String name;
    private Component overlayMessage;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
