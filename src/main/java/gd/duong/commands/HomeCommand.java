/*
 * Lets players save their current location under a positive home number and later teleport back to
 * it, with tab completion for subcommands and numbers. Homes live in memory as player UUID to home
 * number to Location; they are read from homes.yml when the object is built and the whole map is
 * written back to that file after every set. onCommand picks handleSetHome or handleTeleportHome
 * from the first argument. A teleport happens at once, or after the configured
 * teleport-wait-time-seconds through a BukkitRunnable, with at most one pending task per player
 * kept in teleportTasks.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class HomeCommand implements CommandExecutor, TabCompleter {

    private final SimpleQOLCommands plugin;
    /**
     * Home numbers added by set are always 1 or more, but numbers loaded from the file are
     * whatever parses as an int.
     */
    private final Map<UUID, Map<Integer, Location>> playerHomes; // Player UUID -> Map of HomeNum -> Location

    private final File homesFile;
    /**
     * Not final because setupHomesFile assigns it after construction starts; loadHomes and
     * saveHomes both read it.
     */
    private FileConfiguration homesConfig;
    // Teleport wait tasks: Player UUID -> BukkitRunnable
    private final Map<UUID, BukkitRunnable> teleportTasks;

    public HomeCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.playerHomes = plugin.getPlayerHomesData(); // The plugin's map, so getPlayerHomesData() holds the homes
        this.homesFile = new File(plugin.getDataFolder(), "homes.yml");
        this.teleportTasks = new HashMap<>();

        // Ensure plugin data folder exists and load homes.yml
        setupHomesFile();
        // Must come after setupHomesFile, which assigns homesConfig; loadHomes dereferences it and
        // would throw a NullPointerException if called first.
        loadHomes();
    }

    /**
     * Sets up the homes.yml file if it doesn't exist.
     */
    private void setupHomesFile() {
        if (!plugin.getDataFolder().exists()) {
            // The folder must exist first, since createNewFile throws IOException when the parent
            // directory is missing.
            plugin.getDataFolder().mkdirs();
        }
        if (!homesFile.exists()) {
            try {
                homesFile.createNewFile();
            } catch (IOException e) {
                // A failure is only logged; homesConfig is still assigned on the next line, so
                // loading goes on.
                plugin.getLogger().severe("Could not create homes.yml! " + e.getMessage());
            }
        }
        homesConfig = YamlConfiguration.loadConfiguration(homesFile);
    }

    /**
     * Loads player home data from homes.yml.
     */
    private void loadHomes() {
        // Expected layout is homes.<uuid>.<number> holding a serialized Location, e.g.
        // homes.<uuid>.3 becomes home 3.
        if (homesConfig.isConfigurationSection("homes")) {
            for (String playerUuidStr : homesConfig.getConfigurationSection("homes").getKeys(false)) {
                UUID playerUuid = UUID.fromString(playerUuidStr);
                Map<Integer, Location> playerHomeMap = new HashMap<>();
                if (homesConfig.isConfigurationSection("homes." + playerUuidStr)) {
                    for (String homeNumStr : homesConfig.getConfigurationSection("homes." + playerUuidStr).getKeys(false)) {
                        try {
                            int homeNum = Integer.parseInt(homeNumStr);
                            // The path is rebuilt from the parsed int, not the raw key, so a key
                            // written as "03" parses to 3, looks up "...3", finds nothing and is
                            // skipped by the null check.
                            Location loc = (Location) homesConfig.get("homes." + playerUuidStr + "." + homeNum);
                            if (loc != null) { // Ensure location is valid
                                playerHomeMap.put(homeNum, loc);
                            }
                        } catch (NumberFormatException e) {
                            // Only this key is skipped; the player's other homes still load.
                            plugin.getLogger().warning("Invalid home number found in homes.yml for player " + playerUuidStr + ": " + homeNumStr);
                        }
                    }
                }
                // A player whose keys were all skipped still gets an empty inner map.
                playerHomes.put(playerUuid, playerHomeMap);
            }
        }
    }

    /**
     * Saves player home data to homes.yml.
     */
    private void saveHomes() {
        // Clear existing homes section to prevent old entries from persisting
        homesConfig.set("homes", null);

        // Every save writes every player's homes, so the file mirrors playerHomes exactly, and a
        // home taken out of the map disappears from the file on the next save.
        for (Map.Entry<UUID, Map<Integer, Location>> playerEntry : playerHomes.entrySet()) {
            String playerUuidStr = playerEntry.getKey().toString();
            for (Map.Entry<Integer, Location> homeEntry : playerEntry.getValue().entrySet()) {
                // Set location for each home
                homesConfig.set("homes." + playerUuidStr + "." + homeEntry.getKey(), homeEntry.getValue());
            }
        }
        try {
            // If writing fails the new home stays in memory and is written by the next successful
            // save.
            homesConfig.save(homesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save homes.yml! " + e.getMessage());
        }
    }

    /**
     * Executes the /home command.
     * Handles /home set, /home tp, and /home setname.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        UUID playerUuid = player.getUniqueId();

        // Returning true even on bad input stops Bukkit from also printing the command's usage
        // text; the method always returns true.
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /home <set/tp/setname> [number] [name]");
            return true;
        }

        // Lowercasing lets "SET" or "Tp" match the cases below.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "set":
                handleSetHome(player, playerUuid, args);
                break;
            case "tp":
                handleTeleportHome(player, playerUuid, args);
                break;
            case "setname":
                // setname is not implemented
                player.sendMessage(ChatColor.YELLOW + "The 'setname' command is not yet fully implemented in this recreation.");
                break;
            default:
                player.sendMessage(ChatColor.RED + "Usage: /home <set/tp/setname> [number] [name]");
                break;
        }

        return true;
    }

    /**
     * Handles the /home set command.
     * Saves the player's current location as a numbered home.
     */
    private void handleSetHome(Player player, UUID playerUuid, String[] args) {
        // Exactly two arguments are needed, so "/home set 2 extra" is rejected like "/home set".
        if (args.length == 2) {
            try {
                int homeNumber = Integer.parseInt(args[1]);
                // Rejects 0 and negatives, e.g. "/home set 0"; the catch below handles non-numbers
                // such as "/home set a".
                if (homeNumber < 1) {
                    player.sendMessage(ChatColor.RED + "Home number must be 1 or greater.");
                    return;
                }
                // Creates the player's inner map on their first set so later lookups in tp and tab
                // completion find it.
                Map<Integer, Location> homes = playerHomes.computeIfAbsent(playerUuid, k -> new HashMap<>());
                // A number already in use is overwritten with the new location.
                homes.put(homeNumber, player.getLocation());
                saveHomes(); // Save immediately to homes.yml
                player.sendMessage(ChatColor.GREEN + "Home " + homeNumber + " set!");
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Usage: /home set <number>");
            }
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /home set <number>");
        }
    }

    /**
     * Handles the /home tp command.
     * Teleports the player to their specified home after an optional wait time.
     */
    private void handleTeleportHome(Player player, UUID playerUuid, String[] args) {
        if (args.length == 2) {
            try {
                int homeNumber = Integer.parseInt(args[1]);
                Map<Integer, Location> homes = playerHomes.get(playerUuid);

                // Covers both a player with no homes at all and a number they never set.
                if (homes == null || !homes.containsKey(homeNumber)) {
                    player.sendMessage(ChatColor.RED + "Home " + homeNumber + " not found!");
                    return;
                }

                Location homeLoc = homes.get(homeNumber);
                // With the key absent the default 0 sends the player straight to the immediate
                // branch.
                int teleportWaitTime = plugin.getConfig().getInt("teleport-wait-time-seconds", 0);

                // Cancel any previous pending teleport for this player
                if (teleportTasks.containsKey(playerUuid)) {
                    // Cancelling first means two delayed teleports can never both fire for one
                    // player.
                    teleportTasks.get(playerUuid).cancel();
                    teleportTasks.remove(playerUuid);
                    player.sendMessage(ChatColor.YELLOW + "Previous teleport cancelled.");
                }

                if (teleportWaitTime > 0) {
                    player.sendMessage(ChatColor.YELLOW + "Teleporting in " + teleportWaitTime + " seconds. Do not move from your block!");
                    BukkitRunnable task = new BukkitRunnable() {
                        // Captured when the runnable is built, i.e. when the command runs, not
                        // when the task fires.
                        Location initialLocation = player.getLocation(); // Store initial location at task creation

                        @Override
                        public void run() {
                            // If the player left, nothing is sent or teleported, but the map entry
                            // is still removed below.
                            if (player.isOnline()) {
                                // Check if the player's block position has changed
                                if (player.getLocation().getBlockX() == initialLocation.getBlockX() &&
                                    player.getLocation().getBlockY() == initialLocation.getBlockY() &&
                                    player.getLocation().getBlockZ() == initialLocation.getBlockZ()) {
                                    // Reached only when block X, Y and Z all match the start, so
                                    // turning or moving inside one block (x 10.2 to 10.8 stays
                                    // block 10) does not cancel.
                                    player.teleport(homeLoc);
                                    player.sendMessage(ChatColor.GREEN + "Teleported to home " + homeNumber + "!");
                                } else {
                                    player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved!");
                                }
                            }
                            teleportTasks.remove(playerUuid); // Remove task from map regardless
                        }
                    };
                    // Twenty ticks per second: a wait of 5 becomes 100 ticks; the long literal
                    // keeps the product out of int overflow.
                    task.runTaskLater(plugin, teleportWaitTime * 20L); // Convert seconds to ticks
                    // Stored after scheduling; the delay is at least 20 ticks, so this put always
                    // runs before the task's own remove.
                    teleportTasks.put(playerUuid, task); // Store task
                } else {
                    // Any wait of 0 or less teleports on the spot.
                    player.teleport(homeLoc);
                    player.sendMessage(ChatColor.GREEN + "Teleported to home " + homeNumber + "!");
                }

            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Usage: /home tp <number>");
            }
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /home tp <number>");
        }
    }


    /**
     * Tab completion for the /home command.
     * Suggests subcommands and home numbers.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-player senders get no suggestions.
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }

        UUID playerUuid = player.getUniqueId();
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Suggest subcommands
            completions.add("set");
            completions.add("tp");
            completions.add("setname");
            // Prefix match ignores case, e.g. "S" yields set and setname in sorted order.
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .sorted()
                    .collect(Collectors.toList());
        } else if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            // tp and setname suggest the numbers already saved for this player.
            if (subCommand.equals("tp") || subCommand.equals("setname")) {
                Map<Integer, Location> homes = playerHomes.get(playerUuid);
                if (homes != null && !homes.isEmpty()) {
                    // Suggest existing home numbers
                    for (Integer homeNum : homes.keySet()) {
                        String numStr = String.valueOf(homeNum);
                        if (numStr.startsWith(args[1].toLowerCase())) {
                            completions.add(numStr);
                        }
                    }
                }
            } else if (subCommand.equals("set")) {
                // Suggest the next available home number for 'set'
                Map<Integer, Location> homes = playerHomes.get(playerUuid);
                if (homes == null || homes.isEmpty()) {
                    completions.add("1"); // If no homes, suggest 1
                } else {
                    // Suggests one past the highest number, not the first gap: homes {1, 3}
                    // suggest 4.
                    int maxHomeNum = homes.keySet().stream().max(Integer::compare).orElse(0);
                    completions.add(String.valueOf(maxHomeNum + 1));
                }
            }
            // Sorting compares strings, so "10" comes before "2".
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .sorted()
                    .collect(Collectors.toList());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("setname")) {
            // Suggest nothing for name, as it's free-form text
            return Collections.emptyList();
        }
        // Any other argument count or subcommand gets no suggestions.
        return Collections.emptyList();
    }
}
