/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.potion;

/**
 * Bukkit defines many more types.
 */
public enum PotionEffectType {
    NIGHT_VISION, SLOW_FALLING
}
