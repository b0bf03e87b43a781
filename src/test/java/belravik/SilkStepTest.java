/*
 * Exercises Silk Step, the dash Last Blossom gives: how a double tap triggers and aims it, what it
 * grants afterwards, how its three charges are spent, refused and recharged, and when it blocks
 * damage. Dashes start either from silk_step key taps or directly through SilkStepManager.tryDash,
 * and charges are read back from SilkStepClientState.
 */
package belravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import belravik.client.SilkStepClientState;
import belravik.config.BelraVikConfig;
import belravik.special.SilkStepManager;

import net.minecraft.client.main.PlaySession;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class SilkStepTest {
    @Test
    void doubleTapDashesSevenBlocksWhereTheKeysPointThenGivesSpeed() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PlaySession session = TestSessions.start("SilkStepper", out);
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        // Facing -z while holding back makes the dash go to +z, which the position checks below
        // rely on.
        session.run("look 0 0 -10");
        session.run("move back");
        session.tick(1);
        // A single tap only opens the window; it runs out.
        session.run("key silk_step tap");
        session.tick(10);
        assertEquals(0.0, player.getZ(), 1.0E-9);

        // These two taps, two ticks apart, fall in one window and trigger the dash; the earlier
        // lone tap had run out after 10 ticks.
        session.run("key silk_step tap");
        session.tick(2);
        session.run("key silk_step tap");
        session.tick(4);
        // Back while facing -z is +z: 7 blocks over four ticks, then Speed III for 6 seconds.
        assertEquals(7.0, player.getZ(), 1.0E-9);
        assertEquals(0.0, player.getX(), 1.0E-9);
        MobEffectInstance speed = player.getEffect(MobEffects.SPEED);
        assertEquals(2, speed.getAmplifier());
        assertEquals(120, speed.getDuration());
        // One of the three charges is spent.
        assertEquals(2, SilkStepClientState.charges());
        out.reset();
        session.run("hud");
        String hud = out.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count less one is the
        // number of matches; the line break after the value keeps alpha 1 from matching longer
        // numbers. Two full icons and one dim one match the two charges left.
        assertEquals(2, hud.split("alpha 1\\R", -1).length - 1);
        assertEquals(1, hud.split("alpha 0.22\\R", -1).length - 1);
    }

    @Test
    void dashIsRefusedWhileDashingOrEmptyAndRechargeCarriesOver() throws Exception {
        PlaySession session = TestSessions.start("SilkStepCharges");
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        session.run("spawn z zombie 3 0 0 health 100");
        session.tick(1);
        // Both dashes come in one tick: the second is refused while the first runs, so only one
        // charge goes.
        SilkStepManager.tryDash(player, 0.0, 1.0);
        SilkStepManager.tryDash(player, 0.0, 1.0);
        session.tick(10);
        assertEquals(2, SilkStepClientState.charges());
        // Spending from a partial bar keeps the 10 and then 20 ticks of progress.
        SilkStepManager.tryDash(player, 0.0, 1.0);
        session.tick(10);
        SilkStepManager.tryDash(player, 0.0, 1.0);
        session.tick(10);
        // Position before the third attempt, which finds no charge left and must barely move the
        // player.
        double z = player.getZ();
        SilkStepManager.tryDash(player, 0.0, 1.0);
        session.tick(1);
        assertEquals(0, SilkStepClientState.charges());
        assertTrue(player.getZ() - z < 0.1);

        // 95 ticks of progress and a hit's 10 give a charge and carry 5 over.
        session.tick(64);
        session.run("hit z");
        session.tick(1);
        assertEquals(1, SilkStepClientState.charges());
        // With 5 carried, the second charge arrives 96 ticks after the hit instead of a full 100.
        session.tick(94);
        assertEquals(1, SilkStepClientState.charges());
        session.tick(1);
        assertEquals(2, SilkStepClientState.charges());
    }

    @Test
    void damageIsRefusedOnlyDuringADashAndOnlyWhenSet() throws Exception {
        PlaySession session = TestSessions.start("SilkStepGuard");
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        session.tick(1);
        SilkStepManager.tryDash(player, 1.0, 0.0);
        // A hurt in the tick the dash starts is refused in full.
        session.run("hurt me 4");
        assertEquals(20.0F, player.getHealth());
        // Five ticks outlast the four-tick dash, so the next hurt lands.
        session.tick(5);
        session.run("hurt me 4");
        assertEquals(16.0F, player.getHealth());

        // Twenty ticks clear the ordinary hurt cooldown from the last hurt, so only the setting
        // decides the next one.
        session.tick(20);
        BelraVikConfig.get().silkStepInvulnerable = false;
        try {
            SilkStepManager.tryDash(player, 1.0, 0.0);
            session.run("hurt me 4");
            assertEquals(12.0F, player.getHealth());
        } finally {
            BelraVikConfig.get().silkStepInvulnerable = true;
        }
    }
}
