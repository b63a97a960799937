/*
 * Checks the plug-in as a whole: enabling binds every command label and creates the data files,
 * disabling writes player state out, and the home data it exposes survives a restart.
 */
package gd.duong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SimpleQOLCommandsTest extends ServerTest {

    @Test
    void enableBindsAllCommandsThatRefuseTheConsoleAndDisableWritesTheDataFiles() throws Exception {
        for (String command : List.of("spawn", "tpa", "home", "back", "warp", "trash", "hat", "nightvision", "nv", "stack", "fly")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }
        List<String> told = Bukkit.getConsoleSender().getMessages();
        assertEquals(11, told.size());
        // Each of the eleven labels answers the console once; an unbound label would give an
        // unknown-command line instead and break the match, and only /fly has its own text for the
        // console.
        assertTrue(told.subList(0, 10).stream().allMatch("Only players can use this command."::equals), told.toString());
        assertEquals("Only players can use /fly on themselves.", told.get(10));

        File data = plugin.getDataFolder();
        // The files exist already, though every command above stopped at the console check.
        for (String file : List.of("config.yml", "homes.yml", "warps.yml", "trash.yml", "flying_players.yml", "nightvision_players.yml")) {
            assertTrue(new File(data, file).isFile(), file);
        }
        Player alice = join("Alice");
        alice.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 100, 0, false, false, false));
        alice.getInventory().setItem(0, new ItemStack(Material.DIRT, 3));
        alice.performCommand("trash");
        alice.click(false, 0, true);
        // Only this disable writes the night vision and trash state that the reads below check.
        Bukkit.getPluginManager().disablePlugin(plugin);
        assertTrue(Files.readString(new File(data, "nightvision_players.yml").toPath()).contains(alice.getUniqueId() + ": true"));
        assertTrue(Files.readString(new File(data, "trash.yml").toPath()).contains("DIRT"));
    }

    @Test
    void playerHomesDataHoldsTheHomesSetAndLoaded() throws Exception {
        Player alice = join("Alice");
        alice.performCommand("home set 1");
        assertEquals(spawn(), plugin.getPlayerHomesData().get(alice.getUniqueId()).get(1));

        restart();
        // Equality needs the same World object; after the restart the home is read back with its
        // world looked up by name in the new server, as spawn() is.
        assertEquals(spawn(), plugin.getPlayerHomesData().get(alice.getUniqueId()).get(1));
    }
}
