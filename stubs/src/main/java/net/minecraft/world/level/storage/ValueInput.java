// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/** Reads save data from a JSON object; a missing or mistyped value gives the default. */
public interface ValueInput {
    int getIntOr(String key, int defaultValue);

    String getStringOr(String key, String defaultValue);

    double getDoubleOr(String key, double defaultValue);

    <T> Optional<T> read(String key, Codec<T> codec);

    Iterable<ValueInput> childrenListOrEmpty(String key);

    /**
     * Minecraft reads save data from NBT tags; this stub reads a Gson JSON object instead.
     */
    static ValueInput of(JsonObject json) {
        return new ValueInput() {
            private JsonElement number(String key) {
                JsonElement element = json.get(key);
                return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                        ? element : null;
            }

            @Override
            public int getIntOr(String key, int defaultValue) {
                JsonElement element = number(key);
                return element != null ? element.getAsInt() : defaultValue;
            }

            @Override
            public String getStringOr(String key, String defaultValue) {
                JsonElement element = json.get(key);
                return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                        ? element.getAsString() : defaultValue;
            }

            @Override
            public double getDoubleOr(String key, double defaultValue) {
                JsonElement element = number(key);
                return element != null ? element.getAsDouble() : defaultValue;
            }

            @Override
            public <T> Optional<T> read(String key, Codec<T> codec) {
                JsonElement element = json.get(key);
                try {
                    // Any RuntimeException from the codec, such as ItemStack's decode meeting a
                    // missing field, becomes an empty result here with nothing reported.
                    return element == null ? Optional.empty() : Optional.ofNullable(codec.decode(element));
                } catch (RuntimeException e) {
                    return Optional.empty();
                }
            }

            @Override
            public Iterable<ValueInput> childrenListOrEmpty(String key) {
                List<ValueInput> children = new ArrayList<>();
                JsonElement element = json.get(key);
                if (element != null && element.isJsonArray()) {
                    for (JsonElement child : element.getAsJsonArray()) {
                        if (child.isJsonObject()) {
                            children.add(of(child.getAsJsonObject()));
                        }
                    }
                }
                return children;
            }
        };
    }
}
