/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * A value that a configuration saves as a map tagged "==" with its class name; the class has a
 * static deserialize(Map) that builds it back.
 */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
