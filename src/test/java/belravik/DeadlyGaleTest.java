/*
 * Runs Deadly Gale through scripted sessions. Firing spends every Windswept stack and one point of
 * sword durability, the bolt explodes on the first mob it reaches and damages mobs in the blast,
 * and on its return it gives the stacks back plus one for each extra victim. Other tests keep a
 * bolt in flight across quit, join and a new session through player data, show that a bolt stopped
 * by a block or its range gives nothing back, follow the returning bolt to a moved owner, and feed
 * DeadlyGaleManager.load saved bolts with one field corrupted.
 */
package belravik;

import static belravik.TestSessions.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import belravik.config.BelraVikConfig;
import belravik.effect.ModEffects;
import belravik.special.DeadlyGaleManager;
import belravik.special.WindsweptManager;

import net.minecraft.client.main.PlaySession;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.junit.jupiter.api.Test;

/** Deadly Gale (K) at the default speed of 7.5 blocks a tick, and its state kept in the player data. */
class DeadlyGaleTest {
    private static PlaySession start(String name, String... commands) throws Exception {
        PlaySession session = TestSessions.start(name);
        run(session, commands);
        return session;
    }

    private static float health(PlaySession session, String name) {
        return ((LivingEntity) session.entity(name)).getHealth();
    }

    @Test
    void galeSpendsStacksExplodesOnTheMobAndBringsThemBackPlusOnePerExtraVictim() throws Exception {
        PlaySession s = start("Galer", "give main last_blossom", "spawn a zombie -1.5 0 0 health 1000",
                "spawn z zombie 20 0 0 health 100", "spawn y zombie 20.8 0 0 health 100", "look 1 0 0");
        ServerPlayer p = s.player();
        // Three hits 11 ticks apart build 3 stacks on the dummy a, which stands behind the player,
        // away from the bolt's path.
        for (int i = 0; i < 3; i++) {
            run(s, "hit a", "tick 11");
        }
        assertEquals(3, WindsweptManager.getStacks(p));
        int damage = p.getMainHandItem().getDamageValue();
        ServerLevel level = s.server().overworld();
        // Drains earlier sounds so the next take holds only what the gale made.
        level.takeSounds();
        run(s, "key deadly_gale tap", "tick 3");
        assertEquals(0, WindsweptManager.getStacks(p));
        assertEquals(damage + 1, p.getMainHandItem().getDamageValue());
        assertTrue(level.takeSounds().containsKey("minecraft:entity.wind_charge.throw"));
        assertTrue(level.takeParticles().containsKey("minecraft:cherry_leaves"));
        // 10 damage x 3 stacks x 15 %, to both mobs in the 1.5-block blast
        assertEquals(95.5F, health(s, "z"));
        assertEquals(95.5F, health(s, "y"));
        // The return gives back the 3 spent stacks plus 1 for the second victim y: 4.
        s.tick(3);
        assertEquals(4, WindsweptManager.getStacks(p));
        assertTrue(level.takeSounds().containsKey("minecraft:entity.breeze.charge"));
    }

    @Test
    void stacksAndABoltInFlightSurviveQuitJoinAndANewSession() throws Exception {
        PlaySession s = start("Keeper", "give main last_blossom", "look 1 0 0", "spawn z zombie 100 0 0 health 100");
        WindsweptManager.addStacks(s.player(), 3);
        run(s, "key deadly_gale tap", "tick 6");
        WindsweptManager.addStacks(s.player(), 2);
        // The bolt is saved mid-flight and sits out 40 ticks while the owner is away, so z keeps
        // its full 100 health.
        run(s, "tick 5", "quit", "tick 40", "join");
        assertEquals(100F, health(s, "z"));
        s.tick(1);
        assertEquals(2, WindsweptManager.getStacks(s.player()));
        assertEquals(195, s.player().getEffect(ModEffects.WINDSWEPT).getDuration());
        ServerPlayer before = s.player();
        run(s, "tick 1", "quit");
        // a new game starts with nothing in memory: what comes back is what the player data holds
        WindsweptManager.clear(before);
        DeadlyGaleManager.clearOwner(before);
        PlaySession next = PlaySession.start(s.server().getWorldPath(), new PrintStream(new ByteArrayOutputStream()),
                "Keeper");
        // The reloaded bolt hits z for 10 × 3 × 15 % = 4.5, leaving 95.5.
        run(next, "spawn z zombie 100 0 0 health 100", "tick 2");
        assertEquals(2, WindsweptManager.getStacks(next.player()));
        assertEquals(95.5F, health(next, "z"));
        next.tick(14);
        // 14 ticks later the bolt is back: the 2 stacks held plus the 3 it carried make 5.
        assertEquals(5, WindsweptManager.getStacks(next.player()));
    }

    @Test
    void boltWithoutStacksIsNotFiredAndOneStoppedByABlockOrItsRangeGivesNothingBack() throws Exception {
        PlaySession s = start("Misser", "give main last_blossom", "look 1 0 0", "spawn z zombie 20 0 0 health 100",
                "block 10 1 0", "spawn y zombie 0 0 21.5 health 100", "key deadly_gale tap", "tick 5");
        ServerPlayer p = s.player();
        // With no stacks nothing is fired: no durability is spent and no sound plays.
        assertEquals(0, p.getMainHandItem().getDamageValue());
        assertTrue(s.server().overworld().takeSounds().isEmpty());

        WindsweptManager.addStacks(p, 3);
        // The block 10 blocks out stops the bolt before z at 20, and the 3 stacks and one point of
        // durability are spent anyway.
        run(s, "key deadly_gale tap", "tick 10");
        assertEquals(100F, health(s, "z"));
        assertEquals(0, WindsweptManager.getStacks(p));
        assertEquals(1, p.getMainHandItem().getDamageValue());

        // range 20 ends the bolt 20.6 blocks out; the mob's widened box begins at 20.9
        BelraVikConfig.get().deadlyGaleMaxRangeBlocks = 20.0;
        try {
            WindsweptManager.addStacks(p, 3);
            run(s, "look 0 0 1", "key deadly_gale tap", "tick 10");
            assertEquals(100F, health(s, "y"));
            assertEquals(0, WindsweptManager.getStacks(p));
        } finally {
            // Put back to 128, the default, so later tests keep the full range.
            BelraVikConfig.get().deadlyGaleMaxRangeBlocks = 128.0;
        }
    }

    @Test
    void returningBoltFollowsItsOwnerAndArrivesWithinOneStepAndThreeQuarters() throws Exception {
        PlaySession s = start("GaleCatcher", "give main last_blossom", "look 1 0 0", "spawn z zombie 12 0 0 health 100");
        WindsweptManager.addStacks(s.player(), 3);
        // z is 12 blocks out, so at 7.5 blocks a tick the bolt reaches it within the 2 ticks.
        run(s, "key deadly_gale tap", "tick 2");
        assertEquals(95.5F, health(s, "z"));
        // 38.10 blocks back: four steps of 7.5 leave 8.10, within 7.5 + 0.75
        run(s, "tp me -26.7 0 0", "tick 4");
        // After four return steps the bolt has not arrived; the fifth tick brings the 3 stacks.
        assertEquals(0, WindsweptManager.getStacks(s.player()));
        s.tick(1);
        assertEquals(3, WindsweptManager.getStacks(s.player()));
    }

    @Test
    void loadDropsEveryBoltThatFailsItsChecks() throws Exception {
        // Aimed straight up, the bolt has nothing to hit, so it is still outgoing when saved.
        PlaySession s = start("Loader", "give main last_blossom", "look 0 1 0");
        ServerPlayer p = s.player();
        ServerLevel level = s.server().overworld();
        WindsweptManager.addStacks(p, 2);
        run(s, "key deadly_gale tap", "tick 1");
        JsonObject saved = new JsonObject();
        DeadlyGaleManager.save(p, ValueOutput.of(saved));
        JsonObject bolt = saved.getAsJsonArray("BelraVikDeadlyGaleBolts").get(0).getAsJsonObject();

        // Each change breaks one field: an unknown dimension or phase, a missing coordinate, bad
        // or out-of-range numbers including 0 and 101 used stacks, a weapon that is not the sword,
        // no direction once the upward Y is zeroed, a bolt already at its 128-block range, and a
        // returning phase on the saved bolt.
        List<Consumer<JsonObject>> refused = List.of(
                b -> b.addProperty("Dimension", "Not A Dimension"),
                b -> b.addProperty("Phase", "SIDEWAYS"),
                b -> b.remove("X"),
                b -> b.addProperty("Travelled", -1),
                b -> b.addProperty("Speed", 0),
                b -> b.addProperty("MaxRange", 0),
                b -> b.addProperty("BaseDamage", Double.NaN),
                b -> b.addProperty("UsedStacks", 0),
                b -> b.addProperty("UsedStacks", 101),
                b -> b.addProperty("CarriedStacks", -1),
                b -> b.addProperty("CarriedStacks", 10_001),
                b -> b.getAsJsonObject("Weapon").addProperty("id", "minecraft:stick"),
                b -> b.addProperty("DirectionY", 0),
                b -> b.addProperty("Travelled", 128),
                b -> b.addProperty("Phase", "RETURNING"));
        for (Consumer<JsonObject> change : refused) {
            // A deep copy keeps each change from carrying into the next case.
            JsonObject copy = bolt.deepCopy();
            change.accept(copy);
            load(p, copy);
            JsonObject kept = new JsonObject();
            DeadlyGaleManager.save(p, ValueOutput.of(kept));
            // An empty save after load shows the corrupted bolt was dropped.
            assertFalse(kept.has("BelraVikDeadlyGaleBolts"), copy.toString());
        }

        // The untouched bolt is accepted and flies, giving off particles on the next tick.
        load(p, bolt);
        level.takeParticles();
        s.tick(1);
        assertFalse(level.takeParticles().isEmpty());
        // The player spent both stacks firing, so the 3 stacks after three ticks can only come
        // from this returning bolt reaching its owner.
        bolt.addProperty("Phase", "RETURNING");
        bolt.addProperty("CarriedStacks", 3);
        load(p, bolt);
        s.tick(3);
        assertEquals(3, WindsweptManager.getStacks(p));
    }

    private static void load(ServerPlayer player, JsonObject bolt) {
        // Wraps the single bolt in the same array key that save writes, which is the shape load
        // reads.
        JsonObject data = new JsonObject();
        JsonArray bolts = new JsonArray();
        bolts.add(bolt);
        data.add("BelraVikDeadlyGaleBolts", bolts);
        DeadlyGaleManager.load(player, ValueInput.of(data));
    }
}
