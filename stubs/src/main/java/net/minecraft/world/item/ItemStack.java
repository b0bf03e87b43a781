// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** An item with a count, damage, enchantments and custom data. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /**
     * Minecraft's codec writes id, count and a components map; this one writes damage,
     * enchantments and string-only custom data as top-level JSON fields, and decode throws when
     * any of them is absent.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public JsonElement encode(ItemStack stack) {
            JsonObject json = new JsonObject();
            json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            json.addProperty("count", stack.count);
            json.addProperty("damage", stack.damage);
            JsonObject enchantments = new JsonObject();
            for (Holder<Enchantment> enchantment : stack.enchantments.keySet()) {
                enchantments.addProperty(enchantment.unwrapKey().orElseThrow().identifier().toString(),
                        stack.enchantments.getLevel(enchantment));
            }
            json.add("enchantments", enchantments);
            JsonObject data = new JsonObject();
            stack.customData.forEach(data::addProperty);
            json.add("custom_data", data);
            return json;
        }

        @Override
        public ItemStack decode(JsonElement json) {
            JsonObject object = json.getAsJsonObject();
            Identifier id = Identifier.tryParse(object.get("id").getAsString());
            Item item = BuiltInRegistries.ITEM.get(id).orElseThrow().value();
            ItemStack stack = new ItemStack(item, object.get("count").getAsInt());
            stack.damage = object.get("damage").getAsInt();
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("enchantments").entrySet()) {
                stack.enchantments.set(BuiltInRegistries.ENCHANTMENT.get(Identifier.tryParse(entry.getKey()))
                        .orElseThrow(), entry.getValue().getAsInt());
            }
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("custom_data").entrySet()) {
                stack.customData.put(entry.getKey(), entry.getValue().getAsString());
            }
            return stack;
        }
    };

    private final Item item;
    private int count;
    private int damage;
    private ItemEnchantments enchantments = new ItemEnchantments();
    private final Map<String, String> customData = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.damage = damage;
        copy.enchantments = enchantments.copy();
        copy.customData.putAll(customData);
        return copy;
    }

    public int getDamageValue() {
        return damage;
    }

    public int getMaxDamage() {
        return item.properties().maxDamage();
    }

    /** Takes durability from a damageable stack; it breaks (becomes empty) at its maximum. */
    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        // Minecraft skips players in creative, applies Unbreaking and removes one item when the
        // stack breaks; this stub ignores owner and hand, always takes the full amount and empties
        // the whole stack.
        if (isEmpty() || getMaxDamage() <= 0 || amount <= 0) {
            return;
        }
        damage += amount;
        if (damage >= getMaxDamage()) {
            count = 0;
        }
    }

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Minecraft also matches each modifier's own slot group and adds enchantment modifiers;
        // here only the item's modifiers are given, and only for the main hand.
        if (isEmpty() || slot != EquipmentSlot.MAINHAND) {
            return;
        }
        for (Item.Modifier modifier : item.properties().modifiers()) {
            action.accept(modifier.attribute(), modifier.modifier());
        }
    }
}
