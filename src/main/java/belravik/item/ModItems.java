/*
 * Defines and registers the last blossom sword when the class loads. Its tool material copies
 * every netherite stat except the repair tag. initialize adds the sword to the combat creative
 * tab.
 */
package belravik.item;

import belravik.BelraVik;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;

public final class ModItems {
    /**
     * Repair ingredients are read from this mod's own item tag rather than from netherite's.
     */
    private static final TagKey<Item> NO_REPAIR_MATERIALS = TagKey.create(
            Registries.ITEM, BelraVik.id("no_repair_materials"));

    private static final ToolMaterial LAST_BLOSSOM_MATERIAL = new ToolMaterial(
            ToolMaterial.NETHERITE.incorrectBlocksForDrops(),
            ToolMaterial.NETHERITE.durability(),
            ToolMaterial.NETHERITE.speed(),
            ToolMaterial.NETHERITE.attackDamageBonus(),
            ToolMaterial.NETHERITE.enchantmentValue(),
            NO_REPAIR_MATERIALS);

    public static final ResourceKey<Item> LAST_BLOSSOM_KEY = ResourceKey.create(
            Registries.ITEM, BelraVik.id("last_blossom"));

    public static final Item LAST_BLOSSOM = Registry.register(BuiltInRegistries.ITEM, LAST_BLOSSOM_KEY,
            new Item(new Item.Properties()
                    .setId(LAST_BLOSSOM_KEY)
                    .sword(LAST_BLOSSOM_MATERIAL, 5.0F, -2.0F)
                    .rarity(Rarity.EPIC)
                    .fireResistant()));

    private ModItems() {
    }

    public static void initialize() {
        // Registers a listener instead of adding the item now, so the sword is appended whenever
        // the combat tab's contents are built.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT)
                .register(entries -> entries.accept(LAST_BLOSSOM));
    }
}
