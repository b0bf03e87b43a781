// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Text; a translatable one reads its key from the en_us language files in the resources. */
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    static Component translatable(String key) {
        return new Translatable(key);
    }

    /** Text looked up by its key when it is read. */
    record Translatable(String key) implements Component {
        @Override
        public String getString() {
            return Language.get(key);
        }
    }

    final class Language {
        private static final Map<String, String> LOADED = new HashMap<>();
        private static final java.util.Set<String> NAMESPACES = new java.util.HashSet<>();

        private Language() {
        }

        /** The translation of a key, or the key itself; namespaces are looked up from the key's parts. */
        static synchronized String get(String key) {
            for (String part : key.split("\\.")) {
                if (NAMESPACES.add(part)) {
                    load(part);
                }
            }
            return LOADED.getOrDefault(key, key);
        }

        private static void load(String namespace) {
            String path = "assets/" + namespace + "/lang/en_us.json";
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) {
                    return;
                }
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    LOADED.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }
}
