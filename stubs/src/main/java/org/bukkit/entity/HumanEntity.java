// Stand-in for the Bukkit API (no registry reached here serves it): a human with an inventory, the
// item on its cursor and the window it has open (its own crafting view when none is).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends Entity {

    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView crafting = new InventoryView(new Inventory(5, "Crafting"), inventory, this);
    private InventoryView view = crafting;
    private ItemStack cursor;

    protected HumanEntity(String name, UUID id, Location location) {
        super(location);
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /**
     * Fires no open event, unlike the server.
     */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, inventory, this);
        return view;
    }

    /** Fires the close event for an open window; what is on the cursor goes back to the inventory. */
    public void closeInventory() {
        if (view != crafting) {
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
            view = crafting;
            if (cursor != null) {
                // What does not fit is lost here; the server drops it.
                inventory.addItem(cursor);
                cursor = null;
            }
        }
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }
}
