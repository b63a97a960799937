/*
 * Gives all players one shared 54-slot inventory, opened with `/trash`, whose contents persist in
 * trash.yml in the plugin's data folder under keys of the form "contents.<slot>". The constructor
 * creates the inventory and file, loads the file, fills the inventory and then starts a repeating
 * task that empties it. The contents are saved each time a viewer closes the inventory, after each
 * automatic clear, and in onPluginDisable, which also stops the task. Shift-clicks inside the
 * trash inventory are cancelled.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TrashCommand implements CommandExecutor, Listener {

    private final SimpleQOLCommands plugin;
    /**
     * This single instance is shared by every player, so all viewers see each change at once. The
     * event handlers recognise it by equals.
     */
    private final Inventory trashInventory;
    private final File trashFile;
    private FileConfiguration trashConfig;
    /**
     * Stays null if the configured interval yields 0 or fewer ticks, so no clear task is
     * scheduled.
     */
    private BukkitTask clearTask;

    public TrashCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        // Create a 54-slot (6-row) inventory
        this.trashInventory = Bukkit.createInventory(null, 54, ChatColor.DARK_GRAY + "Shared Trash Can");
        this.trashFile = new File(plugin.getDataFolder(), "trash.yml");
        // Must run before loadTrash, which reads the trashConfig this method assigns.
        setupTrashFile();
        loadTrash();
        scheduleClearTask();
    }

    private void setupTrashFile() {
        // The folder is created first because createNewFile cannot create a file inside a missing
        // directory.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        if (!trashFile.exists()) {
            try {
                trashFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create trash.yml! " + e.getMessage());
            }
        }
        // The parsed configuration is kept and reused by saveTrash, which rewrites it into the
        // same file.
        trashConfig = YamlConfiguration.loadConfiguration(trashFile);
    }

    private void loadTrash() {
        try {
            // Clearing first leaves any slot that is absent from the file empty.
            trashInventory.clear(); // Clear current contents before loading
            if (trashConfig.isConfigurationSection("contents")) {
                // getKeys(false) returns only the direct children of "contents", which are slot
                // numbers stored as strings. A non-numeric key is logged and skipped, and loading
                // continues.
                for (String slotStr : trashConfig.getConfigurationSection("contents").getKeys(false)) {
                    try {
                        int slot = Integer.parseInt(slotStr);
                        ItemStack item = trashConfig.getItemStack("contents." + slot);
                        if (item != null) {
                            trashInventory.setItem(slot, item);
                        }
                    } catch (NumberFormatException e) {
                        plugin.getLogger().warning("Invalid slot number found in trash.yml: " + slotStr);
                    }
                }
            }
            plugin.getLogger().info("Trash can contents loaded.");
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to load trash can contents: " + e.getMessage());
        }
    }

    public void saveTrash() {
        try {
            // Removing the whole section first stops slots emptied since the last save from
            // reappearing on the next load.
            trashConfig.set("contents", null); // Clear old contents
            for (int i = 0; i < trashInventory.getSize(); i++) {
                ItemStack item = trashInventory.getItem(i);
                // Only occupied slots are written, so an empty trash can leaves no "contents"
                // section at all.
                if (item != null) {
                    trashConfig.set("contents." + i, item);
                }
            }
            trashConfig.save(trashFile);
            plugin.getLogger().info("Trash can contents saved.");
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save trash.yml! " + e.getMessage());
        }
    }

    private void scheduleClearTask() {
        // Cancelling any running timer first means only one clear task exists at a time.
        if (clearTask != null && !clearTask.isCancelled()) {
            clearTask.cancel();
        }

        double intervalMinutes = plugin.getConfig().getDouble("trash-clear-interval-minutes", 1.5);
        // The default of 1.5 minutes gives 1.5 × 60 × 20 = 1800 ticks. The cast drops any fraction
        // of a tick.
        long intervalTicks = (long) (intervalMinutes * 60.0 * 20.0); // Convert minutes to ticks

        // A configured interval of 0 or below turns automatic clearing off.
        if (intervalTicks > 0) { // Only schedule if interval is greater than 0
            clearTask = new BukkitRunnable() {
                @Override
                public void run() {
                    trashInventory.clear();
                    saveTrash(); // Save the empty inventory immediately
                    Bukkit.broadcastMessage(ChatColor.RED + "[Trash Can] " + ChatColor.YELLOW + "The shared trash can has been cleared!");
                    plugin.getLogger().info("Shared trash can cleared automatically.");
                }
            }.runTaskTimer(plugin, intervalTicks, intervalTicks);
            plugin.getLogger().info("Trash can auto-clear scheduled every " + intervalMinutes + " minutes.");
        } else {
            plugin.getLogger().info("Automatic trash can clearing is disabled (interval set to 0 or less).");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length == 0) {
            // Every player opens the same inventory object, not a copy.
            player.openInventory(trashInventory);
            player.sendMessage(ChatColor.GREEN + "Opening shared trash can. Items here are accessible to all!");
            return true;
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /trash");
            return true;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory is the top inventory of the open view, so this handler acts only while the
        // trash can is open.
        if (event.getInventory().equals(trashInventory)) {
            // Prevent players from shift-clicking items OUT of the trash can directly into their inventory
            if (event.getClickedInventory() != null && event.getClickedInventory().equals(trashInventory)) {
                // If clicked in the trash inventory
                if (event.getClick().isShiftClick()) {
                    // Only shift-clicks inside the trash are cancelled. Normal clicks and drags
                    // still move items out.
                    event.setCancelled(true); // Cancel shift-click pickups from trash
                    event.getWhoClicked().sendMessage(ChatColor.RED + "Please drag items out of the trash manually, don't shift-click to remove.");
                }
            } else if (event.getClickedInventory() != null && event.getClickedInventory().getType() == InventoryType.PLAYER) {
                // If clicked in player's own inventory
                if (event.getClick().isShiftClick()) {
                    // Shift-clicking from player inventory into the trash can is allowed
                }
            } else if (event.getClickedInventory() == null) {
                // Clicks outside any inventory are allowed
            }
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory().equals(trashInventory)) {
            // Any viewer closing the inventory triggers a full save, even while other players
            // still have it open.
            saveTrash(); // Save when any player closes the trash can
        }
    }

    // Call this when the plugin is disabled to save data and cancel tasks
    public void onPluginDisable() {
        // Stopping the timer keeps the clear task from running after the plugin is disabled.
        if (clearTask != null && !clearTask.isCancelled()) {
            clearTask.cancel();
        }
        saveTrash(); // Ensure trash is saved on disable
    }
}
