/*
 * Starts one session and checks that the mod is wired in: the config file holds every setting, the
 * sword, its effect and its network payloads are registered, the sword shows in the combat tab,
 * and its hit and Heaven's Verdict mixins take effect. All output of the session's commands
 * collects in one stream, so later checks read the whole output, including the order of two runs
 * of verdict.
 */
package belravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import belravik.config.BelraVikConfig;
import belravik.effect.ModEffects;
import belravik.item.ModItems;
import belravik.network.BlossomHurricanePayload;
import belravik.network.BlossomHurricaneStatePayload;
import belravik.network.BlossomHurricaneVisualPayload;
import belravik.network.DeadlyGalePayload;
import belravik.network.DetonatePayload;
import belravik.network.ServerConfigRequestPayload;
import belravik.network.ServerConfigSyncPayload;
import belravik.network.ServerConfigUpdatePayload;
import belravik.network.SilkStepPayload;
import belravik.network.SilkStepStatePayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.main.PlaySession;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Rarity;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void modLoadsRegistersItsPartsAndItsMixinsAct() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PlaySession session = TestSessions.start("Starter", out);

        // The config file holds every setting of BelraVikConfig.
        BelraVikConfig.save();
        JsonObject file;
        try (Reader reader = Files.newBufferedReader(TestSessions.CONFIG_FILE)) {
            file = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Every instance field is a setting and must appear under its own name; static fields are
        // skipped, and the field name is the failure message.
        for (Field field : BelraVikConfig.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                assertTrue(file.has(field.getName()), field.getName());
            }
        }

        // The sword, its effect and its payloads are registered.
        assertEquals("last-blossom:last_blossom", BuiltInRegistries.ITEM.getKey(ModItems.LAST_BLOSSOM).toString());
        assertEquals(Rarity.EPIC, ModItems.LAST_BLOSSOM.properties().getRarity());
        assertTrue(ModItems.LAST_BLOSSOM.properties().isFireResistant());
        assertEquals("last-blossom:windswept", BuiltInRegistries.MOB_EFFECT.getKey(ModEffects.WINDSWEPT.value()).toString());
        // Client-to-server payloads need both a registered type and a server receiver.
        for (CustomPacketPayload.Type<?> type : Set.of(DetonatePayload.TYPE, SilkStepPayload.TYPE, DeadlyGalePayload.TYPE,
                BlossomHurricanePayload.TYPE, ServerConfigRequestPayload.TYPE, ServerConfigUpdatePayload.TYPE)) {
            assertTrue(PayloadTypeRegistry.serverboundPlay().has(type) && ServerPlayNetworking.hasReceiver(type));
        }
        // Server-to-client payloads are checked for type registration only.
        for (CustomPacketPayload.Type<?> type : Set.of(ServerConfigSyncPayload.TYPE, SilkStepStatePayload.TYPE,
                BlossomHurricaneStatePayload.TYPE, BlossomHurricaneVisualPayload.TYPE)) {
            assertTrue(PayloadTypeRegistry.clientboundPlay().has(type));
        }
        // tab combat lists the combat tab's items into the output.
        session.run("tab combat");
        assertTrue(out.toString().contains("last-blossom:last_blossom"));

        // Netherite sword stats +5 damage, -2 speed: 10 attack damage and 2.0 attack speed in the hand.
        ServerPlayer player = session.player();
        // Attack damage is the player's base 1 plus the netherite material's 4 plus the sword's 5,
        // giving 10; attack speed is the base 4 less 2, giving 2.0.
        session.run("give main last_blossom");
        assertEquals(10.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-9);
        assertEquals(2.0, player.getAttributeValue(Attributes.ATTACK_SPEED), 1.0E-9);

        // A landed hit goes through the hurtServer mixin: a Windswept stack, attack speed up.
        session.run("spawn z zombie 2 0 0 health 100");
        session.run("hit z");
        LivingEntity zombie = (LivingEntity) session.entity("z");
        // The hit dealt the full 10 attack damage.
        assertEquals(90.0F, zombie.getHealth());
        assertEquals(0, player.getEffect(ModEffects.WINDSWEPT).getAmplifier());
        // One stack raises attack speed above 2.0; WindsweptTest pins the step at 0.1.
        assertTrue(player.getAttributeValue(Attributes.ATTACK_SPEED) > 2.0);

        // Heaven's Verdict yields to a Last Blossom in the main hand (the pseudo mixin).
        session.run("verdict");
        session.run("give main stick");
        session.run("verdict");
        String printed = out.toString();
        assertTrue(printed.indexOf("arm: false") < printed.indexOf("arm: true"));
        // No command may print an error along the way.
        assertFalse(printed.contains("error"));
    }
}
