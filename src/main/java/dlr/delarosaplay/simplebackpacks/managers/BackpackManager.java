package dlr.delarosaplay.simplebackpacks.managers;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;
import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;
import dlr.delarosaplay.simplebackpacks.utils.ItemUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Gestor de mochilas
 */
public class BackpackManager {

    /**
     * Owns the plugin reference used for config, logging and the data manager; every save path
     * goes through it.
     */
    private final SimpleBackpacks plugin;
    /**
     * One backpack per player UUID. createBackpack and loadPlayerBackpack overwrite any entry
     * already stored for that player.
     */
    private final Map<UUID, Backpack> playerBackpacks;
    /**
     * Maps each player to the inventory currently shown to them. Only inventories listed here are
     * synced back on close or on a full save.
     */
    private final Map<UUID, Inventory> openBackpacks;

    public BackpackManager(SimpleBackpacks plugin) {
        this.plugin = plugin;
        this.playerBackpacks = new HashMap<>();
        this.openBackpacks = new HashMap<>();
    }

    /**
     * Crea una nueva mochila para un jugador
     */
    public void createBackpack(Player player, BackpackType type) {
        // Any backpack already held for this player is replaced in memory and on disk.
        UUID playerId = player.getUniqueId();

        // Crear nueva mochila
        Backpack backpack = new Backpack(playerId, type);
        playerBackpacks.put(playerId, backpack);

        // Dar al jugador el item de mochila
        ItemStack backpackItem = ItemUtils.createBackpackItem(type);
        // If the player's inventory is full, the item drops at the player's feet.
        player.getInventory().addItem(backpackItem).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));

        // Información de creación (solo en modo debug)
        boolean debug = plugin.getConfig().getBoolean("debug", false);
        if (debug) {
            plugin.getLogger().info("Creando mochila para " + player.getName() +
                    " - Tipo: " + type.name());
        }

        // Guardar datos con manejo de errores
        try {
            // Saved synchronously so the file exists as soon as the command finishes. A failure is
            // only logged; the in-memory backpack stays.
            plugin.getDataManager().savePlayerBackpack(playerId, backpack);
            if (debug) {
                plugin.getLogger().info("✅ Mochila nueva guardada exitosamente");
            }
        } catch (Exception e) {
            plugin.getLogger().severe("❌ Error guardando mochila nueva: " + e.getMessage());
        }
    }

    /**
     * Abre la mochila de un jugador
     */
    public void openBackpack(Player player) {
        UUID playerId = player.getUniqueId();
        Backpack backpack = getPlayerBackpack(playerId);

        if (backpack == null) {
            player.sendMessage("§cNo tienes una mochila. Usa /backpack create para crear una.");
            return;
        }

        // Verificar que el jugador tenga el item de mochila
        if (!hasBackpackItem(player, backpack.getType())) {
            player.sendMessage("§cNo tienes el item de mochila en tu inventario.");
            return;
        }

        // A window already open is closed first, so its contents are saved before they are read.
        player.closeInventory();

        // Crear inventario y cargar contenido
        Inventory inventory = createInventoryFromBackpack(backpack);
        // Registered before opening so the close handler and isOpenBackpack can recognise this
        // inventory.
        openBackpacks.put(playerId, inventory);

        player.openInventory(inventory);
    }

    /**
     * Evoluciona la mochila de un jugador
     */
    public boolean evolveBackpack(Player player) {
        Backpack backpack = getPlayerBackpack(player.getUniqueId());
        // A null result means the type is the last one declared, or is not found at all.
        return backpack != null && evolveBackpack(player, getNextEvolution(backpack.getType()));
    }

    /**
     * Evoluciona la mochila de un jugador al tipo indicado
     */
    public boolean evolveBackpack(Player player, BackpackType nextType) {
        UUID playerId = player.getUniqueId();
        Backpack backpack = getPlayerBackpack(playerId);

        if (backpack == null) {
            return false;
        }

        if (nextType == null) {
            player.sendMessage("§cTu mochila ya está al máximo nivel.");
            return false;
        }

        // Remover item actual
        removeBackpackItem(player, backpack.getType());

        // Evolucionar mochila
        backpack.evolve(nextType);

        // Dar nuevo item
        ItemStack newBackpackItem = ItemUtils.createBackpackItem(nextType);
        player.getInventory().addItem(newBackpackItem).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));

        player.sendMessage("§a¡Tu mochila ha evolucionado a " + nextType.getDisplayName() + "!");

        // Guardar datos
        saveBackpackAsync(playerId, backpack);

        return true;
    }

    /**
     * Obtiene la mochila de un jugador
     */
    public Backpack getPlayerBackpack(UUID playerId) {
        return playerBackpacks.get(playerId);
    }

    /**
     * Carga una mochila en memoria
     */
    public void loadPlayerBackpack(UUID playerId, Backpack backpack) {
        // Used by DataManager at startup to fill the cache from disk.
        playerBackpacks.put(playerId, backpack);
    }

    /**
     * Maneja el cierre de inventario de mochila
     */
    public void handleInventoryClose(Player player, Inventory inventory) {
        UUID playerId = player.getUniqueId();
        boolean debug = plugin.getConfig().getBoolean("debug", false);

        if (debug) {
            plugin.getLogger().info("=== CERRANDO INVENTARIO DE MOCHILA PARA " + player.getName() + " ===");
        }

        // Returns early for closes that were never registered, so a non-backpack inventory never
        // overwrites stored contents.
        if (!openBackpacks.containsKey(playerId)) {
            if (debug) {
                plugin.getLogger().warning("⚠️ Jugador " + player.getName() + " no tiene mochila abierta registrada");
            }
            return;
        }

        Backpack backpack = getPlayerBackpack(playerId);
        if (backpack != null) {
            if (debug) {
                plugin.getLogger().info("📦 Mochila encontrada, tipo: " + backpack.getType().name());

                // Verificar contenido ANTES de sincronizar
                int itemsBefore = 0;
                ItemStack[] contentsBefore = backpack.getContents();
                if (contentsBefore != null) {
                    for (ItemStack item : contentsBefore) {
                        if (item != null) itemsBefore++;
                    }
                }
                plugin.getLogger().info("Items ANTES de sincronizar: " + itemsBefore);
            }

            // SINCRONIZAR contenido del inventario a la mochila
            saveInventoryToBackpack(inventory, backpack);

            if (debug) {
                // Verificar contenido DESPUÉS de sincronizar
                int itemsAfter = 0;
                ItemStack[] contentsAfter = backpack.getContents();
                if (contentsAfter != null) {
                    for (ItemStack item : contentsAfter) {
                        if (item != null) itemsAfter++;
                    }
                }
                plugin.getLogger().info("Items DESPUÉS de sincronizar: " + itemsAfter);
                plugin.getLogger().info("💾 Guardando en disco...");
            }

            // Guardar inmediatamente
            try {
                plugin.getDataManager().savePlayerBackpack(playerId, backpack);
                if (debug) {
                    plugin.getLogger().info("✅ Guardado en disco completado");
                }
            } catch (Exception e) {
                plugin.getLogger().severe("❌ Error guardando en disco: " + e.getMessage());
            }

        } else {
            plugin.getLogger().severe("❌ No se encontró mochila para " + player.getName());
        }

        // The entry is removed even when the save failed, so a second close does nothing.
        openBackpacks.remove(playerId);

        if (debug) {
            plugin.getLogger().info("=== FIN CIERRE INVENTARIO PARA " + player.getName() + " ===");
        }
    }

    /**
     * Guarda todas las mochilas
     */
    public void saveAllBackpacks() {
        plugin.getLogger().info("Guardando todas las mochilas...");

        int saved = 0;
        // Each save runs inside its own try block, so one failing player does not stop the rest.
        // The count includes only successful saves.
        for (Map.Entry<UUID, Backpack> entry : playerBackpacks.entrySet()) {
            try {
                // Si el jugador tiene abierta la mochila, sincronizar contenido
                Player player = Bukkit.getPlayer(entry.getKey());
                // Only online players with a registered open inventory are synced first. Edits
                // still in an open GUI would otherwise be lost on shutdown.
                if (player != null && openBackpacks.containsKey(entry.getKey())) {
                    Inventory openInventory = openBackpacks.get(entry.getKey());
                    saveInventoryToBackpack(openInventory, entry.getValue());
                }

                plugin.getDataManager().savePlayerBackpack(entry.getKey(), entry.getValue());
                saved++;

            } catch (Exception e) {
                plugin.getLogger().severe("Error guardando mochila para " + entry.getKey() + ": " + e.getMessage());
            }
        }

        plugin.getLogger().info("Guardadas " + saved + " mochilas.");
    }

    /**
     * Verifica si el jugador tiene el item de mochila
     */
    private boolean hasBackpackItem(Player player, BackpackType type) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (ItemUtils.isBackpackItem(item) && ItemUtils.getBackpackType(item) == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remueve el item de mochila del jugador
     */
    private void removeBackpackItem(Player player, BackpackType type) {
        // Scans slot by slot, because the slot index is needed to clear the item in place.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (ItemUtils.isBackpackItem(item) && ItemUtils.getBackpackType(item) == type) {
                player.getInventory().setItem(i, null);
                break;
            }
        }
    }

    /**
     * Crea un inventario desde una mochila
     */
    private Inventory createInventoryFromBackpack(Backpack backpack) {
        // Asegurar que el tamaño sea válido (múltiplo de 9 y máximo 54)
        int size = backpack.getType().getSize();
        String title = backpack.getType().getDisplayName();

        // Validación estricta del tamaño
        if (size > 54) {
            size = 54; // Máximo para inventarios
        }
        if (size % 9 != 0) {
            // Redondear al múltiplo de 9 más cercano hacia arriba
            int newSize = ((size / 9) + 1) * 9;
            if (newSize > 54) {
                newSize = 54;
            }
            size = newSize;
        }
        if (size < 9) {
            size = 9; // Mínimo
        }

        try {
            Inventory inventory = Bukkit.createInventory(null, size, title);

            // Cargar contenido existente
            ItemStack[] contents = backpack.getContents();
            if (contents != null) {
                // Clones are placed in the GUI, so edits change the backpack only when
                // saveInventoryToBackpack runs. Stored items beyond the inventory size are not
                // shown.
                for (int i = 0; i < Math.min(contents.length, size); i++) {
                    if (contents[i] != null) {
                        inventory.setItem(i, contents[i].clone());
                    }
                }
            }

            return inventory;

        } catch (Exception e) {
            plugin.getLogger().severe("Error creando inventario: " + e.getMessage());
            // Fallback: crear inventario básico
            return Bukkit.createInventory(null, 27, "§cMochila (Emergencia)");
        }
    }

    /**
     * Guarda el contenido del inventario a la mochila
     */
    private void saveInventoryToBackpack(Inventory inventory, Backpack backpack) {
        try {
            // Copiar solo hasta el menor de ambos tamaños
            ItemStack[] contents = new ItemStack[backpack.getType().getSize()];

            for (int i = 0; i < contents.length && i < inventory.getSize(); i++) {
                ItemStack item = inventory.getItem(i);
                contents[i] = item != null ? item.clone() : null;
            }

            // Replaces the whole contents array; slots that are empty in the GUI become null.
            backpack.setContents(contents);
        } catch (Exception e) {
            plugin.getLogger().severe("Error guardando inventario: " + e.getMessage());
        }
    }

    /**
     * Guarda la mochila de forma asíncrona
     */
    private void saveBackpackAsync(UUID playerId, Backpack backpack) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                plugin.getDataManager().savePlayerBackpack(playerId, backpack);
            } catch (Exception e) {
                plugin.getLogger().severe("Error en guardado asíncrono: " + e.getMessage());
            }
        });
    }

    /**
     * Obtiene la siguiente evolución
     */
    private BackpackType getNextEvolution(BackpackType current) {
        BackpackType[] types = BackpackType.values();
        // Depends on the declaration order of BackpackType: each type evolves into the next
        // constant. The loop stops before the last one, so the last type returns null.
        for (int i = 0; i < types.length - 1; i++) {
            if (types[i] == current) {
                return types[i + 1];
            }
        }
        return null;
    }

    /**
     * Verifica si un inventario es de mochila
     */
    public boolean isOpenBackpack(Inventory inventory) {
        // Lookup by value walks every open inventory, so the cost grows with the number of open
        // backpacks.
        return openBackpacks.containsValue(inventory);
    }

    /**
     * Obtiene estadísticas del manager
     */
    public Map<String, Integer> getStats() {
        Map<String, Integer> stats = new HashMap<>();
        stats.put("loaded_backpacks", playerBackpacks.size());
        stats.put("open_backpacks", openBackpacks.size());
        return stats;
    }
}
