// Stand-in for the Bukkit API (no registry reached here serves it): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
