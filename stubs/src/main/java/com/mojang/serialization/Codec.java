// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Turns a value into a JSON tree and back; player data is stored as such trees. */
public interface Codec<A> {
    JsonElement encode(A value);

    A decode(JsonElement json);
}
