// Stand-in for Fabric Loader (part of the stand-in loader): the -javaagent that boots Mixin and passes classes through it.
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StandInAgent implements ClassFileTransformer {
    /** Classes that are never mixin targets: the JDK, the libraries the loader runs on, the test runner, the loader. */
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/google/gson/", "org/slf4j/", "org/junit/", "org/opentest4j/", "org/apiguardian/",
            "org/apache/maven/", "net/fabricmc/loader/impl/"};
    /** Returned for a class that a mixin failed on: it then fails to load (ClassFormatError), as under Fabric Loader. */
    private static final byte[] BROKEN = {0};

    private static volatile boolean active;
    private final IMixinTransformer transformer;
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

    private StandInAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Boots Mixin, adds the mixin configs that every fabric.mod.json on the class path names, moves Mixin to its
     * DEFAULT phase on the client side (the session is an integrated server and a client, so every config applies)
     * and from then on passes each class through the mixin transformer.
     */
    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : StandInLoader.mods()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.isJsonObject()
                            ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        IMixinTransformer transformer = service.transformerFactory.createTransformer();
        service.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new StandInAgent(transformer));
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || redefined != null || busy.get()) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        busy.set(true);
        try {
            String className = name.replace('/', '.');
            byte[] result = transformer.transformClassBytes(className, className, bytes);
            return result == bytes ? null : result;
        } catch (Throwable t) {
            // The JVM would drop this error and load the class unchanged: print it and make the class unloadable.
            System.err.println("[stand-in loader] mixin failed on " + name + ":");
            t.printStackTrace();
            return BROKEN;
        } finally {
            busy.set(false);
        }
    }
}
