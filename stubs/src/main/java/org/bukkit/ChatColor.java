// Stand-in for the Bukkit server API: chat colour codes.
package org.bukkit;

public enum ChatColor {

    RED('c');

    public static final char COLOR_CHAR = '\u00a7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(COLOR_CHAR) + code;
    }

    /**
     * Bukkit lowercases the following code letter; this stub doesn't.
     */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", String.valueOf(COLOR_CHAR));
    }
}
