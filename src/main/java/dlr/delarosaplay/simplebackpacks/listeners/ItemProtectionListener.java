package dlr.delarosaplay.simplebackpacks.listeners;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;
import dlr.delarosaplay.simplebackpacks.utils.ItemUtils;

import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Guards NETHERITE backpack items lying on the ground from burning, heat damage and despawn near
 * fire or lava. Other backpack types and other items are left alone.
 */
public class ItemProtectionListener implements Listener {
    
    private final SimpleBackpacks plugin;
    
    public ItemProtectionListener(SimpleBackpacks plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Maneja el evento de combustión de entidad - protege mochilas de Netherita
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityCombust(EntityCombustEvent event) {
        // HIGHEST priority runs after the other non-monitor handlers, so this cancel decides the
        // outcome. Only dropped item entities are handled.
        if (!(event.getEntity() instanceof Item)) {
            return;
        }
        
        Item item = (Item) event.getEntity();
        ItemStack itemStack = item.getItemStack();
        
        // Solo proteger mochilas de Netherita
        if (ItemUtils.isBackpackItem(itemStack)) {
            BackpackType type = ItemUtils.getBackpackType(itemStack);
            // A null type from getBackpackType fails this comparison, so unreadable backpacks get
            // no protection.
            if (type == BackpackType.NETHERITE) {
                // Cancelar el evento para evitar combustión
                event.setCancelled(true);
                
                // Asegurar que el item no se queme extinguiendo el fuego
                item.setFireTicks(0);
                
                plugin.getLogger().info("Mochila de Netherita protegida de combustión");
            }
        }
    }
    
    /**
     * Maneja el evento de daño a entidad - protege mochilas de Netherita del daño por fuego/lava
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item)) {
            return;
        }
        
        Item item = (Item) event.getEntity();
        ItemStack itemStack = item.getItemStack();
        
        // Solo proteger mochilas de Netherita
        if (ItemUtils.isBackpackItem(itemStack)) {
            BackpackType type = ItemUtils.getBackpackType(itemStack);
            if (type == BackpackType.NETHERITE) {
                // Only these four heat causes are cancelled; any other cause, such as an explosion
                // or the void, still damages the item.
                EntityDamageEvent.DamageCause cause = event.getCause();
                
                // Proteger de daño por fuego, lava, etc.
                if (cause == EntityDamageEvent.DamageCause.FIRE ||
                    cause == EntityDamageEvent.DamageCause.FIRE_TICK ||
                    cause == EntityDamageEvent.DamageCause.LAVA ||
                    cause == EntityDamageEvent.DamageCause.HOT_FLOOR) {
                    
                    // Cancelar el evento para evitar daño
                    event.setCancelled(true);
                    
                    // Extinguir fuego si está quemándose
                    item.setFireTicks(0);
                    
                    plugin.getLogger().info("Mochila de Netherita protegida de daño por " + cause.name());
                }
            }
        }
    }
    
    /**
     * Maneja el evento de despawn de item en el suelo - mantiene mochilas de Netherita en el mundo
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onItemDespawn(ItemDespawnEvent event) {
        // Despawn is cancelled only while the item burns or sits in lava, so a NETHERITE backpack
        // elsewhere still despawns normally.
        Item item = event.getEntity();
        ItemStack itemStack = item.getItemStack();
        
        // Solo proteger mochilas de Netherita
        if (ItemUtils.isBackpackItem(itemStack)) {
            BackpackType type = ItemUtils.getBackpackType(itemStack);
            // The name match covers any material containing LAVA, for example both LAVA and
            // LAVA_CAULDRON.
            if (type == BackpackType.NETHERITE) {
                // Si la mochila de Netherita está siendo amenazada por fuego o lava, protegerla
                if (item.getFireTicks() > 0 || item.getLocation().getBlock().getType().name().contains("LAVA")) {
                    // Cancelar el despawn
                    event.setCancelled(true);
                    
                    // Extinguir fuego
                    item.setFireTicks(0);
                    
                    // Mover a una posición segura si está en lava
                    if (item.getLocation().getBlock().getType().name().contains("LAVA")) {
                        // Lifts the item one block (y + 1) out of the lava block it occupies.
                        item.teleport(item.getLocation().add(0, 1, 0));
                    }
                    
                    plugin.getLogger().info("Mochila de Netherita salvada de despawn por fuego/lava");
                }
            }
        }
    }
}
