/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), GOLD('6'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * A null argument throws here, whereas Bukkit returns null.
     */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
