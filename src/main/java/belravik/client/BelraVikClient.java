/*
 * Runs the client side of the Last Blossom abilities. It registers four key bindings and turns
 * their presses into server payloads at the end of each client tick. It also stores server state
 * from the state and config payloads in the client state holders, and locks the player in place
 * while the hurricane is active. Silk Step needs a double tap. The client predicts it by spending
 * a charge and moving the player at once, before the server answers. Join and disconnect reset all
 * local input and state, and a join asks the server for its config.
 */
package belravik.client;

import com.mojang.blaze3d.platform.InputConstants;

import belravik.BelraVik;
import belravik.client.config.ServerConfigClientState;
import belravik.client.render.BlossomHurricaneVisualRenderer;
import belravik.config.BelraVikConfig;
import belravik.item.ModItems;
import belravik.network.BlossomHurricanePayload;
import belravik.network.BlossomHurricaneStatePayload;
import belravik.network.BlossomHurricaneVisualPayload;
import belravik.network.DeadlyGalePayload;
import belravik.network.DetonatePayload;
import belravik.network.ServerConfigSyncPayload;
import belravik.network.SilkStepPayload;
import belravik.network.SilkStepStatePayload;
import belravik.special.SilkStepManager;

import legendaryonslaughtcore.api.LegendaryOnslaughtApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public final class BelraVikClient implements ClientModInitializer {
    /**
     * A squared length of 0.0001 is a length of 0.01. Directions shorter than that count as no
     * direction, and nothing is sent.
     */
    private static final double MIN_DIRECTION_SQR = 0.0001D;
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(BelraVik.id("controls"));
    /**
     * Default keys are X for detonate, C for Silk Step, K for Deadly Gale and L for Blossom
     * Hurricane, all in the mod's own controls category.
     */
    private static final KeyMapping DETONATE_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.last-blossom.detonate",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    ));
    private static final KeyMapping SILK_STEP_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.last-blossom.silk_step",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            CATEGORY
    ));
    private static final KeyMapping DEADLY_GALE_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.last-blossom.deadly_gale",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY
    ));
    private static final KeyMapping BLOSSOM_HURRICANE_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.last-blossom.blossom_hurricane",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_L,
            CATEGORY
    ));
    /**
     * Ticks left in which a second Silk Step tap still counts as a double tap.
     */
    private static int silkStepTapWindow;
    /**
     * Ticks left in the client-predicted dash; zero means no dash is running.
     */
    private static int localDashTicks;
    /**
     * The previous tick's key states, compared with the current ones to detect the tick a key goes
     * down.
     */
    private static boolean silkStepKeyWasDown;
    private static boolean deadlyGaleKeyWasDown;
    private static boolean blossomHurricaneKeyWasDown;
    /**
     * A normalized horizontal direction, set when a dash starts.
     */
    private static Vec3 localDashDirection = Vec3.ZERO;

    @Override
    public void onInitializeClient() {
        // The synced values also go into the local BelraVikConfig, so client checks such as
        // enableWindswept and silkStepDistanceBlocks use the server's settings.
        ClientPlayNetworking.registerGlobalReceiver(ServerConfigSyncPayload.TYPE, (payload, context) -> {
            ServerConfigClientState.accept(payload);
            BelraVikConfig.apply(payload.config());
        });
        ClientPlayNetworking.registerGlobalReceiver(SilkStepStatePayload.TYPE, (payload, context) ->
                SilkStepClientState.accept(payload));
        ClientPlayNetworking.registerGlobalReceiver(BlossomHurricaneStatePayload.TYPE, (payload, context) ->
                BlossomHurricaneClientState.accept(payload));
        ClientPlayNetworking.registerGlobalReceiver(BlossomHurricaneVisualPayload.TYPE, (payload, context) ->
                BlossomHurricaneVisualClientState.accept(payload));
        BlossomHurricaneVisualRenderer.initialize();
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            clearSilkStepInput();
            clearDeadlyGaleInput();
            clearBlossomHurricaneInput();
            SilkStepClientState.clear();
            BlossomHurricaneClientState.clear();
            BlossomHurricaneVisualClientState.clear();
            // The server answers this with the config and the Silk Step charge state.
            ServerConfigClientState.request();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            clearSilkStepInput();
            clearDeadlyGaleInput();
            clearBlossomHurricaneInput();
            SilkStepClientState.clear();
            BlossomHurricaneClientState.clear();
            BlossomHurricaneVisualClientState.clear();
            ServerConfigClientState.clear();
            // Reloads the locally saved config, replacing the server values that sync payloads
            // applied during the session.
            BelraVikConfig.load();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            LocalPlayer player = client.player;
            if (player == null) {
                clearSilkStepInput();
                clearDeadlyGaleInput();
                clearBlossomHurricaneInput();
                BlossomHurricaneClientState.clear();
                return;
            }

            // The held state is sent only when it changes, so both press and release reach the
            // server once each. The queued clicks are drained because only the held state is used.
            boolean hurricaneKeyDown = BLOSSOM_HURRICANE_KEY.isDown();
            if (hurricaneKeyDown != blossomHurricaneKeyWasDown) {
                ClientPlayNetworking.send(new BlossomHurricanePayload(hurricaneKeyDown));
            }
            blossomHurricaneKeyWasDown = hurricaneKeyDown;
            while (BLOSSOM_HURRICANE_KEY.consumeClick()) {
            }

            // While the hurricane runs, the hotbar is forced back to the slot the server locked
            // (if any) and motion is zeroed every tick. Any predicted dash or pending double tap
            // is also cancelled.
            if (BlossomHurricaneClientState.isActive()) {
                int lockedSlot = BlossomHurricaneClientState.lockedHotbarSlot();
                if (lockedSlot >= 0 && player.getInventory().getSelectedSlot() != lockedSlot) {
                    player.getInventory().setSelectedSlot(lockedSlot);
                }
                player.setDeltaMovement(Vec3.ZERO);
                localDashTicks = 0;
                silkStepTapWindow = 0;
            }

            // Zero or fewer max charges disables Silk Step, so any pending tap or dash is dropped.
            if (SilkStepManager.maxCharges() <= 0) {
                silkStepTapWindow = 0;
                localDashTicks = 0;
            }
            if (!BlossomHurricaneClientState.isActive()) {
                tickLocalDash(player);
            }
            if (silkStepTapWindow > 0) {
                silkStepTapWindow--;
            }

            // Each queued click sends one detonate request, but only when no hurricane is active
            // and a usable Last Blossom is held.
            while (DETONATE_KEY.consumeClick()) {
                if (!BlossomHurricaneClientState.isActive() && isHoldingBelraVik(player)) {
                    ClientPlayNetworking.send(DetonatePayload.INSTANCE);
                }
            }

            boolean deadlyGaleKeyDown = DEADLY_GALE_KEY.isDown();
            // Fires only on the tick the key goes down, so holding the key sends one shot. The
            // look vector gives the full 3D aim.
            if (!BlossomHurricaneClientState.isActive() && deadlyGaleKeyDown && !deadlyGaleKeyWasDown
                    && BelraVikConfig.get().enableWindswept && isHoldingBelraVik(player)) {
                Vec3 direction = player.getLookAngle();
                if (direction.lengthSqr() >= MIN_DIRECTION_SQR) {
                    ClientPlayNetworking.send(new DeadlyGalePayload(direction.x, direction.y, direction.z));
                }
            }
            deadlyGaleKeyWasDown = deadlyGaleKeyDown;
            while (DEADLY_GALE_KEY.consumeClick()) {
            }

            boolean silkStepKeyDown = SILK_STEP_KEY.isDown();
            // Only the press edge counts, so a held key never reads as a double tap.
            if (!BlossomHurricaneClientState.isActive() && silkStepKeyDown && !silkStepKeyWasDown) {
                handleSilkStepPress(client, player);
            }
            silkStepKeyWasDown = silkStepKeyDown;
            while (SILK_STEP_KEY.consumeClick()) {
            }
        });
    }

    /**
     * Silk Step is ignored, and the tap window is closed, when max charges is zero or no usable
     * Last Blossom is held.
     */
    private static void handleSilkStepPress(Minecraft client, LocalPlayer player) {
        if (SilkStepManager.maxCharges() <= 0 || !isHoldingBelraVik(player)) {
            silkStepTapWindow = 0;
            return;
        }

        // The first tap opens a double-tap window; a second tap inside it starts the dash.
        if (silkStepTapWindow <= 0) {
            // Reuses the player's sprint double-tap window setting as the number of ticks to wait
            // for the second tap.
            silkStepTapWindow = client.options.sprintWindow().get();
            return;
        }

        // The window closes on the second tap even if no dash follows, so a third tap starts a new
        // double tap.
        silkStepTapWindow = 0;
        if (SilkStepClientState.charges() <= 0 || localDashTicks > 0) {
            return;
        }

        Vec3 direction = movementDirection(player);
        if (direction.lengthSqr() < MIN_DIRECTION_SQR) {
            return;
        }

        direction = direction.normalize();
        // The charge is spent locally before the server confirms. The next SilkStepStatePayload
        // replaces this guess with the server's count.
        SilkStepClientState.consumePredictedCharge();
        startLocalDash(player, direction);
        ClientPlayNetworking.send(new SilkStepPayload(direction.x, direction.z));
    }

    /**
     * Builds a horizontal direction from the movement keys, turned by the player's yaw. For
     * example, at yaw 0, forwardX is 0 and forwardZ is 1, so forward alone gives (0,0,1) and right
     * alone gives (-1,0,0). Forward plus right gives a diagonal of length √2, which the caller
     * normalizes. With no movement keys held, the current horizontal velocity is used instead.
     */
    private static Vec3 movementDirection(LocalPlayer player) {
        Input keys = player.input.keyPresses;
        double forward = (keys.forward() ? 1.0D : 0.0D) - (keys.backward() ? 1.0D : 0.0D);
        double right = (keys.right() ? 1.0D : 0.0D) - (keys.left() ? 1.0D : 0.0D);
        if (forward != 0.0D || right != 0.0D) {
            double yaw = Math.toRadians(player.getYRot());
            double forwardX = -Math.sin(yaw);
            double forwardZ = Math.cos(yaw);
            return new Vec3(
                    forwardX * forward - forwardZ * right,
                    0.0D,
                    forwardZ * forward + forwardX * right
            );
        }

        Vec3 momentum = player.getDeltaMovement();
        return new Vec3(momentum.x, 0.0D, momentum.z);
    }

    private static void startLocalDash(LocalPlayer player, Vec3 direction) {
        localDashDirection = direction;
        // Motion is applied DASH_TICKS (four) times: once here, then at counts 3, 2 and 1. This
        // matches the divide by DASH_TICKS in applyLocalDashMotion.
        localDashTicks = SilkStepManager.DASH_TICKS;
        applyLocalDashMotion(player);
    }

    /**
     * Bumping into a wall ends the dash at once. Otherwise the counter drops by one, and motion is
     * reapplied while it stays above zero.
     */
    private static void tickLocalDash(LocalPlayer player) {
        if (localDashTicks <= 0) {
            return;
        }

        if (player.horizontalCollision) {
            localDashTicks = 0;
            return;
        }

        localDashTicks--;
        if (localDashTicks > 0) {
            applyLocalDashMotion(player);
        }
    }

    /**
     * Speed per tick is the configured distance divided by DASH_TICKS; for example, 8 blocks over
     * 4 ticks is 2 blocks per tick. Vertical momentum is kept, so falling and jumping go on during
     * the dash.
     */
    private static void applyLocalDashMotion(LocalPlayer player) {
        double horizontalSpeed = BelraVikConfig.get().silkStepDistanceBlocks / SilkStepManager.DASH_TICKS;
        double verticalMomentum = player.getDeltaMovement().y;
        player.setDeltaMovement(
                localDashDirection.x * horizontalSpeed,
                verticalMomentum,
                localDashDirection.z * horizontalSpeed
        );
    }

    private static boolean isHoldingBelraVik(LocalPlayer player) {
        // && binds tighter than ||, so either hand counts if that hand's Last Blossom may use
        // abilities.
        return player.getMainHandItem().is(ModItems.LAST_BLOSSOM)
                && LegendaryOnslaughtApi.mayUseAbilities(player.getMainHandItem())
                || player.getOffhandItem().is(ModItems.LAST_BLOSSOM)
                && LegendaryOnslaughtApi.mayUseAbilities(player.getOffhandItem());
    }

    private static void clearSilkStepInput() {
        silkStepTapWindow = 0;
        localDashTicks = 0;
        // The stored key state is set to the current state rather than false, so a key held across
        // a join or reset is not read as a new press.
        silkStepKeyWasDown = SILK_STEP_KEY.isDown();
        localDashDirection = Vec3.ZERO;
        while (SILK_STEP_KEY.consumeClick()) {
        }
    }

    private static void clearDeadlyGaleInput() {
        deadlyGaleKeyWasDown = DEADLY_GALE_KEY.isDown();
        while (DEADLY_GALE_KEY.consumeClick()) {
        }
    }

    private static void clearBlossomHurricaneInput() {
        blossomHurricaneKeyWasDown = BLOSSOM_HURRICANE_KEY.isDown();
        while (BLOSSOM_HURRICANE_KEY.consumeClick()) {
        }
    }
}
