/*
 * Drives scripted play sessions through Blossom Hurricane and checks the server side through
 * BlossomHurricaneManager and WindsweptManager, and the client side through the visual snapshots
 * and the locked hotbar slot. Each test first snapshots the config, then edits fields on the live
 * config object, runs text commands such as spawn, hit, key, tick and render, and asserts. A
 * finally block hands the snapshot to restore, so an assertion failure cannot leak edited values
 * or a held key into later tests. The three tests cover a full hold-and-release cycle, which
 * entities the growing volume takes, and every way a channel can end.
 */
package belravik;

import static belravik.TestSessions.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import belravik.client.BlossomHurricaneClientState;
import belravik.client.BlossomHurricaneVisualClientState;
import belravik.config.BelraVikConfig;
import belravik.config.BelraVikConfigData;
import belravik.special.BlossomHurricaneManager;
import belravik.special.WindsweptManager;

import net.minecraft.client.main.PlaySession;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BlossomHurricaneTest {
    /** Releases L, so no key stays held into the next session, and puts the config back. */
    private static void restore(PlaySession session, BelraVikConfigData saved) {
        session.run("key blossom_hurricane up");
        // apply only resets memory; save also writes the file, which matters because the
        // end-of-channel test saves edited values and a quit reloads from that file.
        BelraVikConfig.apply(saved);
        BelraVikConfig.save();
    }

    private static boolean captured(PlaySession session, String name) {
        // The lookup takes the owner's UUID first, so it answers only for the hurricane of this
        // session's player.
        return BlossomHurricaneManager.isCaptured(session.player().getUUID(), session.entity(name).getUUID());
    }

    private static double radius(PlaySession session) {
        // Reads the client's visual of the local player's vortex, not the server's value, so it
        // trails the server by a tick; orElseThrow fails the test if no vortex is shown for the
        // player.
        return BlossomHurricaneVisualClientState.snapshots().stream()
                .filter(visual -> visual.ownerId().equals(session.player().getUUID())).findFirst().orElseThrow()
                .radius(1.0F);
    }

    @Test
    void holdingLWhirlsTheZombiesAndReleasingLetsThemGoAndFadesOut() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PlaySession session = TestSessions.start("Whirler", out);
        BelraVikConfigData saved = BelraVikConfig.snapshot();
        try {
            // A cap of 2 stacks and a 1 s decay mean the 30-tick hold that follows outlasts the
            // decay, so seeing 2 stacks afterwards shows the channel holds them at the cap.
            BelraVikConfig.get().windsweptMaxStacks = 2;
            BelraVikConfig.get().windsweptDecaySeconds = 1.0;
            ServerPlayer me = session.player();
            // Pressing L with no stacks must not start a channel. The spawns place two zombies 2
            // blocks out, a tamed wolf, a 500-health target d 40 blocks away, a player p 30 blocks
            // away and a player q beside the owner.
            run(session, "give main last_blossom", "spawn z1 zombie 2 0 0", "spawn z2 zombie 0 0 -2",
                    "spawn w wolf -2 0 0 tamed", "spawn d zombie 40 0 0 health 500", "spawn p player 30 0 0",
                    "spawn q player 1 0 1", "key blossom_hurricane down", "tick 2");
            assertFalse(BlossomHurricaneManager.isChanneling(me), "no stacks, no hurricane");

            // Two hits on d, 12 ticks apart, reach the 2-stack cap; L is then held for 30 ticks.
            // Switching to slot 4 during the channel is ignored on both server and client.
            run(session, "key blossom_hurricane up", "hit d", "tick 12", "hit d", "key blossom_hurricane down",
                    "tick 30", "slot 4", "tick 1", "render");
            assertTrue(BlossomHurricaneManager.isChanneling(me));
            // The owner spawned at the origin and is held there, weightless, while channeling.
            assertEquals(Vec3.ZERO, me.position());
            assertTrue(me.isNoGravity());
            assertEquals(2, WindsweptManager.getStacks(me), "held at the cap past the decay");
            assertEquals(0, me.getInventory().getSelectedSlot());
            assertEquals(0, BlossomHurricaneClientState.lockedHotbarSlot());
            for (String zombie : new String[] {"z1", "z2"}) {
                assertTrue(captured(session, zombie) && session.entity(zombie).isNoGravity(), zombie);
            }
            // z1 spawned at (2, 0, 0), so any other position shows the orbit has moved it.
            assertFalse(session.entity("z1").position().equals(new Vec3(2, 0, 0)), "whirled");
            assertFalse(captured(session, "w") || session.entity("w").isNoGravity(), "tamed wolf left alone");
            ((ServerPlayer) session.entity("p")).attack(me);
            assertEquals(Vec3.ZERO, me.getDeltaMovement(), "no knockback while channeling");
            // A captured player who leaves is let go first, so it is not saved weightless.
            assertTrue(captured(session, "q"));
            session.server().getPlayerList().remove((ServerPlayer) session.entity("q"));
            // The rejoining q is built as a new object, so its gravity flag can only come from the
            // state saved when it left.
            ServerPlayer back = new ServerPlayer(session.server(), session.server().overworld(), "q");
            session.server().getPlayerList().placeNewPlayer(back, null);
            assertFalse(back.isNoGravity());

            // One tick after release, the channel, the owner's weightlessness and all stacks are
            // gone, and z1 is free of capture, weightlessness and noPhysics.
            run(session, "key blossom_hurricane up", "tick 1");
            Entity z1 = session.entity("z1");
            assertFalse(BlossomHurricaneManager.isChanneling(me) || me.isNoGravity());
            assertEquals(0, WindsweptManager.getStacks(me));
            assertFalse(captured(session, "z1") || z1.isNoGravity() || z1.noPhysics);
            // Math.hypot uses only x and z, so a zombie that merely falls would not pass; it must
            // keep sideways speed above 0.01.
            assertTrue(Math.hypot(z1.getDeltaMovement().x, z1.getDeltaMovement().z) > 0.01, "let go with momentum");
            // The vortex fades over 3 s: 5 of 9 layers half way, none at the end.
            run(session, "tick 30", "render", "tick 31", "render");
            String printed = out.toString();
            // The 5-layer line is searched only after the first 9-layer line, so the order of the
            // renders is checked, and endsWith requires the last render to report 0.
            int nine = printed.indexOf("render: 9 submitted");
            assertTrue(nine > 0 && printed.indexOf("render: 5 submitted", nine) > nine
                    && printed.endsWith("render: 0 submitted" + System.lineSeparator()), printed);

            // Captured zombies were marked at full Graceful Death stacks: Detonate hurts them.
            run(session, "key detonate tap", "tick 2");
            // A zombie starts at 20 health, so any lower value shows Detonate hurt z1.
            assertTrue(((LivingEntity) z1).getHealth() < 20.0F);
        } finally {
            restore(session, saved);
        }
    }

    @Test
    void captureTakesMobsAndSurvivalPlayersInsideTheGrowingVolumeOnly() throws Exception {
        PlaySession session = TestSessions.start("Catcher");
        BelraVikConfigData saved = BelraVikConfig.snapshot();
        try {
            BelraVikConfig config = BelraVikConfig.get();
            // One stack is enough to channel. The radius starts at 5 and grows 0.3 per capture up
            // to 6.4, and an expansion of 200 blocks a second closes each gap within one tick.
            config.windsweptMaxStacks = 1;
            config.blossomHurricaneBaseRadiusBlocks = 5.0;
            config.blossomHurricaneRadiusPerEntityBlocks = 0.3;
            config.blossomHurricaneMaxRadiusBlocks = 6.4;
            config.blossomHurricaneExpansionSpeedBlocksPerSecond = 200.0;
            // Box edge 4.9 out, feet 0.05 above the floor 3 below, survival player, untamed wolf; then above the
            // radius of 5, feet 0.2 under the floor, box edge 6.45 out, the dragon, a tamed wolf, creative and
            // spectator players.
            run(session, "give main last_blossom", "spawn d zombie 40 0 0 health 500", "spawn edge zombie 5.2 0 0",
                    "spawn low zombie -2 -2.95 0", "spawn p player 3 0 1", "spawn wild wolf 1 0 -1",
                    "spawn high zombie 0 5.1 -2", "spawn under zombie 0 -3.2 2", "spawn far zombie 0 0 -6.75",
                    "spawn dragon ender_dragon 2 0 2", "spawn pet wolf -2 0 -2 tamed", "spawn c player 0 0 3",
                    "spawn s player 0 0 -3");
            ((Player) session.entity("c")).setGameMode(Player.GameMode.CREATIVE);
            ((Player) session.entity("s")).setGameMode(Player.GameMode.SPECTATOR);
            // Weightlessness keeps every entity at the height it spawned at, so its place inside
            // or outside the volume stays as set.
            for (String name : "edge low p wild high under far dragon pet c s".split(" ")) {
                session.entity(name).setNoGravity(true);
            }
            // hit d gives the single stack; one tick into the channel the four entities within the
            // base radius of 5 are captured.
            run(session, "hit d", "key blossom_hurricane down", "tick 1");
            for (String name : "edge low p wild".split(" ")) {
                assertTrue(captured(session, name), name);
            }
            // Four captures raise the radius to 6.2 on the next tick, and "high" is inside it; the fifth raises it
            // to the maximum 6.4. The client sees each radius a tick later.
            run(session, "tick 2");
            assertTrue(captured(session, "high"));
            // 5 + 4 × 0.3 = 6.2; the small tolerance absorbs rounding in the repeated sums.
            assertEquals(6.2, radius(session), 1.0E-9);
            run(session, "tick 1");
            // The fifth capture would give 5 + 5 × 0.3 = 6.5, which is held to the 6.4 maximum.
            assertEquals(6.4, radius(session), 1.0E-9);
            // Entities outside the volume, the dragon, the tamed wolf and the creative and
            // spectator players stay free even at full radius.
            for (String name : "under far dragon pet c s".split(" ")) {
                assertFalse(captured(session, name), name);
            }
        } finally {
            restore(session, saved);
        }
    }

    @Test
    void everyEndLetsTheCapturedGoAtAFreeSpotAndRestoresTheOwner() throws Exception {
        PlaySession session = TestSessions.start("Ender");
        BelraVikConfigData saved = BelraVikConfig.snapshot();
        try {
            // Saved, since a quit reloads the config from the file.
            BelraVikConfig config = BelraVikConfig.get();
            config.windsweptMaxStacks = 1;
            // A fast expansion makes z, 1.5 blocks out, a capture at once; zero vertical wander
            // keeps the owner at a fixed height, and a zero fade lets the final check expect an
            // empty visual list.
            config.blossomHurricaneExpansionSpeedBlocksPerSecond = 200.0;
            config.blossomHurricaneVerticalWanderIntensityPercent = 0.0;
            config.blossomHurricaneFadeSeconds = 0.0;
            BelraVikConfig.save();
            run(session, "give main last_blossom", "spawn d zombie 40 0 0 health 1000", "spawn z zombie 1.5 0 0");
            Entity z = session.entity("z");
            // Moved away (0.6 blocks is pulled back, 0.8 ends it), the sword lost, the feature disabled, a quit,
            // death.
            String[][] ends = {{"tp me 0.6 0 0", "tp me 0.8 0 0"}, {"give main stick"}, {"disable"}, {"quit"},
                    {"hurt me 100"}};
            // Each round waits 11 ticks, gives a fresh sword, hits d for one stack and holds L for
            // 2 ticks, then confirms both the channel and the capture of z before the ending is
            // applied.
            for (String[] end : ends) {
                run(session, "tick 11", "give main last_blossom", "hit d", "key blossom_hurricane down", "tick 2");
                ServerPlayer me = session.player();
                assertTrue(BlossomHurricaneManager.isChanneling(me) && captured(session, "z"), end[0]);
                for (String command : end) {
                    // The flag is set before every command and is false only for the disable
                    // round, which runs an empty command so the tick alone has to notice the
                    // disabled feature.
                    BelraVikConfig.get().enableBlossomHurricane = !command.equals("disable");
                    run(session, command.equals("disable") ? "" : command, "tick 1");
                    // Moving 0.6 blocks pulls the owner back to the origin; the round's next
                    // command, a move of 0.8, ends the channel.
                    if (command.startsWith("tp me 0.6")) {
                        assertEquals(Vec3.ZERO, me.position(), "pinned back within 0.75 blocks");
                    }
                }
                assertFalse(BlossomHurricaneManager.isChanneling(me) || me.isNoGravity(), end[0]);
                assertEquals(0, WindsweptManager.getStacks(me), end[0]);
                assertFalse(BlossomHurricaneManager.isCaptured(me.getUUID(), z.getUUID()) || z.isNoGravity(), end[0]);
                // noCollision confirms z was let go at a spot where its box collides with nothing.
                assertTrue(session.server().overworld().noCollision(z, z.getBoundingBox()), end[0]);
                BelraVikConfig.get().enableBlossomHurricane = true;
                // The quit round must join again; the others return the owner to the origin. L is
                // released so the next round presses it anew.
                run(session, end[0].equals("quit") ? "join" : "tp me 0 0 0", "key blossom_hurricane up", "tick 1");
                // A fade of 0 s drops the vortex at once.
                assertTrue(BlossomHurricaneVisualClientState.snapshots().isEmpty(), end[0]);
            }
        } finally {
            restore(session, saved);
        }
    }
}
