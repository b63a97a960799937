package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * /warp keeps named places for the whole server in warps.yml under warps.<name>. The file is the
 * store: every set writes it at once, and /warp tp reads from it.
 */
public class WarpCommand implements CommandExecutor {

    private final SimpleQOLCommands plugin;
    private final File warpsFile;
    private FileConfiguration warpsConfig;
    // Teleport wait tasks: Player UUID -> BukkitRunnable
    private final Map<UUID, BukkitRunnable> teleportTasks;

    public WarpCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.warpsFile = new File(plugin.getDataFolder(), "warps.yml");
        this.teleportTasks = new HashMap<>();

        // Ensure plugin data folder exists and load warps.yml
        setupWarpsFile();
    }

    /**
     * Sets up the warps.yml file if it doesn't exist, then reads it.
     */
    private void setupWarpsFile() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        if (!warpsFile.exists()) {
            try {
                warpsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create warps.yml! " + e.getMessage());
            }
        }
        // Read once here. Every later set writes this whole in-memory copy back to the file, so
        // changes made to warps.yml by hand while the server runs are lost at the next set.
        warpsConfig = YamlConfiguration.loadConfiguration(warpsFile);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players have a location to save or move, so the console is turned away before the
        // arguments are read.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Exactly two words are accepted, so a warp name cannot hold a space, and "/warp list"
        // falls through to the usage line.
        if (args.length != 2) {
            player.sendMessage(ChatColor.RED + "Usage: /warp <set/tp> <name>");
            return true;
        }

        // Only the subcommand is lower-cased; the warp name is kept as typed, so "Market" and
        // "market" are different YAML keys.
        switch (args[0].toLowerCase()) {
            case "set":
                handleSetWarp(player, args[1]);
                break;
            case "tp":
                handleTeleportWarp(player, args[1]);
                break;
            default:
                player.sendMessage(ChatColor.RED + "Usage: /warp <set/tp> <name>");
                break;
        }
        // Always true, so Bukkit never adds the command's own usage text after ours.
        return true;
    }

    /**
     * Saves the player's current location under the name, overwriting a warp of that name.
     */
    private void handleSetWarp(Player player, String warpName) {
        warpsConfig.set("warps." + warpName, player.getLocation());
        try {
            warpsConfig.save(warpsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save warps.yml! " + e.getMessage());
        }
        // Sent even when saving failed; the warp then works from memory until the plug-in is
        // loaded again.
        player.sendMessage(ChatColor.GREEN + "Warp " + warpName + " set!");
    }

    /**
     * Teleports the player to the warp after an optional wait time, as /home tp does.
     */
    private void handleTeleportWarp(Player player, String warpName) {
        UUID playerUuid = player.getUniqueId();
        // A name never set gives null here, which is answered below.
        Location warpLoc = (Location) warpsConfig.get("warps." + warpName);

        if (warpLoc == null) {
            player.sendMessage(ChatColor.RED + "Warp " + warpName + " not found!");
            return;
        }

        // Read again on each use. Zero or a negative value teleports at once.
        int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

        // Cancel any previous pending teleport for this player
        if (teleportTasks.containsKey(playerUuid)) {
            teleportTasks.get(playerUuid).cancel();
            teleportTasks.remove(playerUuid);
            player.sendMessage(ChatColor.YELLOW + "Previous teleport cancelled.");
        }

        if (teleportWaitTime > 0) {
            player.sendMessage(ChatColor.YELLOW + "Teleporting in " + teleportWaitTime + " seconds. Do not move from your block!");
            BukkitRunnable task = new BukkitRunnable() {
                // Taken when the command runs. Only whole blocks are compared below, so turning or
                // shifting within the same block does not cancel.
                Location initialLocation = player.getLocation(); // Store initial location at task creation

                @Override
                public void run() {
                    // A player who left gets nothing, but the entry is still removed below.
                    if (player.isOnline()) {
                        // Check if the player's block position has changed
                        if (player.getLocation().getBlockX() == initialLocation.getBlockX() &&
                            player.getLocation().getBlockY() == initialLocation.getBlockY() &&
                            player.getLocation().getBlockZ() == initialLocation.getBlockZ()) {
                            player.teleport(warpLoc);
                            player.sendMessage(ChatColor.GREEN + "Teleported to warp " + warpName + "!");
                        } else {
                            player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                        }
                    }
                    teleportTasks.remove(playerUuid); // Remove task from map regardless
                }
            };
            // For example, 2 seconds gives 40 ticks. The long 20L keeps the product from
            // overflowing int.
            task.runTaskLater(plugin, teleportWaitTime * 20L); // Convert seconds to ticks
            teleportTasks.put(playerUuid, task); // Store task
        } else {
            player.teleport(warpLoc);
            player.sendMessage(ChatColor.GREEN + "Teleported to warp " + warpName + "!");
        }
    }
}
