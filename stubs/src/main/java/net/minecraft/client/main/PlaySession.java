// Stand-in for Minecraft (not available here): the host's part of a play session, read from standard input.
// See README.md.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.terraformersmc.modmenu.api.ModMenuApi;
import heavens_verdict.special.ColossalVerdictManager;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ClothConfigScreen;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * An integrated server with one world and the local player, and a client, in one JVM. Each command
 * is what a player's keyboard and mouse, or the world, would do; each prints what it did.
 */
public final class PlaySession {
    private final String playerName;
    private final PrintStream out;
    private final Minecraft minecraft = new Minecraft();
    private final MinecraftServer server;
    private final ClientLevel clientLevel = new ClientLevel();
    private final Map<String, Entity> named = new LinkedHashMap<>();
    private final List<KeyMapping> tapped = new ArrayList<>();
    private ServerPlayer player;
    private ClothConfigScreen screen;

    public PlaySession(Path worldPath, PrintStream out, String playerName) {
        this.playerName = playerName;
        this.out = out;
        this.server = new MinecraftServer(worldPath);
    }

    /** Loads the mod through the stand-in loader, starts a session in run/, reads commands and saves on closing. */
    public static void main(String[] args) throws IOException {
        PlaySession session = start(FabricLoader.getInstance().getGameDir().resolve("world"), System.out, "Player");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            session.run(line);
        }
        session.out.println("end of input");
        if (session.player != null) {
            session.quit(); // the game saves its players when it closes
        }
    }

    /** Loads the mod (once per JVM) and joins a new world with a local player of that name. */
    public static PlaySession start(Path worldPath, PrintStream out, String playerName) {
        StandInLoader.launch();
        PlaySession session = new PlaySession(worldPath, out, playerName);
        session.join();
        return session;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public Entity entity(String name) {
        Entity entity = "me".equals(name) ? player : named.get(name);
        if (entity == null) {
            throw new IllegalArgumentException("no entity named " + name);
        }
        return entity;
    }

    private LivingEntity living(String name) {
        if (entity(name) instanceof LivingEntity living) {
            return living;
        }
        throw new IllegalArgumentException(name + " is not living");
    }

    /** Runs one command line; an error is printed and the session goes on. */
    public void run(String line) {
        int comment = line.indexOf('#');
        String command = (comment >= 0 ? line.substring(0, comment) : line).trim();
        if (command.isEmpty()) {
            return;
        }
        out.println("> " + command);
        String[] words = command.split("\\s+");
        try {
            dispatch(words);
        } catch (RuntimeException e) {
            out.println("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    private void dispatch(String[] w) {
        switch (w[0]) {
            case "spawn" -> spawn(w);
            case "give" -> give(w);
            case "slot" -> {
                player.getInventory().setSelectedSlot(Integer.parseInt(w[1]));
                out.println("selected slot " + w[1] + ": " + describe(player.getMainHandItem()));
            }
            case "hit" -> {
                LivingEntity target = living(w[1]);
                boolean landed = player.attack(target);
                out.println((landed ? "hit landed on " : "hit rejected by ") + w[1] + ", health "
                        + number(target.getHealth()));
            }
            case "hurt" -> {
                LivingEntity target = living(w[1]);
                boolean landed = target.hurtServer(server.overworld(), target.damageSources().generic(),
                        Float.parseFloat(w[2]));
                out.println((landed ? "damage taken by " : "damage refused by ") + w[1] + ", health "
                        + number(target.getHealth()));
            }
            case "shield" -> {
                living(w[1]).setBlocking(on(w[2]));
                out.println(w[1] + " shield " + w[2]);
            }
            case "look" -> look(new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
            case "move" -> move(w[1]);
            case "tp" -> {
                entity(w[1]).teleportTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                out.println(w[1] + " at " + entity(w[1]).position());
            }
            case "block" -> {
                server.overworld().setBlock(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), true);
                out.println("solid block at " + w[1] + " " + w[2] + " " + w[3]);
            }
            case "key" -> key(w[1], w[2]);
            case "tick" -> {
                int count = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                tick(count);
                out.println("ticked " + count + ", game time " + server.overworld().getGameTime());
            }
            case "status" -> status(w.length > 1 ? w[1] : "me");
            case "particles" -> out.println("particles: " + server.overworld().takeParticles());
            case "sounds" -> out.println("sounds: " + server.overworld().takeSounds());
            case "hud" -> hud();
            case "render" -> render();
            case "tab" -> tab(w[1]);
            case "op" -> {
                server.getPlayerList().setOp(player.getUUID(), on(w[1]));
                out.println(playerName + " operator " + w[1]);
            }
            case "config" -> config(w);
            case "quit" -> quit();
            case "join" -> join();
            case "verdict" -> out.println("arm: " + ColossalVerdictManager.arm(player));
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new IllegalArgumentException("expected on or off, not " + word);
        }
        return word.equals("on");
    }

    /** Game ticks: the client's, the server's, then a frame; a tapped key is released after the client tick. */
    public void tick(int count) {
        // In the game the integrated server ticks on its own thread while the client renders
        // frames at its own rate; here each client tick, key release, server tick and single frame
        // run one after another on the calling thread, so their order is fixed.
        for (int i = 0; i < count; i++) {
            minecraft.tick();
            tapped.forEach(key -> key.setDown(false));
            tapped.clear();
            server.tickServer();
            frame();
        }
    }

    public void join() {
        if (player != null) {
            throw new IllegalStateException("already joined");
        }
        player = new ServerPlayer(server, server.overworld(), playerName);
        ClientPacketListener connection = new ClientPacketListener(minecraft);
        server.getPlayerList().placeNewPlayer(player, connection);
        connection.setServer(player.connection);
        LocalPlayer local = new LocalPlayer(clientLevel, playerName, player.getInventory());
        local.setPos(player.getX(), player.getY(), player.getZ());
        minecraft.connect(connection, local, clientLevel);
        out.println(playerName + " joined at " + player.position() + ", holding " + describe(player.getMainHandItem()));
    }

    private void quit() {
        if (player == null) {
            throw new IllegalStateException("not joined");
        }
        minecraft.disconnect();
        server.getPlayerList().remove(player);
        player = null;
        out.println(playerName + " left; player data saved");
    }

    private void spawn(String[] w) {
        String name = w[1];
        if (named.containsKey(name) || "me".equals(name)) {
            throw new IllegalArgumentException(name + " exists already");
        }
        ServerLevel level = server.overworld();
        LivingEntity entity = switch (w[2]) {
            case "zombie" -> new Mob("zombie", level, 0.6F, 1.95F);
            case "wolf" -> new TamableAnimal("wolf", level, 0.6F, 0.85F);
            case "player" -> new ServerPlayer(server, level, name);
            case "ender_dragon" -> new EnderDragon(level);
            default -> throw new IllegalArgumentException("unknown entity type " + w[2]);
        };
        entity.setPos(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
        for (int i = 6; i < w.length; i++) {
            if (w[i].equals("tamed") && entity instanceof TamableAnimal animal) {
                animal.tame(player);
            } else if (w[i].equals("health")) {
                entity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Double.parseDouble(w[++i]));
            } else {
                throw new IllegalArgumentException("unknown option " + w[i]);
            }
        }
        entity.setHealth(entity.getMaxHealth());
        if (entity instanceof ServerPlayer other) {
            server.getPlayerList().placeNewPlayer(other, null);
            other.setPos(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
        } else {
            level.addFreshEntity(entity);
        }
        named.put(name, entity);
        out.println("spawned " + name + " (" + w[2] + ") at " + entity.position() + ", health " + number(entity.getHealth()));
    }

    private void give(String[] w) {
        InteractionHand hand = switch (w[1]) {
            case "main" -> InteractionHand.MAIN_HAND;
            case "off" -> InteractionHand.OFF_HAND;
            default -> throw new IllegalArgumentException("expected main or off, not " + w[1]);
        };
        ItemStack stack = w[2].equals("empty") ? ItemStack.EMPTY : new ItemStack(item(w[2]));
        if (w.length > 4 && w[3].equals("fire_aspect")) {
            stack.getEnchantments().set(RegistryAccess.BUILT_IN.lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.FIRE_ASPECT), Integer.parseInt(w[4]));
        }
        player.setItemInHand(hand, stack);
        out.println((hand == InteractionHand.MAIN_HAND ? "main" : "off") + " hand: " + describe(stack));
    }

    /** The registered item whose path is the name, in any namespace. */
    private static Item item(String name) {
        Items.AIR.getClass();
        ColossalVerdictManager.HEAVENS_VERDICT.getClass();
        for (Holder.Reference<Item> holder : BuiltInRegistries.ITEM.holders()) {
            if (holder.key().identifier().getPath().equals(name)) {
                return holder.value();
            }
        }
        throw new IllegalArgumentException("unknown item " + name);
    }

    private void look(Vec3 direction) {
        Vec3 unit = direction.normalize();
        float yRot = (float) Math.toDegrees(Math.atan2(-unit.x, unit.z));
        float xRot = (float) Math.toDegrees(Math.asin(-unit.y));
        player.setRot(yRot, xRot);
        minecraft.player.setRot(yRot, xRot);
        out.println("looking along " + minecraft.player.getLookAngle() + " (yaw " + number(yRot) + ", pitch "
                + number(xRot) + ")");
    }

    private void move(String keys) {
        Input input = switch (keys) {
            case "forward" -> new Input(true, false, false, false);
            case "back" -> new Input(false, true, false, false);
            case "left" -> new Input(false, false, true, false);
            case "right" -> new Input(false, false, false, true);
            case "none" -> Input.EMPTY;
            default -> throw new IllegalArgumentException("expected forward, back, left, right or none");
        };
        minecraft.player.input.keyPresses = input;
        out.println("movement keys: " + keys);
    }

    private void key(String name, String action) {
        KeyMapping key = KeyMapping.ALL.get("key.last-blossom." + name);
        if (key == null) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        switch (action) {
            case "down" -> key.setDown(true);
            case "up" -> key.setDown(false);
            case "tap" -> {
                key.setDown(true);
                tapped.add(key);
            }
            default -> throw new IllegalArgumentException("expected down, up or tap");
        }
        out.println("key " + name + " " + action);
    }

    private void status(String name) {
        Entity entity = entity(name);
        StringJoiner line = new StringJoiner(", ");
        line.add(name + " (" + entity.getTypeName() + ")");
        line.add("pos " + entity.position());
        line.add("motion " + entity.getDeltaMovement());
        if (entity instanceof LivingEntity living) {
            line.add("health " + number(living.getHealth()) + "/" + number(living.getMaxHealth()));
            StringJoiner effects = new StringJoiner(", ", "effects [", "]");
            for (Map.Entry<Holder<MobEffect>, MobEffectInstance> effect : living.getActiveEffectsMap().entrySet()) {
                String id = effect.getKey().unwrapKey().orElseThrow().identifier().toString();
                String key = "effect." + id.replace(':', '.');
                String label = Component.translatable(key).getString();
                effects.add((label.equals(key) ? id : label) + " "
                        + roman(effect.getValue().getAmplifier() + 1) + " (" + effect.getValue().getDuration()
                        + " ticks)");
            }
            line.add(effects.toString());
            line.add("attack speed " + number(living.getAttributeValue(Attributes.ATTACK_SPEED)));
            line.add("attack damage " + number(living.getAttributeValue(Attributes.ATTACK_DAMAGE)));
            line.add("main hand " + describe(living.getMainHandItem()));
            line.add("off hand " + describe(living.getOffhandItem()));
            if (living.isBlocking()) {
                line.add("shield raised");
            }
        }
        line.add("fire " + entity.getRemainingFireTicks() + " ticks");
        line.add(entity.isNoGravity() ? "no gravity" : "gravity");
        if (entity instanceof Player p) {
            line.add("slot " + p.getInventory().getSelectedSlot());
        }
        if (entity.isRemoved()) {
            line.add("removed");
        }
        out.println(line);
    }

    private void hud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        minecraft.gui.extractRenderState(graphics, DeltaTracker.ONE);
        out.println("hud: " + graphics.draws().size() + " sprites");
        for (GuiGraphicsExtractor.SpriteDraw draw : graphics.draws()) {
            out.println("  " + draw.sprite() + (draw.found() ? "" : " (missing)") + " at " + draw.x() + "," + draw.y()
                    + " size " + draw.width() + "x" + draw.height() + " alpha " + number(draw.alpha()));
        }
    }

    private void render() {
        List<String> submitted = frame();
        out.println("render: " + submitted.size() + " submitted");
        submitted.forEach(entry -> out.println("  " + entry));
    }

    /** Renders one frame: the level render listeners' submits, described. */
    private List<String> frame() {
        PoseStack poseStack = new PoseStack();
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = minecraft.player != null ? minecraft.player.getEyePosition() : Vec3.ZERO;
        List<String> submitted = new ArrayList<>();
        LevelRenderContext context = new LevelRenderContext() {
            @Override
            public PoseStack poseStack() {
                return poseStack;
            }

            @Override
            public net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector() {
                return (part, pose, renderType, light, overlay, sprite) -> {
                    Vector3f at = pose.pose().getTranslation(new Vector3f());
                    Vector3f scale = pose.pose().getScale(new Vector3f());
                    Vec3 camera = state.cameraRenderState.pos;
                    submitted.add(part.name() + " " + renderType.name() + " " + renderType.texture() + " at "
                            + new Vec3(at.x + camera.x, at.y + camera.y, at.z + camera.z) + " scale "
                            + number(scale.x) + " u " + number(renderType.u()));
                };
            }

            @Override
            public LevelRenderState levelState() {
                return state;
            }
        };
        for (LevelRenderEvents.CollectSubmits listener : LevelRenderEvents.COLLECT_SUBMITS.handlers()) {
            listener.collectSubmits(context);
        }
        return submitted;
    }

    private void tab(String name) {
        if (!name.equals("combat")) {
            throw new IllegalArgumentException("unknown tab " + name);
        }
        List<String> items = new ArrayList<>();
        for (CreativeModeTabEvents.ModifyOutput listener : CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT)
                .handlers()) {
            listener.modifyOutput(item -> items.add(BuiltInRegistries.ITEM.getKey(item) + " ("
                    + Component.translatable("item." + BuiltInRegistries.ITEM.getKey(item).toString().replace(':', '.'))
                    .getString() + ", " + item.properties().getRarity().name().toLowerCase(Locale.ROOT)
                    + (item.properties().isFireResistant() ? ", fire resistant" : "") + ")"));
        }
        out.println("combat tab: " + items);
    }

    /** config: opens the screen as Mod Menu does; config set KEY VALUE; config save. */
    private void config(String[] w) {
        if (w.length == 1) {
            ModMenuApi api = StandInLoader.getEntrypoints("modmenu", ModMenuApi.class).get(0);
            Screen opened = api.getModConfigScreenFactory().create(null);
            screen = (ClothConfigScreen) opened;
            out.println("config screen: " + screen.getTitle().getString());
            for (ConfigCategory category : screen.getCategories()) {
                out.println("  [" + category.getCategoryKey().getString() + "]");
                for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                    out.println("    " + key(entry) + " = " + entry.getValue() + " (" + entry.getFieldName().getString()
                            + ")");
                }
            }
            return;
        }
        if (screen == null) {
            throw new IllegalStateException("no config screen open");
        }
        if (w[1].equals("set")) {
            AbstractConfigListEntry<?> entry = entry(w[2]);
            setValue(entry, w[3]);
            String error = entry.getError();
            out.println(w[2] + " = " + entry.getValue() + (error != null ? " (refused: " + error + ")" : ""));
        } else if (w[1].equals("save")) {
            out.println(screen.saveAll() ? "config saved" : "config not saved: a value is out of range");
        } else {
            throw new IllegalArgumentException("expected config, config set KEY VALUE or config save");
        }
    }

    private static String key(AbstractConfigListEntry<?> entry) {
        String key = entry.getFieldName() instanceof Component.Translatable translatable ? translatable.key()
                : entry.getFieldName().getString();
        return key.substring(key.lastIndexOf('.') + 1);
    }

    private AbstractConfigListEntry<?> entry(String name) {
        for (ConfigCategory category : screen.getCategories()) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (key(entry).equals(name)) {
                    return entry;
                }
            }
        }
        throw new IllegalArgumentException("no config entry " + name);
    }

    @SuppressWarnings("unchecked")
    private static void setValue(AbstractConfigListEntry<?> entry, String text) {
        Object current = entry.getValue();
        if (current instanceof Boolean) {
            ((AbstractConfigListEntry<Boolean>) entry).setValue(Boolean.parseBoolean(text));
        } else if (current instanceof Integer) {
            ((AbstractConfigListEntry<Integer>) entry).setValue(Integer.parseInt(text));
        } else {
            ((AbstractConfigListEntry<Double>) entry).setValue(Double.parseDouble(text));
        }
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        if (stack.getMaxDamage() > 0) {
            text.append(" (damage ").append(stack.getDamageValue()).append("/").append(stack.getMaxDamage()).append(")");
        }
        for (var enchantment : stack.getEnchantments().keySet()) {
            text.append(" [").append(enchantment.unwrapKey().orElseThrow().identifier().getPath()).append(" ")
                    .append(stack.getEnchantments().getLevel(enchantment)).append("]");
        }
        return text.toString();
    }

    private static String roman(int level) {
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return level >= 1 && level <= numerals.length ? numerals[level - 1] : Integer.toString(level);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }
}
