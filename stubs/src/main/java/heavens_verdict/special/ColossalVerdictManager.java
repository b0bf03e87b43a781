// Stand-in for Heaven's Verdict (not available here), the other mod that HeavensVerdictPriorityMixin targets. See README.md.
package heavens_verdict.special;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

public final class ColossalVerdictManager {
    /** Heaven's Verdict's own weapon, in its namespace. */
    public static final Item HEAVENS_VERDICT = Registry.register(BuiltInRegistries.ITEM,
            Identifier.fromNamespaceAndPath("heavens-verdict", "heavens_verdict"),
            new Item(new Item.Properties().sword(ToolMaterial.NETHERITE, 7.0F, -3.0F)));

    private ColossalVerdictManager() {
    }

    /** Arms the colossal verdict for the player; it cannot be armed by a player who is dead or spectating. */
    public static boolean arm(ServerPlayer player) {
        if (player.isDeadOrDying() || player.isSpectator()) {
            return false;
        }
        return true;
    }
}
