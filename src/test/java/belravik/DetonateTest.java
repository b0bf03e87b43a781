/*
 * Drives the detonate key against mobs marked by Last Blossom hits and checks the resulting
 * health, durability, Silk Step charges, shield and knockback. Each test starts its own session,
 * lays marks with the hits helper, then taps detonate through the detonate helper. That helper
 * ticks once after the tap, because the results are read after the next server tick. The damage
 * per marked target works out as marks x 10 attack damage x (marks x 5%), and a detonation spends
 * the marks.
 */
package belravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import belravik.client.SilkStepClientState;
import belravik.effect.ModEffects;
import belravik.special.SilkStepManager;

import net.minecraft.client.main.PlaySession;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DetonateTest {
    @Test
    void detonateExplodesEveryMarkWithDamageGrowingWithStacks() throws Exception {
        PlaySession session = TestSessions.start("Detonator");
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        // Zombies take 10 per sword hit, so after the hits below a is at 70 and b at 90 before the
        // detonation.
        LivingEntity a = spawn(session, "a zombie 3 0 0 health 100");
        LivingEntity b = spawn(session, "b zombie -3 0 0 health 100");
        hits(session, "a", 3);
        session.run("hit b");
        // Spends one of the three charges, so the detonation below can be seen to give one back.
        SilkStepManager.tryDash(player, 0.0, 1.0);
        session.tick(10);
        assertEquals(2, SilkStepClientState.charges());

        // 3 marks: 3 x 10 attack damage x (3 x 5%) = 4.5; 1 mark: 0.5; one durability per target.
        detonate(session);
        assertEquals(65.5F, a.getHealth());
        assertEquals(89.5F, b.getHealth());
        // Four landed sword hits cost one point each, plus the two targets: 4 + 2 = 6.
        assertEquals(6, player.getMainHandItem().getDamageValue());
        // The restored charge shows in the client state one tick after the detonation.
        session.tick(1);
        assertEquals(3, SilkStepClientState.charges());
        detonate(session); // the marks are spent
        assertEquals(65.5F, a.getHealth());
        assertEquals(6, player.getMainHandItem().getDamageValue());
    }

    @Test
    void stacksAndMarksStopAtTheirCapsAndCatchUpOnMissedDecay() throws Exception {
        PlaySession session = TestSessions.start("Capped");
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        LivingEntity z = spawn(session, "z zombie 3 0 0 health 1000");
        // Twenty-one hits, ten ticks apart, span 200 ticks and overrun both caps: amplifier 19
        // means 20 stacks, and marks stop at 10.
        hits(session, "z", 21);
        assertEquals(19, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());

        // 450 ticks pass unseen (last gain at 200): two stacks and four marks are lost at once.
        for (int i = 0; i < 450; i++) {
            session.server().overworld().tick();
        }
        session.tick(1);
        assertEquals(17, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());
        assertEquals(149, player.getEffect(ModEffects.WINDSWEPT).getDuration());
        // 790 is 1000 less the 21 hits of 10 each.
        detonate(session);
        assertEquals(790.0F - 18.0F, z.getHealth()); // 6 marks: 6 x 10 x 30%
    }

    @Test
    void fullMarksIgnoreShieldAndKnockbackSplashMobsAndRestoreAllCharges() throws Exception {
        PlaySession session = TestSessions.start("Bypass");
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        LivingEntity z = spawn(session, "z zombie 3 0 0 health 200");
        // Ten hits leave z at 100 with full marks.
        hits(session, "z", 10);
        session.tick(40);
        // The hits knocked z away, so it is put back before the other mobs are placed 1 to 2
        // blocks from it.
        session.run("tp z 3 0 0");
        LivingEntity near = spawn(session, "n zombie 3 0 2 health 100");
        LivingEntity other = spawn(session, "p player 3 0 -2 health 100");
        LivingEntity wolf = spawn(session, "w wolf 4 0 0 tamed health 40");
        session.run("shield z on");
        // A fresh sword replaces the worn one, so the durability check below counts from zero, and
        // its Fire Aspect shows up on the splashed zombie.
        session.run("give main last_blossom fire_aspect 1");
        // Two dashes along -x spend two of the three charges.
        SilkStepManager.tryDash(player, -1.0, 0.0);
        session.tick(5);
        SilkStepManager.tryDash(player, -1.0, 0.0);
        session.tick(5);
        assertEquals(1, SilkStepClientState.charges());
        // Velocity is sampled now so the detonation can be shown to add no horizontal knockback.
        Vec3 before = z.getDeltaMovement();

        // 10 marks: 10 x 10 x 50% to every mob within 5 blocks, but not the owner's pet or other players.
        detonate(session);
        assertEquals(50.0F, z.getHealth());
        assertEquals(50.0F, near.getHealth());
        assertEquals(100.0F, other.getHealth());
        assertEquals(40.0F, wolf.getHealth());
        assertEquals(before.x, z.getDeltaMovement().x, 1.0E-9);
        assertEquals(before.z, z.getDeltaMovement().z, 1.0E-9);
        assertEquals(79, near.getRemainingFireTicks()); // Fire Aspect I: 4 s, one tick since
        // Only z carried marks, so the splash on n costs no durability: one point on the fresh
        // sword.
        assertEquals(1, player.getMainHandItem().getDamageValue());
        session.tick(1);
        assertEquals(3, SilkStepClientState.charges());

        // Outside the detonation the shield blocks and hits knock back again.
        session.run("hurt z 5");
        assertEquals(50.0F, z.getHealth());
        // Twenty ticks let the invulnerability the splash left on n run out, so the hit lands and
        // its knockback can show.
        session.tick(20);
        session.run("hit n");
        assertNotEquals(0.0, near.getDeltaMovement().x);
    }

    @Test
    void offHandSwordDetonatesUnlessHeavensVerdictIsInTheMainHand() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PlaySession session = TestSessions.start("OffHand", out);
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        LivingEntity a = spawn(session, "a zombie 3 0 0 health 100");
        hits(session, "a", 2);
        session.run("give off last_blossom");
        session.run("give main heavens_verdict");
        // With Heaven's Verdict in the main hand the detonation is withheld, so a stays at 80
        // after its two hits.
        detonate(session);
        assertEquals(80.0F, a.getHealth());
        // verdict prints whether Heaven's Verdict may arm; it may, since no Last Blossom is in the
        // main hand.
        session.run("verdict");
        assertTrue(out.toString().contains("arm: true"));

        session.run("give main stick"); // the marks were kept: 2 x 10 x 10% = 2
        detonate(session);
        assertEquals(78.0F, a.getHealth());
        // One marked target, one point, taken from the off-hand stack that did the detonating.
        assertEquals(1, player.getOffhandItem().getDamageValue());
    }

    private static LivingEntity spawn(PlaySession session, String args) {
        session.run("spawn " + args);
        // The entity is looked up by the first word of the spawn arguments, for example a from a
        // zombie 3 0 0 health 100.
        return (LivingEntity) session.entity(args.split(" ")[0]);
    }

    /** Landed hits, 10 ticks apart so that none is refused. */
    private static void hits(PlaySession session, String name, int count) {
        for (int i = 0; i < count; i++) {
            // The first hit goes at once and each later one waits 10 ticks, so count hits span
            // (count - 1) x 10 ticks: 200 for 21.
            session.tick(i > 0 ? 10 : 0);
            session.run("hit " + name);
        }
    }

    private static void detonate(PlaySession session) {
        session.run("key detonate tap");
        session.tick(1);
    }
}
