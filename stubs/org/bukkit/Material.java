/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit;

/**
 * Holds only these few materials, unlike Bukkit.
 */
public enum Material {
    AIR(0), STONE(64), DIRT(64), COBBLESTONE(64), OAK_LOG(64), DIAMOND(64), CARVED_PUMPKIN(64),
    ENDER_PEARL(16), EGG(16), SNOWBALL(16), DIAMOND_SWORD(1), DIAMOND_HELMET(1);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
