// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class Item {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** Its main-hand attribute modifiers, as (attribute, modifier) pairs. */
    public record Modifier(Holder<Attribute> attribute, AttributeModifier modifier) {
    }

    public static class Properties {
        private final List<Modifier> modifiers = new ArrayList<>();
        private int maxDamage;
        private Rarity rarity = Rarity.COMMON;
        private boolean fireResistant;

        /**
         * The key is ignored here; in Minecraft the properties keep it, and making an item without
         * one fails.
         */
        public Properties setId(ResourceKey<Item> key) {
            return this;
        }

        /** A sword: attack damage and speed modifiers, and the material's durability. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            // Only the two attack modifiers and durability are set; Minecraft's sword properties
            // also add the material's repair items, enchantability and a tool component.
            modifiers.add(new Modifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                    attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE)));
            modifiers.add(new Modifier(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID,
                    attackSpeed, AttributeModifier.Operation.ADD_VALUE)));
            maxDamage = material.durability();
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public List<Modifier> modifiers() {
            return modifiers;
        }

        public int maxDamage() {
            return maxDamage;
        }

        public Rarity getRarity() {
            return rarity;
        }

        public boolean isFireResistant() {
            return fireResistant;
        }
    }
}
