/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-35 are storage with 0-8 the hotbar, 36-39 armour with 39 the helmet, 40 the off hand. */
public class PlayerInventory extends Inventory {
    public static final int STORAGE_SIZE = 36;
    private static final int HELMET_SLOT = 39;
    private int heldItemSlot;

    public PlayerInventory() {
        super(41, InventoryType.PLAYER);
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    public ItemStack getHelmet() {
        return getItem(HELMET_SLOT);
    }

    public void setHelmet(ItemStack item) {
        setItem(HELMET_SLOT, item);
    }

    /** Storage slots only, hotbar included. */
    public int firstEmpty() {
        return firstEmpty(STORAGE_SIZE);
    }
}
