// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
                           int enchantmentValue, TagKey<Item> repairItems) {
    public static final ToolMaterial NETHERITE = new ToolMaterial(
            TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("incorrect_for_netherite_tool")),
            2031, 9.0F, 4.0F, 15,
            TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("netherite_tool_materials")));
}
