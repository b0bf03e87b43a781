/*
 * Checks the config in three places: the JSON file, the server's live config object and the
 * client's synced copy in ServerConfigClientState. Tests script sessions through the config screen
 * commands, read the file back with Gson, and build a record by reflection to check the codec.
 * After each test the file is deleted and the config reloaded, which gives the defaults the other
 * tests expect, such as 20 Windswept stacks.
 */
package belravik;

import static belravik.TestSessions.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.RecordComponent;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import belravik.client.config.ServerConfigClientState;
import belravik.config.BelraVikConfig;
import belravik.config.BelraVikConfigData;
import belravik.effect.ModEffects;

import net.minecraft.client.main.PlaySession;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(TestSessions.CONFIG_FILE);
        BelraVikConfig.load();
    }

    private static JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(TestSessions.CONFIG_FILE)).getAsJsonObject();
    }

    @Test
    void operatorEditTravelsFromScreenToServerFileAndBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PlaySession session = TestSessions.start("ConfigOperator", out);
        // Operator rights count only after a quit and join; the screen then edits the server
        // config, and config save writes the file before the client's synced copy changes a tick
        // later.
        run(session, "op on", "quit", "join", "tick 2", "config", "config set windswept_max_stacks 3",
                "config set silk_step_max_charges 1", "config save", "tick 1");
        assertTrue(out.toString().contains("Last Blossom Settings (Server)"));
        assertEquals(3, file().get("windsweptMaxStacks").getAsInt());
        assertEquals(1, file().get("silkStepMaxCharges").getAsInt());
        session.tick(1);
        assertEquals(3, ServerConfigClientState.getConfig().windsweptMaxStacks());
        assertEquals(1, ServerConfigClientState.getConfig().silkStepMaxCharges());

        // The game acts on the new cap: five hits give three stacks.
        run(session, "give main last_blossom", "spawn z zombie 2 0 0 health 500");
        // Five hits, 11 ticks apart, would give five stacks, but the new cap of 3 holds them at 3,
        // which shows as amplifier 2 because the amplifier is one below the stack count.
        for (int i = 0; i < 5; i++) {
            run(session, "hit z", "tick 11");
        }
        assertEquals(2, session.player().getEffect(ModEffects.WINDSWEPT).getAmplifier());

        // Disconnected, the screen edits the local file.
        run(session, "quit", "config", "config set windswept_max_stacks 7", "config save");
        assertTrue(out.toString().contains("Last Blossom Settings (Local)"));
        assertEquals(7, file().get("windsweptMaxStacks").getAsInt());
        assertFalse(out.toString().contains("error"));
    }

    @Test
    void loadFillsMissingKeysClampsAndFallsBackOnAnUnreadableFile() throws Exception {
        PlaySession session = TestSessions.start("ConfigFile");
        // The file gives values out of range and several missing keys: 500 stacks is clamped to
        // 100 and a radius of -3 to 0.1, reversed orbit limits of 90 and 30 are swapped, and a
        // base radius of 200 is held to the maximum of 100. Missing keys take defaults such as 10
        // s decay and 128 blocks range.
        Files.writeString(TestSessions.CONFIG_FILE, "{\"windsweptMaxStacks\": 500, \"gracefulDeathRadiusPerStack\": -3,"
                + " \"silkStepDistanceBlocks\": 0, \"silkStepSpeedLevel\": 9, \"silkStepMaxCharges\": 5,"
                + " \"blossomHurricaneMinOrbitDegreesPerSecond\": 90, \"blossomHurricaneMaxOrbitDegreesPerSecond\": 30,"
                + " \"blossomHurricaneBaseRadiusBlocks\": 200, \"blossomHurricaneMaxRadiusBlocks\": 100}");
        BelraVikConfig.load();
        BelraVikConfig config = BelraVikConfig.get();
        assertEquals(10.0, config.windsweptDecaySeconds);
        assertEquals(128.0, config.deadlyGaleMaxRangeBlocks);
        assertEquals(100, config.windsweptMaxStacks);
        assertEquals(0.1, config.gracefulDeathRadiusPerStack);
        // A distance of 0 resets the silk-step movement group only.
        assertEquals(7.0, config.silkStepDistanceBlocks);
        // The reset also brings the speed level of 9 back to its default of 3, while the max
        // charges value of 5 is kept.
        assertEquals(3, config.silkStepSpeedLevel);
        assertEquals(5, config.silkStepMaxCharges);
        assertEquals(30.0, config.blossomHurricaneMinOrbitDegreesPerSecond);
        assertEquals(90.0, config.blossomHurricaneMaxOrbitDegreesPerSecond);
        assertEquals(100.0, config.blossomHurricaneBaseRadiusBlocks);
        // The file is rewritten with every key, clamped.
        assertEquals(44, file().size());
        assertEquals(100, file().get("windsweptMaxStacks").getAsInt());

        // The JSON is cut off after a trailing comma, so the whole file is unreadable; all values
        // fall back to their defaults and the file is left as it was.
        String unreadable = "{\"windsweptMaxStacks\": \"many\", \"silkStepMaxCharges\": 2,";
        Files.writeString(TestSessions.CONFIG_FILE, unreadable);
        BelraVikConfig.load();
        assertEquals(20, BelraVikConfig.get().windsweptMaxStacks);
        assertEquals(unreadable, Files.readString(TestSessions.CONFIG_FILE), "the user's file is kept");

        // On a disconnect with the file gone, the new file holds the defaults, not the values in memory.
        BelraVikConfig.get().gracefulDeathDamageBonusPercent = 33;
        Files.delete(TestSessions.CONFIG_FILE);
        session.run("quit");
        assertEquals(5.0, file().get("gracefulDeathDamageBonusPercent").getAsDouble());
    }

    @Test
    void editsFromPlayersWhoMayNotEditAreRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PlaySession session = TestSessions.start("ConfigPlayer", out);
        // Two ticks let the join sync reach the client before it is inspected.
        session.tick(2);
        assertFalse(ServerConfigClientState.isEditable());
        BelraVikConfigData synced = ServerConfigClientState.getConfig();
        // The screen of a client that may not edit sends nothing, so no answer comes back.
        run(session, "config", "config set windswept_max_stacks 4", "config save", "tick 2");
        // The same instance means no sync packet replaced the copy, so nothing was sent or
        // answered.
        assertSame(synced, ServerConfigClientState.getConfig());
        assertEquals(20, BelraVikConfig.get().windsweptMaxStacks);

        // Operator rights taken away after the sync: the server refuses the edit and answers with its values.
        run(session, "op on", "quit", "join", "tick 2", "op off", "config", "config set windswept_max_stacks 50",
                "config save", "tick 2");
        assertFalse(ServerConfigClientState.isEditable());
        assertEquals(20, ServerConfigClientState.getConfig().windsweptMaxStacks());
        assertEquals(20, BelraVikConfig.get().windsweptMaxStacks);
        assertEquals(20, file().get("windsweptMaxStacks").getAsInt());
        assertFalse(out.toString().contains("error"));
    }

    @Test
    void codecCarriesAll44ValuesInOrder() throws Exception {
        RecordComponent[] parts = BelraVikConfigData.class.getRecordComponents();
        assertEquals(44, parts.length);
        Class<?>[] types = new Class<?>[parts.length];
        Object[] values = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            types[i] = parts[i].getType();
            // Each slot gets a value set by its index, so swapping two slots of the same type in
            // the codec breaks equality: index 0 is true, index 1 is 2 and index 2 is 2.25, and a
            // boolean is true only at indices divisible by 5.
            values[i] = types[i] == boolean.class ? (Object) (i % 5 == 0) : types[i] == int.class ? (Object) (i + 1) : (Object) (i + 0.25);
        }
        BelraVikConfigData data = BelraVikConfigData.class.getDeclaredConstructor(types).newInstance(values);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        BelraVikConfigData.CODEC.encode(buf, data);
        assertEquals(data, BelraVikConfigData.CODEC.decode(buf));
        // No bytes left means the reader consumed exactly what the writer wrote.
        assertEquals(0, buf.readableBytes());
    }
}
