// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A player: a name, an inventory and a game mode; its save data holds position, health and items. */
public abstract class Player extends LivingEntity {
    public enum GameMode { SURVIVAL, CREATIVE, SPECTATOR }

    private final String name;
    private final Inventory inventory;
    private GameMode gameMode = GameMode.SURVIVAL;

    protected Player(Level level, String name, Inventory inventory) {
        super("player", level, 0.6F, 1.8F, 1.0);
        this.name = name;
        this.inventory = inventory;
        this.uuid = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.getOffhand();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            inventory.setOffhand(stack);
        }
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSpectator() {
        return gameMode == GameMode.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameMode.CREATIVE;
    }

    /**
     * Minecraft saves position as a "Pos" list of three doubles; this stub writes separate X, Y
     * and Z values and stores the off hand as slot -1, ahead of hotbar slots 0 to 8.
     */
    public void addAdditionalSaveData(ValueOutput output) {
        output.putDouble("X", getX());
        output.putDouble("Y", getY());
        output.putDouble("Z", getZ());
        output.putDouble("Health", getHealth());
        output.putInt("SelectedSlot", inventory.getSelectedSlot());
        output.putInt("NoGravity", isNoGravity() ? 1 : 0);
        ValueOutput.ValueOutputList items = output.childrenList("Inventory");
        for (int slot = -1; slot < Inventory.HOTBAR_SIZE; slot++) {
            ItemStack stack = slot < 0 ? inventory.getOffhand() : inventory.getItem(slot);
            if (!stack.isEmpty()) {
                ValueOutput item = items.addChild();
                item.putInt("Slot", slot);
                item.store("Item", ItemStack.CODEC, stack);
            }
        }
    }

    public void readAdditionalSaveData(ValueInput input) {
        setPos(input.getDoubleOr("X", getX()), input.getDoubleOr("Y", getY()), input.getDoubleOr("Z", getZ()));
        setHealth((float) input.getDoubleOr("Health", getHealth()));
        inventory.setSelectedSlot(input.getIntOr("SelectedSlot", 0));
        setNoGravity(input.getIntOr("NoGravity", 0) == 1);
        for (ValueInput item : input.childrenListOrEmpty("Inventory")) {
            int slot = item.getIntOr("Slot", 0);
            ItemStack stack = item.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (slot < 0) {
                inventory.setOffhand(stack);
            } else {
                inventory.setItem(slot, stack);
            }
        }
    }
}
