/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

/** Slots hold null when empty; an empty stack put in a slot clears it. */
public class Inventory {
    private final ItemStack[] slots;
    private final InventoryType type;

    public Inventory(int size, InventoryType type) {
        this.slots = new ItemStack[size];
        this.type = type;
    }

    public int getSize() {
        return slots.length;
    }

    public InventoryType getType() {
        return type;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.isEmpty() ? null : item;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The first empty slot below the given end, or -1; a shift-click fills the other inventory this way. */
    public int firstEmpty(int end) {
        for (int slot = 0; slot < end; slot++) {
            if (slots[slot] == null) {
                return slot;
            }
        }
        return -1;
    }
}
