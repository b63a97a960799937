/*
 * Bootstraps the plugin. On enable it writes the default config, makes an empty per-player home
 * map and builds one object per command, each given this plugin so it can reach the config and
 * that map. It then binds each object to its command name and subscribes five of them to game
 * events. On disable it logs and calls the cleanup hook of the three command objects kept in
 * fields.
 */
package gd.duong;

import gd.duong.commands.BackCommand;
import gd.duong.commands.FlyCommand;
import gd.duong.commands.HatCommand;
import gd.duong.commands.HomeCommand;
import gd.duong.commands.NightvisionCommand;
import gd.duong.commands.SpawnCommand;
import gd.duong.commands.StackCommand;
import gd.duong.commands.TpaCommand;
import gd.duong.commands.TrashCommand;
import gd.duong.commands.WarpCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleQOLCommands extends JavaPlugin {

    /**
     * Per-player map from UUID to integer-keyed locations. A fresh empty map is made on every
     * enable, and this class neither fills nor saves it; others reach it only through the getter.
     */
    private Map<UUID, Map<Integer, Location>> playerHomesData;

    private Logger logger;
    /**
     * Kept as fields, unlike the other commands, because onDisable has to reach them again.
     */
    private TrashCommand trashCommand;
    private FlyCommand flyCommand;
    private NightvisionCommand nightvisionCommand;

    @Override
    public void onEnable() {
        this.logger = this.getLogger();
        logger.info("SimpleQOLCommands has been enabled!");

        // Copies the bundled config.yml into the data folder only when none is there, leaving an
        // existing file untouched.
        saveDefaultConfig();

        playerHomesData = new HashMap<>();

        SpawnCommand spawnCommand = new SpawnCommand(this);
        TpaCommand tpaCommand = new TpaCommand(this);
        HomeCommand homeCommand = new HomeCommand(this);
        BackCommand backCommand = new BackCommand(this);
        WarpCommand warpCommand = new WarpCommand(this);
        trashCommand = new TrashCommand(this);
        HatCommand hatCommand = new HatCommand(this);
        flyCommand = new FlyCommand(this);
        nightvisionCommand = new NightvisionCommand(this);
        StackCommand stackCommand = new StackCommand(this);

        // getCommand returns null for a name not declared in plugin.yml, so every name used here
        // must be declared there.
        getCommand("spawn").setExecutor(spawnCommand);
        getCommand("tpa").setExecutor(tpaCommand);
        getCommand("home").setExecutor(homeCommand);
        getCommand("back").setExecutor(backCommand);
        getCommand("warp").setExecutor(warpCommand);
        getCommand("trash").setExecutor(trashCommand);
        getCommand("hat").setExecutor(hatCommand);
        getCommand("fly").setExecutor(flyCommand); // Register /fly command
        getCommand("nightvision").setExecutor(nightvisionCommand); // Register /nightvision command
        getCommand("stack").setExecutor(stackCommand); // Register the /stack command

        // Spawn, home, warp, hat and stack are bound here only as command executors, not as
        // listeners.
        Bukkit.getPluginManager().registerEvents(tpaCommand, this);
        Bukkit.getPluginManager().registerEvents(backCommand, this);
        Bukkit.getPluginManager().registerEvents(trashCommand, this);
        Bukkit.getPluginManager().registerEvents(flyCommand, this); // Register FlyCommand for events
        Bukkit.getPluginManager().registerEvents(nightvisionCommand, this); // Register NightvisionCommand for events
    }

    @Override
    public void onDisable() {
        logger.info("SimpleQOLCommands has been disabled!");

        // Call cleanup methods for commands that need them
        if (trashCommand != null) {
            trashCommand.onPluginDisable();
        }
        if (flyCommand != null) {
            flyCommand.onPluginDisable();
        }
        if (nightvisionCommand != null) {
            nightvisionCommand.onPluginDisable();
        }
    }

    public Map<UUID, Map<Integer, Location>> getPlayerHomesData() {
        return playerHomesData;
    }
}
