/*
 * Toggles flight for the caller or a named player. When fly-persist-on-logout is on, it keeps
 * whether each player may fly across logouts and restarts. flyingPlayers is the working copy: it
 * is loaded from flying_players.yml under flying_status.<uuid> when the object is built, and
 * saveFlyingPlayers rewrites the whole file after each toggle, each quit and at plugin disable.
 * The join handler reads that map to restore flight. When flight ends in mid-air, by command or by
 * the player's own toggle, fall distance is reset and slow falling is applied if the matching
 * config key allows it.
 */
package gd.duong.commands;

import gd.duong.SimpleQOLCommands;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FlyCommand implements CommandExecutor, Listener {

    private final SimpleQOLCommands plugin;
    private final Map<UUID, Boolean> flyingPlayers; // To store players who were flying persistently
    private final File flyingPlayersFile;
    /**
     * Filled by setupFlyingPlayersFile, which must run before loading or saving.
     */
    private FileConfiguration flyingPlayersConfig;

    public FlyCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.flyingPlayers = new HashMap<>();
        this.flyingPlayersFile = new File(plugin.getDataFolder(), "flying_players.yml");
        setupFlyingPlayersFile();
        loadFlyingPlayers();
    }

    private void setupFlyingPlayersFile() {
        if (!plugin.getDataFolder().exists()) {
            // The folder must exist first, or createNewFile below throws for a missing parent.
            plugin.getDataFolder().mkdirs();
        }
        if (!flyingPlayersFile.exists()) {
            try {
                flyingPlayersFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create flying_players.yml! " + e.getMessage());
            }
        }
        // A newly created empty file parses to an empty configuration, so a first start loads no
        // entries.
        flyingPlayersConfig = YamlConfiguration.loadConfiguration(flyingPlayersFile);
    }

    private void loadFlyingPlayers() {
        if (flyingPlayersConfig.isConfigurationSection("flying_status")) {
            // getKeys(false) yields only the direct children of flying_status, one per stored UUID
            // string.
            for (String uuidStr : flyingPlayersConfig.getConfigurationSection("flying_status").getKeys(false)) {
                UUID playerUuid = UUID.fromString(uuidStr);
                boolean isFlying = flyingPlayersConfig.getBoolean("flying_status." + uuidStr);
                flyingPlayers.put(playerUuid, isFlying);
            }
        }
        plugin.getLogger().info("Loaded flying player statuses.");
    }

    public void saveFlyingPlayers() {
        // Clearing the section first makes the file mirror the map exactly, so entries removed
        // from the map also leave the file.
        flyingPlayersConfig.set("flying_status", null); // Clear old data
        for (Map.Entry<UUID, Boolean> entry : flyingPlayers.entrySet()) {
            flyingPlayersConfig.set("flying_status." + entry.getKey().toString(), entry.getValue());
        }
        try {
            flyingPlayersConfig.save(flyingPlayersFile);
            plugin.getLogger().info("Saved flying player statuses.");
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save flying_players.yml! " + e.getMessage());
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player targetPlayer;

        // Checks run in this order: a bare /fly needs a player sender, and a name needs
        // flycommand.others and an online target. Targeting oneself then also needs
        // flycommand.use, so /fly naming oneself needs both permissions.
        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Only players can use /fly on themselves.");
                return true;
            }
            targetPlayer = (Player) sender;
        } else if (args.length == 1) {
            if (!sender.hasPermission("flycommand.others")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to toggle flight for others.");
                return true;
            }
            targetPlayer = Bukkit.getPlayer(args[0]);
            if (targetPlayer == null || !targetPlayer.isOnline()) {
                sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' not found or is offline.");
                return true;
            }
        } else {
            sender.sendMessage(ChatColor.RED + "Usage: /fly [player]");
            return true;
        }

        if (targetPlayer.equals(sender) && !sender.hasPermission("flycommand.use")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use the /fly command.");
            return true;
        }

        toggleFlight(targetPlayer, sender);
        return true;
    }

    private void toggleFlight(Player player, CommandSender toggler) {
        // Read on every call, so a changed config value applies from the next toggle.
        boolean persistFlight = plugin.getConfig().getBoolean("fly-persist-on-logout", false);

        // Branches on whether flight is allowed, not on whether the player is flying at this
        // moment.
        if (player.getAllowFlight()) {
            player.setAllowFlight(false);
            player.setFlying(false);
            if (persistFlight) { // Only manage 'flyingPlayers' map if persistence is on
                flyingPlayers.put(player.getUniqueId(), false);
            } else {
                flyingPlayers.remove(player.getUniqueId()); // Remove if no persistence
            }

            boolean disableFallDamage = plugin.getConfig().getBoolean("fly-disable-fall-damage-on-toggle-off", true);
            if (disableFallDamage && !player.isOnGround()) {
                player.setFallDistance(0);
                // 100 ticks is about five seconds at 20 ticks per second; amplifier 0 is level I,
                // and the three false flags turn off ambient style, particles and the icon.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 100, 0, false, false, false));
                player.sendMessage(ChatColor.AQUA + "You were granted temporary slow falling.");
            }

            player.sendMessage(ChatColor.YELLOW + "Flight disabled.");
            if (!player.equals(toggler)) {
                toggler.sendMessage(ChatColor.YELLOW + "Flight disabled for " + player.getName() + ".");
            }
        } else {
            // Flight is allowed first because setFlying(true) is rejected while flight is not
            // allowed.
            player.setAllowFlight(true);
            player.setFlying(true);
            if (persistFlight) { // Only manage 'flyingPlayers' map if persistence is on
                flyingPlayers.put(player.getUniqueId(), true);
            }
            player.sendMessage(ChatColor.GREEN + "Flight enabled!");
            if (!player.equals(toggler)) {
                toggler.sendMessage(ChatColor.GREEN + "Flight enabled for " + player.getName() + ".");
            }
        }
        if (persistFlight) { // Only save if persistence is active
            saveFlyingPlayers();
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        boolean persistFlight = plugin.getConfig().getBoolean("fly-persist-on-logout", false);
        if (!persistFlight) {
            return; // Do nothing if persistence is disabled
        }

        Player player = event.getPlayer();
        UUID playerUuid = player.getUniqueId();

        // Only a stored true restores flight; a false entry left by a toggle-off counts as no
        // entry.
        if (flyingPlayers.containsKey(playerUuid) && flyingPlayers.get(playerUuid)) {
            player.setAllowFlight(true);
            player.setFlying(true);
            player.sendMessage(ChatColor.GREEN + "Your flight status has been restored.");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        boolean persistFlight = plugin.getConfig().getBoolean("fly-persist-on-logout", false);
        if (!persistFlight) {
            return; // Do nothing if persistence is disabled
        }

        Player player = event.getPlayer();
        // Turns a false left by a toggle-off into removal, so after a quit the map holds true or
        // nothing for that player.
        if (player.getAllowFlight()) { // Only store if flight is allowed when quitting
            flyingPlayers.put(player.getUniqueId(), true);
        } else {
            flyingPlayers.remove(player.getUniqueId());
        }
        saveFlyingPlayers(); // Save when a player quits
    }

    @EventHandler
    public void onPlayerToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();

        // isFlying gives the new state, so this catches a player who stops flying in mid-air;
        // unlike the command path, it sends no message.
        if (!event.isFlying() && !player.isOnGround()) {
            boolean disableFallDamage = plugin.getConfig().getBoolean("fly-disable-fall-damage-on-toggle-off", true);
            if (disableFallDamage) {
                player.setFallDistance(0);
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 100, 0, false, false, false));
            }
        }
    }
    /**
     * Called from the plugin's onDisable. Without persistence the map is emptied and nothing is
     * written, so the file keeps what it last held. With persistence, each online player's current
     * permission is merged in before the final save, and offline players keep the entries written
     * when they quit.
     */
    public void onPluginDisable() {
        boolean persistFlight = plugin.getConfig().getBoolean("fly-persist-on-logout", false);
        if (!persistFlight) {
            flyingPlayers.clear(); // Clear map if not persisting
            return;
        }
        // Update all currently online players' flight status before saving
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getAllowFlight()) {
                flyingPlayers.put(player.getUniqueId(), true);
            } else {
                flyingPlayers.remove(player.getUniqueId());
            }
        }
        saveFlyingPlayers();
    }
}
