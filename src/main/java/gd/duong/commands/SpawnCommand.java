/*
 * Sends a player to the spawn point of the world they are in, either at once or after the
 * configured teleport-wait-time-seconds delay. A delayed teleport is skipped if the player's block
 * position changed or they went offline by the time it fires. teleportTasks keeps at most one
 * pending task per player, and a new call cancels the previous one.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class SpawnCommand implements CommandExecutor {

    private final SimpleQOLCommands plugin;
    /**
     * A separate map from the one in HomeCommand, so a pending home teleport is not cancelled by
     * this command, nor the reverse.
     */
    private final Map<UUID, BukkitRunnable> teleportTasks;

    public SpawnCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.teleportTasks = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        UUID playerUuid = player.getUniqueId();

        // Cancel any previous pending teleport for this player
        if (teleportTasks.containsKey(playerUuid)) {
            // Removed right after cancelling so the cancelled task, which will not run, leaves no
            // entry behind.
            teleportTasks.get(playerUuid).cancel();
            teleportTasks.remove(playerUuid);
            player.sendMessage(ChatColor.YELLOW + "Previous teleport cancelled.");
        }

        // Resolved from the player's world when the command runs; if they change worlds during the
        // wait they still go to this spawn.
        Location spawnLocation = player.getWorld().getSpawnLocation(); // Get the world's spawn point
        int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

        if (teleportWaitTime > 0) {
            player.sendMessage(ChatColor.YELLOW + "Teleporting to spawn in " + teleportWaitTime + " seconds. Do not move from your block!");
            BukkitRunnable task = new BukkitRunnable() {
                Location initialLocation = player.getLocation(); // Store initial location at task creation

                @Override
                public void run() {
                    if (player.isOnline()) {
                        // Check if the player's block position has changed
                        if (player.getLocation().getBlockX() == initialLocation.getBlockX() &&
                            player.getLocation().getBlockY() == initialLocation.getBlockY() &&
                            player.getLocation().getBlockZ() == initialLocation.getBlockZ()) {
                            // Only when block X, Y and Z all equal the start, so small moves
                            // within one block keep the teleport.
                            player.teleport(spawnLocation); // Teleport to world spawn
                            player.sendMessage(ChatColor.GREEN + "You have been teleported to the world's spawn!");
                        } else {
                            player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                        }
                    }
                    teleportTasks.remove(playerUuid); // Remove task from map regardless
                }
            };
            // Twenty ticks per second: a wait of 3 becomes 60 ticks.
            task.runTaskLater(plugin, teleportWaitTime * 20L); // Convert seconds to ticks
            teleportTasks.put(playerUuid, task); // Store task
        } else {
            // Used when the wait is 0 or less, including when the config key is absent.
            player.teleport(spawnLocation); // Teleport to world spawn
            player.sendMessage(ChatColor.YELLOW + "You have been teleported to the world's spawn!");
        }

        return true;
    }
}
