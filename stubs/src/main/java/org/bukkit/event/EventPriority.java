// Stand-in for the Paper API (see README): handlers of a lower priority run first.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Only two of the real API's six priorities.
     */
    LOWEST, NORMAL
}
