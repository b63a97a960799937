/* Stand-in for the server's console, for running the plug-in without a server; not part of the plug-in. */
package server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the plug-in that plugin.yml names, enables it, then reads one line at a time from standard
 * input (see README) until "stop" or the end of input, and disables it.
 */
public final class Console {

    public static void main(String[] args) throws Exception {
        PluginManager manager = Bukkit.getPluginManager();
        JavaPlugin plugin = manager.loadPlugin();
        manager.enablePlugin(plugin);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line + "': " + e);
            }
        }
        manager.disablePlugin(plugin);
    }

    private static void run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "join" -> Bukkit.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> Bukkit.quit(player(words[1]));
            case "console" -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.trim().split(" ", 2)[1]);
            case "tab" -> {
                String[] parts = line.stripLeading().split(" ", 3);
                System.out.println("Completions: " + Bukkit.tabComplete(player(parts[1]), parts[2]));
            }
            case "move" -> player(words[1]).walkTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "give" -> {
                PlayerInventory inventory = player(words[1]).getInventory();
                int slot = words.length > 4 ? Integer.parseInt(words[4]) : inventory.firstEmpty();
                inventory.setItem(slot, new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3])));
            }
            case "hold" -> player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
            case "click" -> {
                boolean cancelled = player(words[1]).click(words[2].equals("top"), Integer.parseInt(words[3]),
                        words.length > 4 && words[4].equals("shift"));
                System.out.println(cancelled ? "Click cancelled." : "Click allowed.");
            }
            case "close" -> player(words[1]).closeInventory();
            case "die" -> player(words[1]).die();
            case "damage" -> System.out.println(player(words[1]).damage() ? "Damage cancelled." : "Damage taken.");
            case "togglefly" -> player(words[1]).toggleFlight(words[2].equals("on"));
            case "status" -> status(player(words[1]));
            case "tick" -> Bukkit.tick(Integer.parseInt(words[1]));
            // Unlike a real server console, which runs any typed line as a console command, this
            // stub runs a line as a command only when its second word starts with a slash. It then
            // runs that command as the online player named by the first word. Console commands
            // need the "console" prefix handled above.
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line");
                }
                player(words[0]).performCommand(line.trim().split(" ", 2)[1]);
            }
        }
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static void status(Player player) {
        PlayerInventory inventory = player.getInventory();
        System.out.println(player.getName() + " at " + player.getLocation() + (player.isOnGround() ? ", on ground" : ", in the air")
                + ", allow-flight " + player.getAllowFlight() + ", flying " + player.isFlying()
                + ", effects " + player.getActivePotionEffects());
        System.out.println("  main hand " + inventory.getItemInMainHand() + ", helmet " + inventory.getHelmet());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println("  slot " + slot + ": " + inventory.getItem(slot));
            }
        }
    }
}
