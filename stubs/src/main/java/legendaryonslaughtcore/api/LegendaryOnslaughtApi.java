// Stand-in for the author's core library (not published): a small working replacement written from its callers. See README.md.
package legendaryonslaughtcore.api;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Legendary weapons: which items they are, whom their abilities may touch, and arena walls. */
public final class LegendaryOnslaughtApi {
    private static final String INSTANCE_ID = "legendaryonslaughtcore:instance_id";
    private static final Set<Item> LEGENDARY_WEAPONS = new HashSet<>();

    private LegendaryOnslaughtApi() {
    }

    public static void registerLegendaryWeapon(Item item) {
        LEGENDARY_WEAPONS.add(item);
    }

    /** Abilities work only from a registered legendary weapon. */
    public static boolean mayUseAbilities(ItemStack stack) {
        return stack != null && !stack.isEmpty() && LEGENDARY_WEAPONS.contains(stack.getItem());
    }

    /** An ability may touch any living target but its owner, and players only outside creative and spectator. */
    public static boolean mayAffect(ServerPlayer owner, LivingEntity target) {
        return target != owner && !target.isDeadOrDying() && !target.isRemoved()
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    /** The stack's id, given once; copies of the stack keep it. */
    public static String ensureInstanceId(ItemStack stack) {
        return stack.getCustomData().computeIfAbsent(INSTANCE_ID, ignored -> UUID.randomUUID().toString());
    }

    /** Where the segment first crosses the wall of a known arena: never, as no arena is known here. */
    public static ArenaBoundaryHit findArenaBoundaryCrossing(ServerLevel level, Vec3 from, Vec3 to) {
        return null;
    }

    public record ArenaBoundaryHit(Vec3 contact, Vec3 constrainedPosition) {
    }
}
