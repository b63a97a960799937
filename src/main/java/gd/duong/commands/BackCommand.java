/*
 * Lets a player return to the spot they last left by teleport, or to where they died, optionally
 * after standing still for a delay. The teleport and death listeners write origins into
 * lastLocations, and the command reads, uses and removes that entry. teleportTasks holds each
 * player's pending delayed return. The teleport listener checks that map so the return's own
 * teleport is not recorded as a new origin.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class BackCommand implements CommandExecutor, Listener {

    private final SimpleQOLCommands plugin;
    /**
     * Return point per player; the entry is removed after a successful /back, so each recorded
     * spot is used once.
     */
    private final Map<UUID, Location> lastLocations;
    /**
     * At most one pending delayed return per player; an entry is dropped when its task runs or is
     * replaced.
     */
    private final Map<UUID, BukkitRunnable> teleportTasks;

    public BackCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.lastLocations = new HashMap<>();
        this.teleportTasks = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        UUID playerUuid = player.getUniqueId();

        if (lastLocations.containsKey(playerUuid)) {
            Location lastLoc = lastLocations.get(playerUuid);
            int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

            // A second /back while one is pending cancels the first, so the wait starts again.
            if (teleportTasks.containsKey(playerUuid)) {
                teleportTasks.get(playerUuid).cancel();
                teleportTasks.remove(playerUuid);
                player.sendMessage(ChatColor.YELLOW + "Previous teleport cancelled.");
            }

            if (teleportWaitTime > 0) {
                player.sendMessage(ChatColor.YELLOW + "Teleporting in " + teleportWaitTime + " seconds. Do not move from your block!");

                BukkitRunnable task = new BukkitRunnable() {
                    // Taken when /back is typed; only block coordinates are compared below, so
                    // moving within the same block does not cancel.
                    Location initialLocation = player.getLocation();

                    @Override
                    public void run() {
                        // If the player has logged off, nothing happens and the stored location
                        // stays for a later /back.
                        if (player.isOnline()) {
                            if (player.getLocation().getBlockX() == initialLocation.getBlockX() &&
                                    player.getLocation().getBlockY() == initialLocation.getBlockY() &&
                                    player.getLocation().getBlockZ() == initialLocation.getBlockZ()) {
                                // This task is still in teleportTasks while the teleport fires its
                                // event, so onPlayerTeleport skips recording the spot being left.
                                player.teleport(lastLoc);
                                player.sendMessage(ChatColor.GREEN + "Teleported back to your previous location!");
                                lastLocations.remove(playerUuid);
                            } else {
                                player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                            }
                        }
                        teleportTasks.remove(playerUuid);
                    }
                };
                // The delay is in ticks at 20 per second, so 3 seconds gives 60 ticks; the 20L
                // makes the product a long.
                task.runTaskLater(plugin, teleportWaitTime * 20L);
                teleportTasks.put(playerUuid, task);
            } else {
                // No task exists on this path, so the teleport event stores the spot being left;
                // the removal just after discards it, leaving no entry.
                player.teleport(lastLoc);
                player.sendMessage(ChatColor.GREEN + "Teleported back to your previous location!");
                lastLocations.remove(playerUuid);
            }
        } else {
            player.sendMessage(ChatColor.RED + "No previous location found to teleport back to.");
        }
        return true;
    }

    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        if (event.isCancelled() || event.getFrom() == null || event.getTo() == null || event.getFrom().equals(event.getTo())) {
            return;
        }

        // This key gates recording of every teleport origin, not only deaths.
        boolean enableBackOnDeath = plugin.getConfig().getBoolean("enable-back-command-on-death", true);
        if (enableBackOnDeath) {
            if (!teleportTasks.containsKey(event.getPlayer().getUniqueId())) {
                lastLocations.put(event.getPlayer().getUniqueId(), event.getFrom());
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        boolean enableBackOnDeath = plugin.getConfig().getBoolean("enable-back-command-on-death", true);
        if (enableBackOnDeath) {
            // Overwrites any earlier teleport origin, so /back leads to the latest death spot.
            lastLocations.put(event.getEntity().getUniqueId(), event.getEntity().getLocation());
            event.getEntity().sendMessage(ChatColor.YELLOW + "You can use /back to return to your death spot.");
        }
    }
}
