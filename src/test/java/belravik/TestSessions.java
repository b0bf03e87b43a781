package belravik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import belravik.config.BelraVikConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.PlaySession;

/**
 * Starts play sessions for the tests, through the stand-in loader as the game does. Each session has a fresh
 * world and a player of its own name, so the mod's per-player state does not carry from one test to another;
 * the config starts at its defaults.
 */
public final class TestSessions {
    public static final Path GAME_DIR = FabricLoader.getInstance().getGameDir();
    public static final Path CONFIG_FILE = GAME_DIR.resolve("config").resolve("last-blossom.json");

    private TestSessions() {
    }

    public static PlaySession start(String playerName, ByteArrayOutputStream out) throws IOException {
        Files.createDirectories(GAME_DIR);
        PlaySession session = PlaySession.start(Files.createTempDirectory(GAME_DIR, "world"),
                new PrintStream(out, true), playerName);
        Files.deleteIfExists(CONFIG_FILE);
        BelraVikConfig.load();
        return session;
    }

    public static void run(PlaySession session, String... commands) {
        for (String command : commands) {
            session.run(command);
        }
    }

    public static PlaySession start(String playerName) throws IOException {
        return start(playerName, new ByteArrayOutputStream());
    }
}
