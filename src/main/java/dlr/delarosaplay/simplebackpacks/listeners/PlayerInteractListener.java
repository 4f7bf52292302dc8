package dlr.delarosaplay.simplebackpacks.listeners;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;
import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;
import dlr.delarosaplay.simplebackpacks.utils.ItemUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Handles right-clicks on backpack items and evolution stones. Backpack items are checked first,
 * so an item matching both only opens the backpack.
 */
public class PlayerInteractListener implements Listener {
    
    private final SimpleBackpacks plugin;
    
    public PlayerInteractListener(SimpleBackpacks plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Verificar que sea una interacción válida (click derecho)
        if (event.getAction() != Action.RIGHT_CLICK_AIR && 
            event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        // Verificar que el jugador tenga un item en la mano
        if (item == null) {
            return;
        }
        
        // Verificar si es un item de mochila
        if (ItemUtils.isBackpackItem(item)) {
            // Cancelling stops the held item's normal right-click use.
            event.setCancelled(true);
            handleBackpackInteraction(player, item);
            return;
        }
        
        // Verificar si es un item de evolución
        if (ItemUtils.isEvolutionItem(item)) {
            event.setCancelled(true);
            handleEvolutionItemInteraction(player, item, event.getHand());
            return;
        }
    }
    
    /**
     * Maneja la interacción con items de mochila
     */
    private void handleBackpackInteraction(Player player, ItemStack backpackItem) {
        BackpackType type = ItemUtils.getBackpackType(backpackItem);
        // Stops before any backpack lookup when the item's type cannot be read.
        if (type == null) {
            player.sendMessage("§cError: No se pudo determinar el tipo de mochila.");
            return;
        }
        
        // Verificar si el jugador ya tiene una mochila
        Backpack existingBackpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());
        
        if (existingBackpack == null) {
            // Crear automáticamente la mochila
            plugin.getBackpackManager().createBackpack(player, type);
            player.sendMessage("§aSe ha creado tu mochila automáticamente.");
            return;
        }
        
        // Verificar que el tipo de item coincida con el tipo de mochila del jugador
        if (existingBackpack.getType() != type) {
            // Each player has one registered backpack, and items of another type are refused
            // rather than replacing it.
            player.sendMessage("§cEste item de mochila no coincide con tu mochila registrada.");
            return;
        }
        
        // Abrir la mochila
        plugin.getBackpackManager().openBackpack(player);
    }
    
    /**
     * Maneja la interacción con items de evolución
     */
    private void handleEvolutionItemInteraction(Player player, ItemStack evolutionItem, EquipmentSlot hand) {
        BackpackType fromType = ItemUtils.getEvolutionFromType(evolutionItem);
        BackpackType toType = ItemUtils.getEvolutionToType(evolutionItem);
        
        if (fromType == null || toType == null) {
            player.sendMessage("§cPiedra de evolución corrupta.");
            return;
        }
        
        // Verificar que el jugador tenga una mochila compatible
        Backpack playerBackpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());
        if (playerBackpack == null) {
            player.sendMessage("§cNo tienes una mochila para evolucionar.");
            return;
        }
        
        if (playerBackpack.getType() != fromType) {
            player.sendMessage("§cTu mochila actual (" + playerBackpack.getType().getDisplayName() + 
                             "§c) no es compatible con esta piedra de evolución.");
            return;
        }
        
        // Verificar que el jugador tenga el item de mochila en su inventario
        boolean hasCorrectBackpack = false;
        // At least one backpack item of the source type must be somewhere in the inventory. That
        // item is not changed here.
        for (ItemStack invItem : player.getInventory().getContents()) {
            if (ItemUtils.isBackpackItem(invItem) && 
                ItemUtils.getBackpackType(invItem) == fromType) {
                hasCorrectBackpack = true;
                break;
            }
        }
        
        if (!hasCorrectBackpack) {
            player.sendMessage("§cNo tienes el item de mochila necesario en tu inventario.");
            return;
        }
        
        // Realizar la evolución
        if (plugin.getBackpackManager().evolveBackpack(player, toType)) {
            // Remover el item de evolución del inventario
            PlayerInventory inventory = player.getInventory();
            ItemStack currentItem = hand == EquipmentSlot.OFF_HAND ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
            
            // Consumes one stone from the hand that used it: a stack of 3 becomes 2, and a single
            // stone empties the hand.
            if (currentItem != null && currentItem.getAmount() > 1) {
                currentItem.setAmount(currentItem.getAmount() - 1);
            } else if (hand == EquipmentSlot.OFF_HAND) {
                inventory.setItemInOffHand(null);
            } else {
                inventory.setItemInMainHand(null);
            }
            
            // Reached only when evolveBackpack returns true. On false the stone is kept and no
            // message is sent.
            player.sendMessage("§a¡Evolución completada! Tu mochila ahora es " + 
                             toType.getDisplayName() + "§a!");
        }
    }
}
