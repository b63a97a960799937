/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A player of the stand-in server. Beside the API the plug-in calls, it has the actions a real
 * client would cause (commands, walking, clicks, death, damage, flight), each firing its event.
 */
public class Player implements CommandSender, OfflinePlayer, Entity {
    private final String name;
    private final UUID uniqueId;
    private boolean op;
    private boolean online;
    private Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;
    private boolean allowFlight;
    private boolean flying;
    private float fallDistance;
    private final Map<PotionEffectType, PotionEffect> potionEffects = new EnumMap<>(PotionEffectType.class);
    private final List<String> messages = new ArrayList<>();

    public Player(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** What the player was sent, colour codes stripped, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    /** Ops have every permission; other players those whose plugin.yml default is true. */
    @Override
    public boolean hasPermission(String permission) {
        // Ops pass even permissions defaulting to false, which Bukkit denies ops.
        return op || Bukkit.getPluginManager().hasDefaultPermission(permission);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Fires the teleport event and moves the player unless a listener cancelled it. */
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = Bukkit.getPluginManager().callEvent(new PlayerTeleportEvent(this, location.clone(), to.clone()));
        if (event.isCancelled()) {
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    /** The world is flat at its spawn height. */
    public boolean isOnGround() {
        return location.getY() <= getWorld().getSpawnLocation().getY();
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        // Turning flight off leaves the player flying, unlike Bukkit, which stops it.
        this.allowFlight = allowFlight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        // No check here; Bukkit throws if flying is set true while flight is not allowed.
        this.flying = flying;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    /** Effects are kept per type and do not expire. */
    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.containsKey(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return potionEffects.values();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory inventory) {
        // Fires no open event nor a close of the previous one, unlike Bukkit.
        openInventory = inventory;
    }

    /** The inventory the player has open beside its own, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public boolean performCommand(String commandLine) {
        return Bukkit.dispatchCommand(this, commandLine);
    }

    /** Walks to a place in the same world; walking fires no teleport event. */
    public void walkTo(double x, double y, double z) {
        location = new Location(getWorld(), x, y, z);
    }

    /**
     * Clicks a slot of the open inventory (top) or of the player's own (bottom). Unless the event
     * is cancelled, a shift-click moves the stack into the first free slot of the other one.
     * Returns whether the click was cancelled.
     */
    public boolean click(boolean top, int slot, boolean shift) {
        if (openInventory == null) {
            throw new IllegalStateException(name + " has no inventory open");
        }
        Inventory clicked = top ? openInventory : inventory;
        Inventory other = top ? inventory : openInventory;
        InventoryClickEvent event = Bukkit.getPluginManager().callEvent(
                new InventoryClickEvent(this, openInventory, clicked, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT));
        int free = other.firstEmpty(other == inventory ? PlayerInventory.STORAGE_SIZE : other.getSize());
        // Only empty slots are filled; a real shift-click tops up like stacks first.
        if (!event.isCancelled() && shift && clicked.getItem(slot) != null && free >= 0) {
            other.setItem(free, clicked.getItem(slot));
            clicked.setItem(slot, null);
        }
        return event.isCancelled();
    }

    public void closeInventory() {
        if (openInventory != null) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(openInventory));
            openInventory = null;
        }
    }

    /** Dies, then respawns at the world's spawn, which is no teleport. */
    public void die() {
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        location = getWorld().getSpawnLocation();
    }

    /** Takes damage; returns whether a listener cancelled it. */
    public boolean damage() {
        return Bukkit.getPluginManager().callEvent(new EntityDamageEvent(this)).isCancelled();
    }

    /** Starts or stops flying as a client does, firing the toggle-flight event. */
    public void toggleFlight(boolean flying) {
        if (!Bukkit.getPluginManager().callEvent(new PlayerToggleFlightEvent(this, flying)).isCancelled()) {
            this.flying = flying;
        }
    }
}
