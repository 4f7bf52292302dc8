package dlr.delarosaplay.simplebackpacks.listeners;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's backpack on join and saves it on quit.
 */
public class PlayerListener implements Listener {
    
    private final SimpleBackpacks plugin;
    
    public PlayerListener(SimpleBackpacks plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Maneja el evento de unión de jugador
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        
        // Cargar datos de mochila del jugador de forma asíncrona
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // The load runs on an async thread. Registration is handed back to the main thread
            // with runTask, so the manager changes only there.
            try {
                // Cargar datos de mochila de forma asíncrona
                Backpack backpack = plugin.getDataManager().loadPlayerBackpack(playerId);
                
                // A null result means no stored backpack, so nothing is registered.
                if (backpack != null) {
                    // Registrar la mochila en el hilo principal
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        plugin.getBackpackManager().loadPlayerBackpack(playerId, backpack);
                    });
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Error cargando datos de mochila para " + 
                    player.getName() + ": " + e.getMessage());
            }
        });
    }
    
    /**
     * Maneja el evento de salida de jugador
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        
        // Cerrar inventarios de mochila abiertos primero
        if (player.getOpenInventory() != null && 
            plugin.getBackpackManager().isOpenBackpack(player.getOpenInventory().getTopInventory())) {
            
            // This is done before the save below, so an open backpack goes through
            // handleInventoryClose before its data is written.
            plugin.getBackpackManager().handleInventoryClose(player, player.getOpenInventory().getTopInventory());
        }
        
        // Guardar inmediatamente de forma síncrona
        Backpack backpack = plugin.getBackpackManager().getPlayerBackpack(playerId);
        if (backpack != null) {
            try {
                // Saving is synchronous, so the data is written before the quit finishes. A
                // failure is retried once after a 100 ms sleep that blocks the calling thread.
                plugin.getDataManager().savePlayerBackpack(playerId, backpack);
                plugin.getLogger().fine("Datos guardados para " + player.getName());
            } catch (Exception e) {
                plugin.getLogger().severe("ERROR guardando datos para " + 
                    player.getName() + ": " + e.getMessage());
                // Reintentar el guardado una vez
                try {
                    Thread.sleep(100); // Esperar un poco
                    plugin.getDataManager().savePlayerBackpack(playerId, backpack);
                    plugin.getLogger().info("Datos guardados en segundo intento para " + player.getName());
                } catch (Exception e2) {
                    plugin.getLogger().severe("ERROR DOBLE guardando para " + 
                        player.getName() + ": " + e2.getMessage());
                }
            }
        }
        
        // Limpiar datos después de un breve delay
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // 20 ticks is one second at the normal rate of 20 ticks per second.
            cleanupPlayerData(playerId);
        }, 20L); // delay de 1 segundo
    }
    
    
    /**
     * Limpia los datos de un jugador desconectado
     */
    private void cleanupPlayerData(UUID playerId) {
        // Los datos ya fueron guardados síncronamente en onPlayerQuit; no queda nada por limpiar
    }
    
}
