// Stand-in for the Bukkit API (no registry reached here serves it): the order in which handlers are called, first to last.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Lacks Bukkit's LOWEST and LOW.
     */
    NORMAL, HIGH, HIGHEST, MONITOR
}
