/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The stand-in server: one world, the players who joined by name, the console, the plug-in
 * manager and a scheduler driven by a tick counter. Its folder is the setting "server.folder"
 * (default: the working directory); reset starts a fresh server over another one.
 */
public final class Bukkit {
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static final List<BukkitRunnable> tasks = new ArrayList<>();
    private static File serverFolder;
    private static World world;
    private static ConsoleCommandSender console;
    private static PluginManager pluginManager;
    private static long currentTick;

    static {
        // The server's log: one line a record, its level and message.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        reset(new File(System.getProperty("server.folder", ".")));
    }

    private Bukkit() {
    }

    /** Forgets every player, task and plug-in, as a restarted server does; files stay. */
    public static void reset(File folder) {
        serverFolder = folder;
        world = new World("world", 0.5, 64, 0.5);
        console = new ConsoleCommandSender();
        pluginManager = new PluginManager();
        players.clear();
        tasks.clear();
        currentTick = 0;
    }

    public static File getServerFolder() {
        return serverFolder;
    }

    public static World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** An online player by name, in any case. */
    public static Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public static Player getPlayer(UUID uniqueId) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uniqueId)).findFirst().orElse(null);
    }

    /** A player who has joined, else one who never did, with the UUID the name gives. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player known = players.get(name.toLowerCase());
        // For a name that never joined, Bukkit gives an OfflinePlayer that is not a Player; this
        // stub builds an offline Player.
        return known != null ? known : new Player(name, offlineUniqueId(name), world.getSpawnLocation());
    }

    /** As an offline-mode server derives it, so a returning name keeps its UUID. */
    private static UUID offlineUniqueId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner and title are ignored here, while Bukkit keeps both on the inventory.
        return new Inventory(size, InventoryType.CHEST);
    }

    /** Sends the message to every online player and the console. */
    public static int broadcastMessage(String message) {
        List<Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    /**
     * A player joins at the world's spawn the first time, where it left after that, and in
     * survival mode: flight is not allowed until something allows it again.
     */
    public static Player join(String name, boolean op) {
        Player player = players.computeIfAbsent(name.toLowerCase(), k -> new Player(name, offlineUniqueId(name), world.getSpawnLocation()));
        player.setOp(op);
        player.setAllowFlight(false);
        player.setFlying(false);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public static void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    /** Runs a command line, with or without its slash, as the sender. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].replaceFirst("^/", "");
        Command command = pluginManager.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
            return false;
        }
        command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The completions for a partly typed command line; a trailing space starts an empty argument. */
    public static List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        String label = words[0].replaceFirst("^/", "");
        Command command = pluginManager.getCommand(label);
        return command == null ? List.of() : command.tabComplete(sender, label, Arrays.copyOfRange(words, 1, words.length));
    }

    public static long getCurrentTick() {
        return currentTick;
    }

    public static void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    public static void cancelTasks() {
        tasks.forEach(BukkitRunnable::cancel);
        tasks.clear();
    }

    /** Advances the scheduler, 20 ticks a second, running each task when it is due. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitRunnable task : new ArrayList<>(tasks)) {
                task.runIfDue(currentTick);
            }
            tasks.removeIf(BukkitRunnable::isCancelled);
        }
    }
}
