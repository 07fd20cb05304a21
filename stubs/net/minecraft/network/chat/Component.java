// Stand-in for Minecraft's text component.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    /**
     * Reads as the client's language does: the key's text from the lang files on the classpath.
     */
    static MutableComponent translatable(String key) {
        return new MutableComponent(() -> Language.translate(key));
    }
}
