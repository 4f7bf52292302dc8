package dlr.delarosaplay.simplebackpacks.listeners;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeathListener implements Listener {
    
    private final SimpleBackpacks plugin;
    
    public PlayerDeathListener(SimpleBackpacks plugin) {
        this.plugin = plugin;
    }
    
    /**
     * MONITOR runs after all other handlers have settled the death. This handler only saves and
     * notifies and never changes the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID playerId = player.getUniqueId();
        
        // Guardar el inventario de la mochila abierta cuando el jugador muere
        if (player.getOpenInventory() != null && 
            plugin.getBackpackManager().isOpenBackpack(player.getOpenInventory().getTopInventory())) {
            
            // Cerrar cualquier mochila abierta primero
            plugin.getBackpackManager().handleInventoryClose(player, player.getOpenInventory().getTopInventory());
        }
        
        // Verificar si el jugador tiene una mochila
        Backpack backpack = plugin.getBackpackManager().getPlayerBackpack(playerId);
        // The message is sent only to players with a registered backpack. This handler drops no
        // items itself.
        if (backpack != null) {
            // Notificar al jugador sobre su mochila
            player.sendMessage(plugin.getConfigUtils().getMessage("backpack-dropped"));
        }
    }
    
}
