// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The server's world: its entities, and the particles and sounds it sent, counted by kind. */
public class ServerLevel extends Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")),
            Identifier.withDefaultNamespace("overworld"));
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private final Map<String, Integer> sounds = new TreeMap<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /**
     * Only blocks are checked here and the entity argument is ignored; Minecraft's check also
     * counts entity collision shapes and the world border.
     */
    public boolean noCollision(Entity entity, AABB box) {
        return noBlockCollision(box);
    }

    /**
     * Nothing is sent to players here: the particle's id is counted, at least once per call, and 1
     * is returned, while Minecraft returns how many players got the packet.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        particles.merge(type.id().toString(), Math.max(1, count), Integer::sum);
        return 1;
    }

    /**
     * No sound reaches any player here; each call only adds one to the count for the sound's id.
     */
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
        sounds.merge(sound.location().toString(), 1, Integer::sum);
    }

    /** The counts since the last call, by kind; the counts start again at zero. */
    public Map<String, Integer> takeParticles() {
        Map<String, Integer> copy = new TreeMap<>(particles);
        particles.clear();
        return copy;
    }

    public Map<String, Integer> takeSounds() {
        Map<String, Integer> copy = new TreeMap<>(sounds);
        sounds.clear();
        return copy;
    }

    /** The first solid block on the segment, walking the cells it crosses; a miss ends at the far end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] each = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            double d = delta.get(axis);
            step[axis] = d > 0 ? 1 : d < 0 ? -1 : 0;
            each[axis] = d == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d);
            double boundary = d > 0 ? cell[axis] + 1 : cell[axis];
            next[axis] = d == 0 ? Double.POSITIVE_INFINITY : (boundary - from.get(axis)) / d;
        }
        double t = 0.0;
        while (t <= 1.0) {
            if (isSolid(cell[0], cell[1], cell[2])) {
                return new BlockHitResult(from.add(delta.scale(t)), false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += each[axis];
            cell[axis] += step[axis];
        }
        return new BlockHitResult(to, true);
    }

    /** One tick: the clock advances, entities move, the dead (other than players) are removed. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            // A dying mob is discarded at its next tick here, without the short death delay
            // Minecraft has.
            if (entity instanceof LivingEntity living && living.isDeadOrDying() && !(entity instanceof ServerPlayer)) {
                entity.discard();
                continue;
            }
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

}
