/*
 * Runs /spawn, /tpa, /home, /back and /warp as players and checks where they end up and the last
 * message each got. Waits are driven with Bukkit.tick at 20 ticks a second, and restart shows that
 * homes and warps come back from disk.
 */
package gd.duong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TeleportCommandsTest extends ServerTest {

    @Test
    void spawnTeleportsAtOnceOrAfterTheWaitUnlessThePlayerMoved() throws Exception {
        Player alice = join("Alice");
        alice.walkTo(100, 64, 100);
        alice.performCommand("spawn");
        // Each test starts in a new folder with no config, so the wait is 0 and the teleport is
        // immediate.
        assertEquals(spawn(), alice.getLocation());

        config("teleport-wait-time-seconds", 2);
        alice.walkTo(100, 64, 100);
        alice.performCommand("spawn");
        Bukkit.tick(39);
        assertEquals(100, alice.getLocation().getBlockX());
        // Two seconds make 40 ticks: after 39 Alice is still at x 100, and the 40th tick moves
        // her.
        Bukkit.tick(1);
        assertEquals(spawn(), alice.getLocation());

        alice.walkTo(100, 64, 100);
        alice.performCommand("spawn");
        // Moving from block x 100 to 101 before the wait ends cancels the teleport.
        alice.walkTo(101, 64, 100);
        Bukkit.tick(40);
        assertEquals(101, alice.getLocation().getBlockX());
        assertEquals("Teleport cancelled because you moved!", last(alice));
    }

    @Test
    void tpaAcceptTeleportsTheRequesterAndBothAreImmuneUntilTheTimerEnds() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        alice.walkTo(50, 64, 50);
        bob.performCommand("tpa Alice");
        // The trailing space asks for the next argument, which lists the player whose request is
        // waiting.
        assertEquals(List.of("Bob"), Bukkit.tabComplete(alice, "tpa accept "));
        alice.performCommand("tpa accept");
        assertEquals(alice.getLocation(), bob.getLocation());
        // damage reports true for both right after the accept and false once 100 ticks, five
        // seconds, have passed.
        assertTrue(alice.damage());
        assertTrue(bob.damage());
        Bukkit.tick(100);
        assertFalse(alice.damage());
        assertFalse(bob.damage());
    }

    @Test
    void tpaAcceptByNameDeclineAndCancel() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        alice.walkTo(50, 64, 50);
        bob.performCommand("tpa Alice");
        carol.performCommand("tpa Alice");
        // Naming Bob accepts only his request; Carol's stays pending, so the bare decline below
        // reaches her and she stays at spawn.
        alice.performCommand("tpa accept Bob");
        assertEquals(alice.getLocation(), bob.getLocation());

        alice.performCommand("tpa decline");
        assertEquals("Your teleport request to Alice was declined.", last(carol));
        assertEquals(spawn(), carol.getLocation());

        carol.performCommand("tpa Alice");
        carol.performCommand("tpa cancel");
        assertEquals("Carol has cancelled their teleport request to you.", last(alice));
        // After the cancel no request is left, so a bare accept has nothing to take.
        alice.performCommand("tpa accept");
        assertEquals("You have no pending teleport requests to accept.", last(alice));
    }

    @Test
    void tpaRefusesASecondRequestYourselfAndOfflineNames() {
        join("Alice");
        join("Carol");
        Player bob = join("Bob");
        // The sender's own name is left out; the other online names come before the three
        // subcommands.
        assertEquals(List.of("Alice", "Carol", "accept", "cancel", "decline"), Bukkit.tabComplete(bob, "tpa "));
        bob.performCommand("tpa Alice");
        bob.performCommand("tpa Carol");
        assertEquals("You have already sent a teleport request. Please wait or cancel it first.", last(bob));
        bob.performCommand("tpa Bob");
        assertEquals("You cannot send a TPA request to yourself!", last(bob));
        bob.performCommand("tpa Nobody");
        assertEquals("Player 'Nobody' not found or is offline.", last(bob));
    }

    @Test
    void homeSetAndTpSurviveARestart() throws Exception {
        Player alice = join("Alice");
        // The suggestion moves from 1 to 2 once home 1 exists.
        assertEquals(List.of("1"), Bukkit.tabComplete(alice, "home set "));
        alice.walkTo(20, 70, 20);
        alice.performCommand("home set 1");
        assertEquals(List.of("2"), Bukkit.tabComplete(alice, "home set "));

        restart();
        alice = join("Alice");
        alice.performCommand("home tp 1");
        assertEquals(new Location(alice.getWorld(), 20, 70, 20), alice.getLocation());
    }

    @Test
    void homeRefusesBadNumbersAndUnknownHomes() {
        Player alice = join("Alice");
        alice.performCommand("home set 0");
        assertEquals("Home number must be 1 or greater.", last(alice));
        alice.performCommand("home set one");
        assertEquals("Usage: /home set <number>", last(alice));
        alice.performCommand("home tp 3");
        assertEquals("Home 3 not found!", last(alice));
    }

    @Test
    void backReturnsBeforeTheLastTeleportAndToTheDeathSpot() {
        Player alice = join("Alice");
        alice.performCommand("back");
        assertEquals("No previous location found to teleport back to.", last(alice));

        alice.walkTo(20, 64, 20);
        // With no wait, /spawn moves Alice at once and /back returns her to x 20, where she stood
        // before.
        alice.performCommand("spawn");
        alice.performCommand("back");
        assertEquals(20, alice.getLocation().getBlockX());

        alice.walkTo(30, 64, 30);
        // Death puts her at spawn, and /back then returns her to the spot where she died.
        alice.die();
        assertEquals(spawn(), alice.getLocation());
        alice.performCommand("back");
        assertEquals(30, alice.getLocation().getBlockX());
    }

    @Test
    void warpSetByOnePlayerTakesAnotherThereAfterARestart() throws Exception {
        Player alice = join("Alice");
        alice.walkTo(40, 64, 40);
        alice.performCommand("warp set market");
        Player bob = join("Bob");
        bob.performCommand("warp tp market");
        // Warps are shared: Bob reaches the spot Alice set, with no wait under the default config.
        assertEquals(alice.getLocation(), bob.getLocation());

        restart();
        bob = join("Bob");
        bob.performCommand("warp tp market");
        assertEquals(40, bob.getLocation().getBlockX());
        bob.performCommand("warp tp nowhere");
        assertEquals("Warp nowhere not found!", last(bob));
        // list is neither set nor tp, so even with two arguments the reply is the usage line.
        bob.performCommand("warp list");
        assertEquals("Usage: /warp <set/tp> <name>", last(bob));
    }
}
