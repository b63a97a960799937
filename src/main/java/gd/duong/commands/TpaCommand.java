/*
 * Handles player-to-player teleport requests: `/tpa <name>` records a request, and the accept,
 * decline and cancel subcommands settle it. Accepting teleports the requester to the accepting
 * player and, if the config allows, starts a window for both players in which their damage events
 * are cancelled. Two maps are kept in step: `outgoingRequests` holds at most one target per
 * requester, and `incomingRequests` holds, per target, a deque of requesters in arrival order. Tab
 * completion reads the same maps to suggest names. All of this state lives in memory only.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class TpaCommand implements CommandExecutor, Listener, TabCompleter {

    private final SimpleQOLCommands plugin;
    /**
     * Maps a target to its requesters. New requests are added with addLast, so the newest is at
     * the tail; accept or decline without a name uses pollLast and so settles the most recent
     * request first.
     */
    private final Map<UUID, Deque<UUID>> incomingRequests;
    /**
     * Maps a requester to its single target. While a key is present, handleTpaRequest refuses new
     * requests from that player until accept, decline or cancel removes the key.
     */
    private final Map<UUID, UUID> outgoingRequests;
    /**
     * Having an entry here is the only thing onEntityDamage checks. grantInvincibility adds the
     * entry, and the scheduled task removes it when the window ends.
     */
    private final Map<UUID, BukkitRunnable> invincibilityTasks;

    public TpaCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.incomingRequests = new HashMap<>();
        this.outgoingRequests = new HashMap<>();
        this.invincibilityTasks = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binds `player` for the rest of the method; the console and command blocks
        // are turned away here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length >= 1) {
            String subCommand = args[0].toLowerCase();
            switch (subCommand) {
                case "accept":
                    // A missing second argument is passed as null, which the handler reads as "use
                    // the most recent request".
                    handleTpaAccept(player, args.length > 1 ? args[1] : null);
                    break;
                case "decline":
                    handleTpaDecline(player, args.length > 1 ? args[1] : null);
                    break;
                case "cancel":
                    handleTpaCancel(player, args.length > 1 ? args[1] : null);
                    break;
                default:
                    // Any single argument other than the three subcommand words is taken as a
                    // player name. A player literally named accept, decline or cancel is therefore
                    // reached as a subcommand, not as a name.
                    if (args.length == 1) {
                        handleTpaRequest(player, args[0]);
                    } else {
                        player.sendMessage(ChatColor.RED + "Usage: /tpa <username> OR /tpa <accept/decline/cancel> [username]");
                    }
                    break;
            }
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /tpa <username> OR /tpa <accept/decline/cancel> [username]");
        }
        return true;
    }

    private void handleTpaAccept(Player player, String requesterName) {
        UUID targetId = player.getUniqueId();
        Deque<UUID> requestsToMe = incomingRequests.get(targetId);

        if (requestsToMe == null || requestsToMe.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests to accept.");
            return;
        }

        UUID requesterIdToProcess = null;

        if (requesterName != null) {
            // Looking up by name gives a UUID even when that player is offline, so a named request
            // can still be matched against the deque by UUID.
            OfflinePlayer offlineRequester = Bukkit.getOfflinePlayer(requesterName);
            if (offlineRequester != null && requestsToMe.contains(offlineRequester.getUniqueId())) {
                requesterIdToProcess = offlineRequester.getUniqueId();
                requestsToMe.remove(requesterIdToProcess);
            }
            if (requesterIdToProcess == null) {
                player.sendMessage(ChatColor.RED + "No pending request from '" + requesterName + "'.");
                return;
            }
        } else {
            // The isEmpty guard above means the deque has at least one element here, so pollLast
            // returns the newest requester.
            requesterIdToProcess = requestsToMe.pollLast();
            if (requesterIdToProcess == null) {
                player.sendMessage(ChatColor.RED + "An error occurred while processing the latest request.");
                return;
            }
        }

        // Bukkit.getPlayer by UUID finds only online players, so an offline requester falls into
        // the else branch.
        Player requester = Bukkit.getPlayer(requesterIdToProcess);
        if (requester != null && requester.isOnline()) {
            requester.teleport(player.getLocation());
            requester.sendMessage(ChatColor.GREEN + "Your teleport request to " + player.getName() + " was accepted!");
            player.sendMessage(ChatColor.GREEN + "You accepted the teleport request from " + requester.getName() + ".");

            // The config is read on every accept, so edited values apply to the next accept. The
            // default of 5 seconds becomes 100 ticks below, at 20 ticks per second.
            int invincibilityDuration = plugin.getConfig().getInt("tpa-invincibility-duration-seconds", 5);
            boolean invincibilityEnabled = plugin.getConfig().getBoolean("enable-tpa-invincibility", true);

            // Both the requester, who just arrived, and the accepting player get a protection
            // window of the same length.
            if (invincibilityEnabled) {
                grantInvincibility(requester, invincibilityDuration * 20); // Convert seconds to ticks
                grantInvincibility(player, invincibilityDuration * 20); // Convert seconds to ticks
            }

            // Clearing the requester's outgoing entry lets that player send a new request.
            outgoingRequests.remove(requesterIdToProcess);
        } else {
            // The request has already been taken out of the deque by remove or pollLast. This
            // branch also drops the target's deque once it is empty.
            player.sendMessage(ChatColor.RED + "The requester is no longer online. Request cancelled.");
            outgoingRequests.remove(requesterIdToProcess);
            if (incomingRequests.containsKey(targetId)) {
                incomingRequests.get(targetId).remove(requesterIdToProcess);
                if (incomingRequests.get(targetId).isEmpty()) {
                    incomingRequests.remove(targetId);
                }
            }
        }
    }

    private void handleTpaDecline(Player player, String requesterName) {
        UUID targetId = player.getUniqueId();
        Deque<UUID> requestsToMe = incomingRequests.get(targetId);

        if (requestsToMe == null || requestsToMe.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport requests to decline.");
            return;
        }

        UUID requesterIdToProcess = null;

        if (requesterName != null) {
            OfflinePlayer offlineRequester = Bukkit.getOfflinePlayer(requesterName);
            if (offlineRequester != null && requestsToMe.contains(offlineRequester.getUniqueId())) {
                requesterIdToProcess = offlineRequester.getUniqueId();
                requestsToMe.remove(requesterIdToProcess);
            }
            if (requesterIdToProcess == null) {
                player.sendMessage(ChatColor.RED + "No pending request from '" + requesterName + "'.");
                return;
            }
        } else {
            requesterIdToProcess = requestsToMe.pollLast();
            if (requesterIdToProcess == null) {
                player.sendMessage(ChatColor.RED + "An error occurred while processing the latest request.");
                return;
            }
        }

        Player requester = Bukkit.getPlayer(requesterIdToProcess);
        if (requester != null && requester.isOnline()) {
            requester.sendMessage(ChatColor.RED + "Your teleport request to " + player.getName() + " was declined.");
            player.sendMessage(ChatColor.YELLOW + "You declined the teleport request from " + requester.getName() + ".");
            outgoingRequests.remove(requesterIdToProcess);
        } else {
            player.sendMessage(ChatColor.RED + "The requester is no longer online. Request cancelled.");
            outgoingRequests.remove(requesterIdToProcess);
        }

        // Dropping an empty deque means a later accept or decline reports "no pending requests"
        // instead of finding an empty entry.
        if (requestsToMe.isEmpty()) {
            incomingRequests.remove(targetId);
        }
    }

    private void handleTpaCancel(Player player, String targetName) {
        UUID playerUuid = player.getUniqueId();
        UUID targetIdToProcess = null;

        // Cancel works from the sender's side. A player without an outgoing entry has nothing to
        // cancel, even if that player has incoming requests.
        if (!outgoingRequests.containsKey(playerUuid)) {
            player.sendMessage(ChatColor.RED + "You have no pending teleport request to cancel.");
            return;
        }

        if (targetName != null) {
            OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(targetName);
            // A named cancel only succeeds if the name resolves to the one target stored for this
            // sender.
            if (offlineTarget != null && outgoingRequests.get(playerUuid).equals(offlineTarget.getUniqueId())) {
                targetIdToProcess = offlineTarget.getUniqueId();
            }
            if (targetIdToProcess == null) {
                player.sendMessage(ChatColor.RED + "You do not have a pending request to '" + targetName + "'.");
                return;
            }
        } else {
            targetIdToProcess = outgoingRequests.get(playerUuid);
            if (targetIdToProcess == null) {
                 player.sendMessage(ChatColor.RED + "An error occurred while finding your request to cancel.");
                return;
            }
        }

        Player target = Bukkit.getPlayer(targetIdToProcess);
        if (target != null && target.isOnline()) {
            target.sendMessage(ChatColor.YELLOW + player.getName() + " has cancelled their teleport request to you.");
        }
        // Both maps are updated so the target can no longer accept a request the sender has
        // withdrawn.
        outgoingRequests.remove(playerUuid);
        if (incomingRequests.containsKey(targetIdToProcess)) {
            incomingRequests.get(targetIdToProcess).remove(playerUuid);
            if (incomingRequests.get(targetIdToProcess).isEmpty()) {
                incomingRequests.remove(targetIdToProcess);
            }
        }
        player.sendMessage(ChatColor.YELLOW + "You cancelled your pending teleport request.");
    }

    private void handleTpaRequest(Player player, String targetName) {
        Player target = Bukkit.getPlayer(targetName);

        if (target == null || !target.isOnline()) {
            player.sendMessage(ChatColor.RED + "Player '" + targetName + "' not found or is offline.");
            return;
        }

        // Checked before the outgoing check, so a self-request never takes up the sender's single
        // outgoing slot.
        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot send a TPA request to yourself!");
            return;
        }

        // Each player has at most one outstanding request; a second one needs a cancel or a
        // settlement first.
        if (outgoingRequests.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You have already sent a teleport request. Please wait or cancel it first.");
            return;
        }

        outgoingRequests.put(player.getUniqueId(), target.getUniqueId());
        // The target's deque is created lazily on its first request. Appending at the tail keeps
        // arrival order for the pollLast lookup.
        incomingRequests.computeIfAbsent(target.getUniqueId(), k -> new LinkedList<>()).addLast(player.getUniqueId());

        player.sendMessage(ChatColor.YELLOW + "Teleport request sent to " + target.getName() + ".");
        target.sendMessage(ChatColor.YELLOW + player.getName() + " has requested to teleport to you. Type " + ChatColor.GOLD + "/tpa accept" + ChatColor.YELLOW + " to accept or " + ChatColor.GOLD + "/tpa decline" + ChatColor.YELLOW + " to decline.");
    }

    private void grantInvincibility(Player player, long durationTicks) {
        // Cancelling the earlier task stops it from removing the map entry in the middle of the
        // new window. For example, if a player accepts twice 3 seconds apart with a 5-second
        // duration, the old task would otherwise end protection 2 seconds after the second grant.
        if (invincibilityTasks.containsKey(player.getUniqueId())) {
            invincibilityTasks.get(player.getUniqueId()).cancel();
        }

        // Integer division turns ticks back into whole seconds, so 100 ticks shows as 5.
        player.sendMessage(ChatColor.AQUA + "You are now invincible for " + (durationTicks / 20) + " seconds!");
        
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                invincibilityTasks.remove(player.getUniqueId());
                player.sendMessage(ChatColor.AQUA + "You are no longer invincible.");
            }
        };
        task.runTaskLater(plugin, durationTicks);
        // Storing the task after scheduling replaces any earlier entry, so the map always holds
        // the latest task for that player.
        invincibilityTasks.put(player.getUniqueId(), task);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        // Damage of every cause is cancelled while the player has an entry in invincibilityTasks.
        if (event.getEntity() instanceof Player player) {
            if (invincibilityTasks.containsKey(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }

        List<String> completions = new ArrayList<>();
        // For the first argument, the three subcommands and the names of all online players except
        // the sender are offered, filtered by a case-insensitive prefix match.
        if (args.length == 1) {
            List<String> subcommands = new ArrayList<>();
            subcommands.add("accept");
            subcommands.add("decline");
            subcommands.add("cancel");

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(sender)) {
                    subcommands.add(p.getName());
                }
            }

            for (String s : subcommands) {
                if (s.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(s);
                }
            }
        } else if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            // For the second argument, accept and decline suggest online players in the sender's
            // incoming deque; cancel suggests the sender's single target if that player is online.
            if (subCommand.equals("accept") || subCommand.equals("decline")) {
                Deque<UUID> requestsToMe = incomingRequests.get(player.getUniqueId());
                if (requestsToMe != null) {
                    for (UUID requesterUuid : requestsToMe) {
                        Player requester = Bukkit.getPlayer(requesterUuid);
                        if (requester != null && requester.isOnline() && requester.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                            completions.add(requester.getName());
                        }
                    }
                }
            } else if (subCommand.equals("cancel")) {
                UUID targetUuid = outgoingRequests.get(player.getUniqueId());
                if (targetUuid != null) {
                    Player target = Bukkit.getPlayer(targetUuid);
                    if (target != null && target.isOnline() && target.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(target.getName());
                    }
                }
            }
        }
        // Sorting uses natural String order, which is case-sensitive.
        Collections.sort(completions);
        return completions;
    }
}
