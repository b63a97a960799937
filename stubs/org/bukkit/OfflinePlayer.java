/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit;

import java.util.UUID;

/**
 * Bukkit's interface has many more methods.
 */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
