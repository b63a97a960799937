/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit;

/**
 * A class here; in Bukkit, World is an interface.
 */
public class World {
    private final String name;
    private final Location spawnLocation;

    public World(String name, double spawnX, double spawnY, double spawnZ) {
        this.name = name;
        this.spawnLocation = new Location(this, spawnX, spawnY, spawnZ);
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return spawnLocation.clone();
    }
}
