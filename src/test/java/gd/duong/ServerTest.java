package gd.duong;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs each test on a fresh stand-in server in a temporary folder, with the plug-in enabled as the server loads it. */
abstract class ServerTest {
    /**
     * JUnit gives each test its own empty folder, so no data file carries over between tests.
     */
    @TempDir
    File serverFolder;
    SimpleQOLCommands plugin;

    @BeforeEach
    void startServer() throws Exception {
        Bukkit.reset(serverFolder);
        plugin = enable();
    }

    @AfterEach
    void stopServer() {
        // Disabling after each test lets the plug-in write its files and stop its timers.
        Bukkit.getPluginManager().disablePlugin(plugin);
    }

    private static SimpleQOLCommands enable() throws ReflectiveOperationException {
        PluginManager manager = Bukkit.getPluginManager();
        SimpleQOLCommands loaded = (SimpleQOLCommands) manager.loadPlugin();
        manager.enablePlugin(loaded);
        return loaded;
    }

    /** Disables the plug-in and starts a new server over the same folder; players must join again. */
    void restart() throws ReflectiveOperationException {
        Bukkit.getPluginManager().disablePlugin(plugin);
        Bukkit.reset(serverFolder);
        plugin = enable();
    }

    /** Sets a config key now and in config.yml, so it holds after a restart too. */
    void config(String key, Object value) throws IOException {
        plugin.getConfig().set(key, value);
        // Written to the file as well, since a restart loads the plug-in afresh from config.yml.
        plugin.getConfig().save(new File(plugin.getDataFolder(), "config.yml"));
    }

    static Player join(String name) {
        // Joins without operator rights.
        return Bukkit.join(name, false);
    }

    static String last(Player player) {
        List<String> messages = player.getMessages();
        // Throws when the player was never sent a message.
        return messages.get(messages.size() - 1);
    }

    static Location spawn() {
        return Bukkit.getWorld("world").getSpawnLocation();
    }
}
