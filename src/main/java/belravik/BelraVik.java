/*
 * Sets up the Last Blossom mod on the server side. It loads the config, then runs the item, effect
 * and ability-manager initializers. It registers every network payload type, then attaches a
 * server handler to each client-to-server payload. Ability payloads go straight to their manager
 * with the sending player. Config payloads either answer with the current values, or apply, save
 * and broadcast new values to all players.
 */
package belravik;

import belravik.config.BelraVikConfig;
import belravik.effect.ModEffects;
import belravik.item.ModItems;
import belravik.network.BlossomHurricanePayload;
import belravik.network.BlossomHurricaneStatePayload;
import belravik.network.BlossomHurricaneVisualPayload;
import belravik.network.DeadlyGalePayload;
import belravik.network.DetonatePayload;
import belravik.network.ServerConfigNetworking;
import belravik.network.ServerConfigRequestPayload;
import belravik.network.ServerConfigSyncPayload;
import belravik.network.ServerConfigUpdatePayload;
import belravik.network.SilkStepPayload;
import belravik.network.SilkStepStatePayload;
import belravik.special.BlossomHurricaneManager;
import belravik.special.DeadlyGaleManager;
import belravik.special.GracefulDeathManager;
import belravik.special.SilkStepManager;
import belravik.special.WindsweptManager;

import legendaryonslaughtcore.api.LegendaryOnslaughtApi;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BelraVik implements ModInitializer {
    /**
     * Serves as both the logger name and the identifier namespace used by id().
     */
    public static final String MOD_ID = "last-blossom";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Loaded first, so any later initializer that reads BelraVikConfig sees the saved
        // values.
        BelraVikConfig.load();
        ModItems.initialize();
        LegendaryOnslaughtApi.registerLegendaryWeapon(ModItems.LAST_BLOSSOM);
        ModEffects.initialize();
        WindsweptManager.initialize();
        GracefulDeathManager.initialize();
        SilkStepManager.initialize();
        DeadlyGaleManager.initialize();
        BlossomHurricaneManager.initialize();

        // Types must be registered before the receivers below are attached. Fabric rejects a
        // receiver for a payload type it does not know. The first six types go from client to
        // server; the last four go from server to client.
        PayloadTypeRegistry.serverboundPlay().register(DetonatePayload.TYPE, DetonatePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SilkStepPayload.TYPE, SilkStepPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeadlyGalePayload.TYPE, DeadlyGalePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BlossomHurricanePayload.TYPE, BlossomHurricanePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ServerConfigRequestPayload.TYPE, ServerConfigRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ServerConfigUpdatePayload.TYPE, ServerConfigUpdatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ServerConfigSyncPayload.TYPE, ServerConfigSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SilkStepStatePayload.TYPE, SilkStepStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BlossomHurricaneStatePayload.TYPE, BlossomHurricaneStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BlossomHurricaneVisualPayload.TYPE, BlossomHurricaneVisualPayload.CODEC);

        // Each ability receiver acts for the player who sent the packet. Direction components come
        // from the client as sent, and the managers decide whether the action is allowed.
        ServerPlayNetworking.registerGlobalReceiver(DetonatePayload.TYPE, (payload, context) ->
                GracefulDeathManager.detonate(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SilkStepPayload.TYPE, (payload, context) ->
                SilkStepManager.tryDash(context.player(), payload.directionX(), payload.directionZ()));
        ServerPlayNetworking.registerGlobalReceiver(DeadlyGalePayload.TYPE, (payload, context) ->
                DeadlyGaleManager.tryFire(context.player(), payload.directionX(), payload.directionY(), payload.directionZ()));
        ServerPlayNetworking.registerGlobalReceiver(BlossomHurricanePayload.TYPE, (payload, context) ->
                BlossomHurricaneManager.setHeld(context.player(), payload.held()));
        // Answers a client's request with both the current server config and that player's Silk
        // Step charge state.
        ServerPlayNetworking.registerGlobalReceiver(ServerConfigRequestPayload.TYPE, (payload, context) -> {
            ServerConfigNetworking.sendConfig(context.player());
            SilkStepManager.sync(context.player());
        });
        ServerPlayNetworking.registerGlobalReceiver(ServerConfigUpdatePayload.TYPE, (payload, context) -> {
            // Without edit permission nothing changes, and the requester gets the unchanged config
            // sent back.
            if (!ServerConfigNetworking.canEdit(context.player())) {
                LOGGER.warn("Player {} tried to edit Last Blossom server config without permission.",
                        context.player().getScoreboardName());
                ServerConfigNetworking.sendConfig(context.player());
                return;
            }

            // The order matters. The new values are applied and saved first, each manager then
            // reacts to the changed config, and only then is the config broadcast to every player.
            BelraVikConfig.apply(payload.config());
            BelraVikConfig.save();
            WindsweptManager.onConfigChanged(context.server());
            GracefulDeathManager.onConfigChanged();
            SilkStepManager.onConfigChanged(context.server());
            DeadlyGaleManager.onConfigChanged();
            BlossomHurricaneManager.onConfigChanged(context.server());
            ServerConfigNetworking.broadcastConfig(context.server());
        });

        LOGGER.info("Last Blossom initialized.");
    }

    /**
     * Builds an identifier in the mod's namespace; for example, id("controls") gives
     * last-blossom:controls.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
