/*
 * Exercises /trash, /hat and /stack through typed commands and inventory clicks, reading results
 * straight from the player's slots and the open trash's slots; the trash's contents are shown to
 * outlast a restart and to be emptied by a timer.
 */
package gd.duong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class ItemCommandsTest extends ServerTest {

    @Test
    void trashBlocksShiftClicksOutButNotInAndKeepsItsContentsAcrossARestart() throws Exception {
        Player alice = join("Alice");
        alice.getInventory().setItem(3, new ItemStack(Material.DIRT, 5));
        alice.performCommand("trash");
        // click reports false for Alice's own slot 3 and true for the trash's slot 0, and
        // afterwards the dirt sits in the trash's first slot, so the click out did not move it.
        assertFalse(alice.click(false, 3, true));
        assertTrue(alice.click(true, 0, true));
        assertEquals(Material.DIRT, alice.getOpenInventory().getItem(0).getType());
        alice.closeInventory();

        restart();
        Player bob = join("Bob");
        bob.performCommand("trash");
        // Bob sees all 5 dirt in slot 0, so the trash came back whole from disk.
        assertEquals(5, bob.getOpenInventory().getItem(0).getAmount());
    }

    @Test
    void trashTimerEmptiesItAndTellsEveryone() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        alice.getInventory().setItem(0, new ItemStack(Material.DIRT, 5));
        alice.performCommand("trash");
        alice.click(false, 0, true);
        // 1800 ticks are 90 seconds at 20 a second; by then the timer has emptied the trash and
        // broadcast to every player, Bob included.
        Bukkit.tick(1800);
        assertNull(alice.getOpenInventory().getItem(0));
        assertEquals("[Trash Can] The shared trash can has been cleared!", last(bob));
    }

    @Test
    void hatWearsSwapsAndTakesOffTheHeldItem() {
        Player alice = join("Alice");
        PlayerInventory inventory = alice.getInventory();
        inventory.setItem(0, new ItemStack(Material.DIRT, 1));
        alice.performCommand("hat");
        assertEquals(Material.DIRT, inventory.getHelmet().getType());
        assertTrue(inventory.getItemInMainHand().isEmpty());

        // Wearing while a helmet is on swaps them: the pumpkin goes on and the dirt comes back to
        // the hand.
        inventory.setItem(0, new ItemStack(Material.CARVED_PUMPKIN, 1));
        alice.performCommand("hat");
        assertEquals(Material.CARVED_PUMPKIN, inventory.getHelmet().getType());
        assertEquals(Material.DIRT, inventory.getItemInMainHand().getType());

        // With nothing held, the helmet comes off into the hand.
        inventory.setItem(0, null);
        alice.performCommand("hat");
        assertNull(inventory.getHelmet());
        assertEquals(Material.CARVED_PUMPKIN, inventory.getItemInMainHand().getType());
    }

    @Test
    void stackFillsTheHeldStackToItsMaximumAndLeavesOtherItems() {
        Player alice = join("Alice");
        PlayerInventory inventory = alice.getInventory();
        inventory.setItem(0, new ItemStack(Material.ENDER_PEARL, 10));
        inventory.setItem(5, new ItemStack(Material.ENDER_PEARL, 10));
        inventory.setItem(6, new ItemStack(Material.DIRT, 5));
        alice.performCommand("stack");
        // Ten held plus ten in slot 5, with 16 the most pearls a stack holds: six move over,
        // leaving 4 in slot 5, and the dirt is untouched.
        assertEquals(16, inventory.getItemInMainHand().getAmount());
        assertEquals(4, inventory.getItem(5).getAmount());
        assertEquals(5, inventory.getItem(6).getAmount());

        // Slot 1 is empty, so there is nothing to stack.
        inventory.setHeldItemSlot(1);
        alice.performCommand("stack");
        assertEquals("You must be holding an item to stack it!", last(alice));
    }
}
