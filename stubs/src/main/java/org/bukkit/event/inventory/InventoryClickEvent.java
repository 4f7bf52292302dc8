// Stand-in for the Bukkit API (no registry reached here serves it): a player clicks a slot of an open window.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;
    private final boolean shift;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, boolean shift) {
        this.view = view;
        this.clicked = clicked;
        this.slot = slot;
        this.shift = shift;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public boolean isShiftClick() {
        return shift;
    }

    public ItemStack getCursor() {
        return view.getPlayer().getItemOnCursor();
    }

    /**
     * Reads the slot straight from the clicked inventory, so a null clicked inventory throws here,
     * where Bukkit returns the event's current item.
     */
    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
