// Stand-in for Fabric Loader (part of the stand-in loader): reads fabric.mod.json, creates and calls the entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class StandInLoader {
    private static List<JsonObject> mods;
    private static final Map<String, Object> instances = new HashMap<>();
    private static boolean launched;

    private StandInLoader() {
    }

    /**
     * Calls every "main" entrypoint's onInitialize, then every "client" entrypoint's onInitializeClient; once per
     * JVM, a second call does nothing. The JVM must have been started with the stubs jar as -javaagent, which
     * applies the mixins.
     */
    public static synchronized void launch() {
        if (launched) {
            return;
        }
        if (!StandInAgent.isActive()) {
            throw new IllegalStateException("mixins are not applied: start java with -javaagent:<the stubs jar>");
        }
        launched = true;
        for (ModInitializer entrypoint : getEntrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        for (ClientModInitializer entrypoint : getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
    }

    /**
     * The instances of the classes every fabric.mod.json lists under the entrypoint key, in order; each class is
     * created once, on first request, and shared between keys.
     */
    public static synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(key)) {
                for (JsonElement value : entrypoints.getAsJsonArray(key)) {
                    result.add(type.cast(instance(value.getAsString())));
                }
            }
        }
        return result;
    }

    private static Object instance(String className) {
        Object instance = instances.get(className);
        if (instance == null) {
            try {
                instance = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create entrypoint " + className, e);
            }
            instances.put(className, instance);
        }
        return instance;
    }

    /** Every fabric.mod.json on the class path, parsed. */
    static synchronized List<JsonObject> mods() {
        if (mods == null) {
            mods = new ArrayList<>();
            try {
                for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mods;
    }
}
