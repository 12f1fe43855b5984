// Stand-in for the Paper API (see README): the particles MerlinBooks shows.
package org.bukkit;

public enum Particle {
    SNOWFLAKE, WAX_ON, EXPLOSION, HEART, LAVA
}
