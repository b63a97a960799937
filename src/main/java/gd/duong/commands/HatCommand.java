package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * /hat moves the main-hand item into the helmet slot, whatever the item is, and swaps back any hat
 * already worn.
 */
public class HatCommand implements CommandExecutor {

    private final SimpleQOLCommands plugin;

    public HatCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        PlayerInventory inventory = player.getInventory();
        ItemStack itemInHand = inventory.getItemInMainHand();
        ItemStack helmet = inventory.getHelmet();

        // Player wants to take off the hat (main hand is empty)
        if (itemInHand.isEmpty()) {
            if (helmet != null && !helmet.isEmpty()) {
                // Require an empty slot in the main inventory before taking the hat off
                if (inventory.firstEmpty() != -1) { // firstEmpty() checks main inventory and hotbar
                    inventory.setItemInMainHand(helmet); // Put hat back in main hand
                    inventory.setHelmet(null); // Remove from helmet slot
                    player.sendMessage(ChatColor.GREEN + "You took off your hat!");
                } else {
                    player.sendMessage(ChatColor.RED + "Your inventory is full! Make space to remove your hat.");
                }
            } else {
                player.sendMessage(ChatColor.RED + "You are not holding an item and not wearing a hat!");
            }
            return true;
        }

        // Player has an item in their main hand (swap/equip)
        if (helmet != null && !helmet.isEmpty()) {
            // Swap hats
            inventory.setHelmet(itemInHand); // New item goes to helmet slot
            // No free slot is needed here because the old hat takes the place the new one left.
            inventory.setItemInMainHand(helmet); // Old hat goes to main hand
            player.sendMessage(ChatColor.GREEN + "You swapped your hat!");
        } else {
            // Equip a new hat
            inventory.setHelmet(itemInHand); // Move item to helmet slot
            inventory.setItemInMainHand(null); // Remove from main hand
            player.sendMessage(ChatColor.GREEN + "You are now wearing your item as a hat!");
        }

        return true;
    }
}
