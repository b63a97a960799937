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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NightvisionCommand implements CommandExecutor, Listener {

    private final SimpleQOLCommands plugin;
    /**
     * Only players whose value is true get the effect reapplied on join; a false or missing entry
     * means no restore.
     */
    private final Map<UUID, Boolean> nightvisionPlayers; // Night vision status per player
    private final File nightvisionPlayersFile;
    private FileConfiguration nightvisionPlayersConfig;

    public NightvisionCommand(SimpleQOLCommands plugin) {
        this.plugin = plugin;
        this.nightvisionPlayers = new HashMap<>();
        this.nightvisionPlayersFile = new File(plugin.getDataFolder(), "nightvision_players.yml");

        setupNightvisionPlayersFile();
        loadNightvisionPlayers();
    }

    /**
     * Sets up the nightvision_players.yml file for persistence.
     */
    private void setupNightvisionPlayersFile() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        if (!nightvisionPlayersFile.exists()) {
            try {
                nightvisionPlayersFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create nightvision_players.yml! " + e.getMessage());
            }
        }
        nightvisionPlayersConfig = YamlConfiguration.loadConfiguration(nightvisionPlayersFile);
    }

    /**
     * Loads the night vision status of players from config.
     */
    private void loadNightvisionPlayers() {
        if (nightvisionPlayersConfig.isConfigurationSection("nightvision_status")) {
            for (String uuidStr : nightvisionPlayersConfig.getConfigurationSection("nightvision_status").getKeys(false)) {
                // A key that is not a valid UUID makes UUID.fromString throw and stops loading the
                // remaining entries.
                UUID playerUuid = UUID.fromString(uuidStr);
                boolean hasNightVision = nightvisionPlayersConfig.getBoolean("nightvision_status." + uuidStr);
                nightvisionPlayers.put(playerUuid, hasNightVision);
            }
        }
        plugin.getLogger().info("Loaded night vision player statuses.");
    }

    /**
     * Saves the night vision status of players to config.
     */
    public void saveNightvisionPlayers() {
        // Clearing the section first means every save rewrites the file from the map, so removed
        // players disappear from the file.
        nightvisionPlayersConfig.set("nightvision_status", null); // Clear to prevent old entries
        for (Map.Entry<UUID, Boolean> entry : nightvisionPlayers.entrySet()) {
            nightvisionPlayersConfig.set("nightvision_status." + entry.getKey().toString(), entry.getValue());
        }
        try {
            nightvisionPlayersConfig.save(nightvisionPlayersFile);
            plugin.getLogger().info("Saved night vision player statuses.");
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save nightvision_players.yml! " + e.getMessage());
        }
    }

    /**
     * Executes the /nightvision (or /nv) command.
     * Toggles night vision for the player.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length == 0) {
            toggleNightVision(player);
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /nightvision or /nv");
        }
        return true;
    }

    /**
     * Toggles night vision effect for the given player.
     * Persists status to nightvision_players.yml.
     * @param player The player whose night vision status to toggle.
     */
    private void toggleNightVision(Player player) {
        UUID playerUuid = player.getUniqueId();
        // Both conditions must hold to turn it off: a night vision effect from another source with
        // no stored status is replaced by the permanent one instead of removed.
        if (player.hasPotionEffect(PotionEffectType.NIGHT_VISION) && nightvisionPlayers.getOrDefault(playerUuid, false)) {
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
            nightvisionPlayers.put(playerUuid, false); // Set status to off
            player.sendMessage(ChatColor.YELLOW + "Night vision disabled.");
        } else {
            // Apply Night Vision with the longest possible duration (Integer.MAX_VALUE ticks), without particles or icon
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, false));
            nightvisionPlayers.put(playerUuid, true); // Set status to on
            player.sendMessage(ChatColor.GREEN + "Night vision enabled!");
        }
        saveNightvisionPlayers(); // Save persistence status immediately
    }

    /**
     * Event handler for PlayerJoinEvent to reapply night vision effect if player had it.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerUuid = player.getUniqueId();
        // containsKey is checked first because the map holds Boolean, and unboxing a missing value
        // would throw NullPointerException.
        if (nightvisionPlayers.containsKey(playerUuid) && nightvisionPlayers.get(playerUuid)) {
            // Reapply the effect
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, false));
            player.sendMessage(ChatColor.GREEN + "Your night vision status has been restored.");
        }
    }

    /**
     * Event handler for PlayerQuitEvent to ensure persistence status is saved.
     * This listener ensures the `nightvisionPlayers` map (and thus `nightvision_players.yml`)
     * reflects if the player had night vision active when they left.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // If the player has night vision when they quit and is tracked, ensure their status is 'true' for saving
        // Otherwise, remove them from the map,
        // ensuring they won't be restored on next join unless they re-enable it.
        if (player.hasPotionEffect(PotionEffectType.NIGHT_VISION) && nightvisionPlayers.containsKey(player.getUniqueId())) {
             nightvisionPlayers.put(player.getUniqueId(), true);
        } else {
            nightvisionPlayers.remove(player.getUniqueId());
        }
        // The file is rewritten on every quit, so persisted state matches memory after each
        // logout.
        saveNightvisionPlayers();
    }

    /**
     * Saves the night vision statuses of all online players when the plugin is disabled.
     */
    public void onPluginDisable() {
        // Iterate through currently online players and save their state
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Unlike the quit handler, any night vision effect counts here, including one not
            // enabled by the command, so such players are stored as true.
            if (player.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                nightvisionPlayers.put(player.getUniqueId(), true);
            } else {
                nightvisionPlayers.remove(player.getUniqueId()); // Remove if they don't have it
            }
        }
        saveNightvisionPlayers();
    }
}
