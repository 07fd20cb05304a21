// Stand-in for Minecraft's client language: en_us texts from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class Language {
    private static final Map<String, Map<String, String>> BY_NAMESPACE = new HashMap<>();

    private Language() {
    }

    /**
     * A key such as block.mod_id.name is looked up in mod_id's lang file; a key without text
     * reads as itself.
     */
    static synchronized String translate(String key) {
        String[] parts = key.split("\\.");
        if (parts.length < 2) {
            return key;
        }
        return BY_NAMESPACE.computeIfAbsent(parts[1], Language::load).getOrDefault(key, key);
    }

    private static Map<String, String> load(String namespace) {
        var texts = new HashMap<String, String>();
        try {
            var files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            for (var url : Collections.list(files)) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    texts.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts;
    }
}
