// Stand-in for the Paper API (see README).
package org.bukkit;

public enum GameMode {
    /**
     * Only two modes; the real enum also has adventure and spectator.
     */
    SURVIVAL, CREATIVE
}
