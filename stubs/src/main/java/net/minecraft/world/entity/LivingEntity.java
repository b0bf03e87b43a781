// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A living entity: health, attributes, effects, two hands, a shield it may raise. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack equippedMainHand = ItemStack.EMPTY;
    private float health;
    protected float lastHurt;
    private boolean blocking;

    protected LivingEntity(String type, Level level, float width, float height, double attackDamage) {
        super(type, level, width, height);
        for (Holder<Attribute> attribute : java.util.List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE,
                Attributes.ATTACK_SPEED)) {
            attributes.put(attribute, new AttributeInstance(attribute, ignored -> {
            }));
        }
        attributes.get(Attributes.ATTACK_DAMAGE).setBaseValue(attackDamage);
        health = (float) attributes.get(Attributes.MAX_HEALTH).getValue();
    }

    /** The attribute, with the main-hand item's modifiers as they are now. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        ItemStack held = getMainHandItem();
        if (held != equippedMainHand) {
            equippedMainHand.forEachModifier(EquipmentSlot.MAINHAND, (holder, modifier) -> {
                AttributeInstance instance = attributes.get(holder);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                }
            });
            equippedMainHand = held;
            held.forEachModifier(EquipmentSlot.MAINHAND, (holder, modifier) -> {
                AttributeInstance instance = attributes.get(holder);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
        }
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * Always 0 here; no absorption is kept.
     */
    public float getAbsorptionAmount() {
        return 0.0F;
    }

    /**
     * Always 0 here; armor is not modelled.
     */
    public int getArmorValue() {
        return 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /**
     * An empty stack here unless a subclass overrides it, while Minecraft returns what is in the
     * main-hand slot.
     */
    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    /**
     * The new instance always replaces one of the same effect and true is returned; Minecraft may
     * refuse an effect or merge it with the one present.
     */
    public boolean addEffect(MobEffectInstance instance) {
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    /**
     * Damage: a raised shield takes it all; within the invulnerable time after a hit only damage
     * above the last hit counts. A landed hit knocks the target away from the attacker.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) {
            return false;
        }
        float blocked = applyItemBlocking(level, source, amount);
        amount -= blocked;
        if (blocked > 0.0F && amount <= 0.0F) {
            return false;
        }
        // Armor, protection and absorption are not taken off here before health drops, unlike
        // Minecraft.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            setHealth(health - (amount - lastHurt));
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            setHealth(health - amount);
        }
        if (source.getEntity() != null) {
            knockback(0.4, source.getEntity().getX() - getX(), source.getEntity().getZ() - getZ(), source, 0.4F);
        }
        return true;
    }

    /** How much of the damage a raised shield blocks: all of it. */
    public float applyItemBlocking(ServerLevel level, DamageSource source, float amount) {
        // This shield blocks from any side and any damage; Minecraft's checks where the hit comes
        // from.
        return blocking && amount > 0.0F ? amount : 0.0F;
    }

    public void knockback(double strength, double x, double z, DamageSource source, float verticalLimit) {
        knockback(strength, x, z, source, verticalLimit, false);
    }

    /** Pushes away from (x, z), the direction towards the source. */
    public void knockback(double strength, double x, double z, DamageSource source, float verticalLimit, boolean force) {
        if (strength <= 0.0 && !force) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        // Knockback resistance is not applied here, unlike Minecraft.
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround ? Math.min(verticalLimit, motion.y / 2.0 + strength)
                : motion.y, motion.z / 2.0 - push.z);
    }

    @Override
    public void tick() {
        super.tick();
        Iterator<MobEffectInstance> effects = activeEffects.values().iterator();
        while (effects.hasNext()) {
            if (!effects.next().tick()) {
                effects.remove();
            }
        }
    }
}
