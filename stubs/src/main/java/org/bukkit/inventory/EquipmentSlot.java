// Stand-in for the Bukkit API (no registry reached here serves it): the hands an event names.
package org.bukkit.inventory;

public enum EquipmentSlot {
    /**
     * Hands only; Bukkit also lists armor.
     */
    HAND, OFF_HAND
}
