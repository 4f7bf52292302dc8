// Stand-in for the Bukkit API (no registry reached here serves it): a player's 36 slots, 0 to 8 the
// hotbar, and the off hand, a slot of its own.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

    private int heldItemSlot;
    private ItemStack offHand;

    public PlayerInventory() {
        // Bukkit's counts armor and off hand too.
        super(36, "Inventory");
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        return getItem(heldItemSlot);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}
