// Stand-in for the Paper API (see README).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, COW, WITHER, ENDER_DRAGON, WARDEN, ELDER_GUARDIAN, ARROW, SMALL_FIREBALL
}
