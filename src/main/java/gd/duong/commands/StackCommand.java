package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StackCommand implements CommandExecutor {

    private final SimpleQOLCommands plugin;

    public StackCommand(SimpleQOLCommands plugin) {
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

        // An empty hand has nothing to match, and every slot would otherwise be compared against
        // air.
        if (itemInHand.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You must be holding an item to stack it!");
            return true;
        }

        // Counts items moved into the hand; slots left partly filled do not add to it.
        int totalConsolidated = 0;

        // Iterate over player's entire inventory (main inventory, hotbar, armor, offhand)
        for (int i = 0; i < inventory.getSize(); i++) {
            // Skip the item currently in the player's main hand, as it's our target stack.
            // Also skip the offhand slot.
            if (i == inventory.getHeldItemSlot() || i == 40) { // 40 is offhand slot index
                continue;
            }

            ItemStack currentStack = inventory.getItem(i);

            if (currentStack == null || currentStack.isEmpty()) {
                continue; // Skip empty slots
            }

            // Check if the stacks are similar (same item type, not necessarily same amount)
            if (currentStack.isSimilar(itemInHand)) {
                int maxStackSize = itemInHand.getMaxStackSize();
                // For a hand of 60 in a stack of 64 there are 4 free; a slot with 10 gives 4 and
                // keeps 6.
                int spaceInHand = maxStackSize - itemInHand.getAmount();

                if (spaceInHand > 0) {
                    int amountToMove = Math.min(currentStack.getAmount(), spaceInHand);

                    itemInHand.setAmount(itemInHand.getAmount() + amountToMove);
                    currentStack.setAmount(currentStack.getAmount() - amountToMove);

                    // Clear the slot if the stack is depleted, otherwise update it
                    if (currentStack.getAmount() <= 0) {
                        // Setting null clears the slot, so stacks with amount 0 are never left in
                        // the inventory.
                        inventory.setItem(i, null); // Remove empty stack from inventory
                    } else {
                        inventory.setItem(i, currentStack); // Update partially emptied stack
                    }
                    totalConsolidated += amountToMove;

                    // Stops scanning once the hand is full, so later slots are never touched.
                    if (itemInHand.getAmount() >= maxStackSize) {
                        break; // Hand stack is full
                    }
                }
            }
        }

        // Writing the stack back makes sure the new hand amount is applied to the inventory.
        inventory.setItemInMainHand(itemInHand); // Ensure the modified main hand stack is set back

        if (totalConsolidated > 0) {
            player.sendMessage(ChatColor.GREEN + "Consolidated " + totalConsolidated + " items into your hand.");
        } else {
            player.sendMessage(ChatColor.YELLOW + "No additional items of this type could be stacked.");
        }

        return true;
    }
}
