// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/** Writes save data into a JSON object. */
public interface ValueOutput {
    void discard(String key);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putDouble(String key, double value);

    <T> void store(String key, Codec<T> codec, T value);

    ValueOutputList childrenList(String key);

    interface ValueOutputList {
        ValueOutput addChild();
    }

    /**
     * Values land in a Gson JsonObject here, whereas Minecraft's ValueOutput writes NBT tags.
     */
    static ValueOutput of(JsonObject json) {
        return new ValueOutput() {
            @Override
            public void discard(String key) {
                json.remove(key);
            }

            @Override
            public void putInt(String key, int value) {
                json.addProperty(key, value);
            }

            @Override
            public void putString(String key, String value) {
                json.addProperty(key, value);
            }

            @Override
            public void putDouble(String key, double value) {
                json.addProperty(key, value);
            }

            @Override
            public <T> void store(String key, Codec<T> codec, T value) {
                json.add(key, codec.encode(value));
            }

            @Override
            public ValueOutputList childrenList(String key) {
                JsonArray array = new JsonArray();
                json.add(key, array);
                return () -> {
                    JsonObject child = new JsonObject();
                    array.add(child);
                    return of(child);
                };
            }
        };
    }
}
