/*
 * Drives /fly and /nightvision as players and the console, and uses restart to show their state
 * comes back from the plug-in's files, since a rejoin after a restart gets a new Player object.
 */
package gd.duong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EffectCommandsTest extends ServerTest {

    @Test
    void flyNeedsItsPermissionsAndStoppingInTheAirGivesSlowFalling() {
        // Alice joins as an operator and Bob, through join, as a plain player, so Bob is refused
        // both forms of /fly while the console can still grant it to him.
        Player alice = Bukkit.join("Alice", true);
        Player bob = join("Bob");
        bob.performCommand("fly");
        assertEquals("You do not have permission to use the /fly command.", last(bob));
        bob.performCommand("fly Alice");
        assertEquals("You do not have permission to toggle flight for others.", last(bob));
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "fly Bob");
        assertTrue(bob.getAllowFlight());

        alice.performCommand("fly");
        assertTrue(alice.isFlying());
        // At height 80, above the spawn's 64, ending flight by command gives slow falling, and
        // Bob's plain flight toggle at 90 does the same.
        alice.walkTo(0, 80, 0);
        alice.performCommand("fly");
        assertFalse(alice.getAllowFlight());
        assertTrue(alice.hasPotionEffect(PotionEffectType.SLOW_FALLING));

        bob.walkTo(0, 90, 0);
        bob.toggleFlight(false);
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOW_FALLING));
    }

    @Test
    void flyComesBackAfterQuitAndRestartWhenPersisted() throws Exception {
        config("fly-persist-on-logout", true);
        Player alice = Bukkit.join("Alice", true);
        alice.performCommand("fly");
        Bukkit.quit(alice);
        // Bukkit.join clears allowFlight before the join event, so flight seen after this rejoin
        // must be restored by the plug-in; the same Player object comes back, so alice still
        // refers to it.
        Bukkit.join("Alice", true);
        assertTrue(alice.getAllowFlight());

        restart();
        assertTrue(Bukkit.join("Alice", true).getAllowFlight());
    }

    @Test
    void nightvisionTogglesAndIsRestoredOnJoin() throws Exception {
        Player alice = join("Alice");
        alice.performCommand("nightvision");
        assertTrue(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        alice.performCommand("nv");
        assertFalse(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        // A third toggle turns night vision on again, so it is on when the server restarts.
        alice.performCommand("nv");

        restart();
        assertTrue(join("Alice").hasPotionEffect(PotionEffectType.NIGHT_VISION));
    }
}
