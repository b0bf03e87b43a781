/*
 * Checks Windswept, the stacking effect Last Blossom hits give the wielder, and the marks those
 * hits leave on targets. Stacks raise attack speed by 0.1 each and drop one per 200 ticks without
 * a gain, marks show as cherry-leaf particles and drop one per 100 ticks, and config flags turn
 * both off. Both tests change the shared config and reload it from the file at the end.
 */
package belravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belravik.config.BelraVikConfig;
import belravik.effect.ModEffects;

import net.minecraft.client.main.PlaySession;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class WindsweptTest {
    @Test
    void swordHitsAddDecayingStacksAndMarkTheTargets() throws Exception {
        PlaySession session = TestSessions.start("Windswept");
        ServerPlayer player = session.player();
        BelraVikConfig.get().windsweptParticlePercent = 0.0; // petals then come only from the marks
        session.run("give main last_blossom");
        session.run("spawn a zombie 2 0 0 health 100");
        session.run("spawn b zombie -2 0 0 health 100");
        // Hits on two different zombies in one tick both land, so there are two stacks: amplifier
        // 1, attack speed 2.0 + 2 x 0.1 = 2.2.
        session.run("hit a");
        session.run("hit b");
        assertEquals(1, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());
        assertEquals(2.2, player.getAttributeValue(Attributes.ATTACK_SPEED), 1.0E-9);
        session.tick(20);
        assertTrue(petals(session) > 0);

        // One stack is lost per 10 s (200 ticks) without a gain; a mark per 5 s.
        session.tick(179);
        assertEquals(1, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());
        session.tick(1);
        assertEquals(0, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());
        assertEquals(2.1, player.getAttributeValue(Attributes.ATTACK_SPEED), 1.0E-9);
        // Called for its side effect only, so the next count covers just the 50 ticks that follow.
        petals(session);
        session.tick(50);
        // By 250 ticks each zombie's single mark has decayed, so no particles remain.
        assertEquals(0, petals(session));
        // At 450 ticks the second 200-tick period takes the last stack, and the effect goes with
        // it.
        session.tick(200);
        assertNull(player.getEffect(ModEffects.WINDSWEPT));
        assertEquals(2.0, player.getAttributeValue(Attributes.ATTACK_SPEED), 1.0E-9);
        BelraVikConfig.load(); // the file holds the defaults
    }

    @Test
    void rejectedHitsOtherItemsAndDisabledFeaturesAddNothing() throws Exception {
        PlaySession session = TestSessions.start("Unstacked");
        ServerPlayer player = session.player();
        session.run("give main last_blossom");
        session.run("spawn z zombie 2 0 0 health 100");
        LivingEntity zombie = (LivingEntity) session.entity("z");
        session.run("hit z");
        session.run("hit z"); // still invulnerable from the first: rejected
        assertEquals(90.0F, zombie.getHealth());
        // The rejected hit added neither damage nor a stack.
        assertEquals(0, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());
        // Twenty ticks end the zombie's hurt cooldown so the stick's 1 damage lands, and a stick
        // adds no stack.
        session.tick(20);
        session.run("give main stick");
        session.run("hit z");
        assertEquals(89.0F, zombie.getHealth());
        assertEquals(0, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());

        // Disabling Windswept clears the stacks and stops new ones; disabled marks do not detonate.
        BelraVikConfig.get().enableWindswept = false;
        BelraVikConfig.get().enableGracefulDeath = false;
        // The server tick after the change clears the effect.
        session.tick(20);
        assertNull(player.getEffect(ModEffects.WINDSWEPT));
        session.run("give main last_blossom");
        session.run("hit z");
        assertNull(player.getEffect(ModEffects.WINDSWEPT));
        assertEquals(2.0, player.getAttributeValue(Attributes.ATTACK_SPEED), 1.0E-9);
        BelraVikConfig.get().enableGracefulDeath = true;
        session.run("key detonate tap");
        session.tick(1);
        // 79 is 89 less the sword's 10 from the last hit: the detonation did nothing, so the mark
        // from the first hit did not outlast the disabled features.
        assertEquals(79.0F, zombie.getHealth());
        BelraVikConfig.load();
    }

    private static int petals(PlaySession session) {
        // Count of cherry-leaf particles the overworld recorded, or 0 if there were none.
        return session.server().overworld().takeParticles().getOrDefault("minecraft:cherry_leaves", 0);
    }
}
