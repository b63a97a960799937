/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final Inventory topInventory;
    private final Inventory clickedInventory;
    private final ClickType click;

    public InventoryClickEvent(Player whoClicked, Inventory topInventory, Inventory clickedInventory, ClickType click) {
        this.whoClicked = whoClicked;
        this.topInventory = topInventory;
        this.clickedInventory = clickedInventory;
        this.click = click;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    /** The inventory the player has open, whichever part was clicked. */
    public Inventory getInventory() {
        return topInventory;
    }

    /** The inventory that was clicked: the open one or the player's own. */
    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public ClickType getClick() {
        return click;
    }
}
