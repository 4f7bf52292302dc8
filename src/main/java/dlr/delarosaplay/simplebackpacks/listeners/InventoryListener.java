package dlr.delarosaplay.simplebackpacks.listeners;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.utils.ItemUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * Saves a backpack window's contents when it closes, and keeps backpack items out of open
 * backpack windows.
 */
public class InventoryListener implements Listener {
    
    /**
     * Every method here reaches the managers through this reference, so the plugin must have them
     * set up before it registers this listener.
     */
    private final SimpleBackpacks plugin;
    
    public InventoryListener(SimpleBackpacks plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Maneja el cierre de inventario - guarda el contenido de la mochila
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        // The event gives a HumanEntity, so the instanceof check has to come before the cast
        // below. Windows that are not open backpacks are passed over.
        if (event.getPlayer() instanceof Player && 
            plugin.getBackpackManager().isOpenBackpack(event.getInventory())) {
            
            plugin.getBackpackManager().handleInventoryClose((Player) event.getPlayer(), event.getInventory());
        }
    }
    
    /**
     * Maneja los clics en inventario - evita meter mochilas dentro de mochilas
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        // With prevent-nesting off, every click goes through untouched.
        if (!plugin.getConfigUtils().isNestingPrevented() || !(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        // An open backpack is always the top inventory of the view. The bottom one is the player's
        // own.
        Inventory backpackInventory = event.getView().getTopInventory();
        if (!plugin.getBackpackManager().isOpenBackpack(backpackInventory)) {
            return;
        }
        
        // A backpack item placed from the cursor into the backpack window, or shift-clicked up
        // into it from the player's inventory.
        boolean placed = !event.isShiftClick() && event.getClickedInventory() == backpackInventory && 
            ItemUtils.isBackpackItem(event.getCursor());
        // A shift-click sends the clicked stack across to the other inventory, so what gets
        // checked is the clicked item, not the cursor.
        boolean shifted = event.isShiftClick() && event.getClickedInventory() != backpackInventory && 
            ItemUtils.isBackpackItem(event.getCurrentItem());
        
        if (placed || shifted) {
            // Cancelling stops the move, so the item stays where it was.
            event.setCancelled(true);
            ((Player) event.getWhoClicked()).sendMessage(plugin.getConfigUtils().getMessage("cannot-nest-backpacks"));
        }
    }
}
