// Stand-in for the Bukkit API (no registry reached here serves it): how a player clicked.
package org.bukkit.event.block;

public enum Action {
    /**
     * Lacks the left clicks and PHYSICAL.
     */
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
