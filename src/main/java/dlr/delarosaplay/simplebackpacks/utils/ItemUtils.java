/*
 * Builds and inspects the plugin's special items by writing string entries into each item's
 * persistent data container under the "simplebackpacks" namespace. Backpacks are bundles that
 * carry a marker and a type name. Evolution stones carry a marker plus source and target type
 * names. The check methods look only for a marker key, and the readers turn the stored names back
 * into BackpackType constants, so the names written must match the enum's name().
 */
package dlr.delarosaplay.simplebackpacks.utils;

import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Utilidades para la manipulación de items, incluyendo
 * creación de items de mochila, items de evolución y validaciones.
 */
public class ItemUtils {
    
    // Claves para los datos persistentes
    private static final String BACKPACK_KEY = "simplebackpacks_backpack";
    /**
     * Saved items keep these key strings, so changing either one makes items created earlier fail
     * the checks below.
     */
    private static final String BACKPACK_TYPE_KEY = "simplebackpacks_type";
    
    /**
     * Crea un item de mochila con el tipo especificado
     */
    public static ItemStack createBackpackItem(BackpackType type) {
        ItemStack item = new ItemStack(Material.BUNDLE);
        ItemMeta meta = item.getItemMeta();
        
        // Without meta, the bundle is returned untagged, and isBackpackItem would reject it.
        if (meta != null) {
            meta.setDisplayName(type.getDisplayName());
            meta.setLore(Arrays.asList(type.getDescription()));
            
            // Agregar datos persistentes
            PersistentDataContainer container = meta.getPersistentDataContainer();
            NamespacedKey backpackKey = new NamespacedKey("simplebackpacks", BACKPACK_KEY);
            NamespacedKey typeKey = new NamespacedKey("simplebackpacks", BACKPACK_TYPE_KEY);
            
            // Only this key's presence is ever checked, not its value. The type is stored as the
            // constant name so valueOf can parse it back exactly.
            container.set(backpackKey, PersistentDataType.STRING, "true");
            container.set(typeKey, PersistentDataType.STRING, type.name());
            
            // Agregar custom model data según el nivel
            meta.setCustomModelData(100 + type.getLevel());
            
            // getItemMeta hands out a copy, so the name, lore, tags and the custom model data of
            // 100 plus the level (102 for a level-2 type) only reach the stack here.
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Verifica si un item es una mochila válida
     */
    public static boolean isBackpackItem(ItemStack item) {
        // Null or meta-less stacks are not backpacks. Otherwise the marker key alone decides.
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey backpackKey = new NamespacedKey("simplebackpacks", BACKPACK_KEY);
        
        return container.has(backpackKey, PersistentDataType.STRING);
    }
    
    /**
     * Obtiene el tipo de mochila de un item
     */
    public static BackpackType getBackpackType(ItemStack item) {
        if (!isBackpackItem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey typeKey = new NamespacedKey("simplebackpacks", BACKPACK_TYPE_KEY);
        
        String typeString = container.get(typeKey, PersistentDataType.STRING);
        if (typeString != null) {
            try {
                // valueOf is case-sensitive and needs exactly the stored name(). An unknown or
                // missing type falls back to BASIC, so any marked item reads as some backpack
                // type.
                return BackpackType.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                return BackpackType.BASIC;
            }
        }
        
        return BackpackType.BASIC;
    }
    
    /**
     * Crea un item de evolución para una mochila
     */
    public static ItemStack createEvolutionItem(BackpackType fromType, BackpackType toType) {
        // The stone's material comes from the target type, and its model data is 300 plus the
        // target level, e.g. 303 for level 3.
        ItemStack item = new ItemStack(toType.getMaterial());
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§6§lPiedra de Evolución");
            meta.setLore(Arrays.asList(
                "§7Evoluciona tu mochila de:",
                "§f" + fromType.getDisplayName(),
                "§7a:",
                "§a" + toType.getDisplayName(),
                "",
                "§7Clic derecho mientras tienes la mochila",
                "§7para aplicar la evolución"
            ));
            
            // Agregar datos persistentes
            PersistentDataContainer container = meta.getPersistentDataContainer();
            NamespacedKey evolutionKey = new NamespacedKey("simplebackpacks", "evolution_stone");
            NamespacedKey fromKey = new NamespacedKey("simplebackpacks", "evolution_from");
            NamespacedKey toKey = new NamespacedKey("simplebackpacks", "evolution_to");
            
            // Source and target are stored under separate keys so each can be read back on its
            // own.
            container.set(evolutionKey, PersistentDataType.STRING, "true");
            container.set(fromKey, PersistentDataType.STRING, fromType.name());
            container.set(toKey, PersistentDataType.STRING, toType.name());
            
            // Custom model data según el nivel destino
            meta.setCustomModelData(300 + toType.getLevel());
            
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Verifica si un item es una piedra de evolución
     */
    public static boolean isEvolutionItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey evolutionKey = new NamespacedKey("simplebackpacks", "evolution_stone");
        
        return container.has(evolutionKey, PersistentDataType.STRING);
    }
    
    /**
     * Obtiene el tipo origen de una piedra de evolución
     */
    public static BackpackType getEvolutionFromType(ItemStack item) {
        if (!isEvolutionItem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey fromKey = new NamespacedKey("simplebackpacks", "evolution_from");
        
        String typeString = container.get(fromKey, PersistentDataType.STRING);
        if (typeString != null) {
            try {
                // Unlike getBackpackType, an unknown or missing name gives null here, so callers
                // must handle null even when isEvolutionItem is true.
                return BackpackType.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * Obtiene el tipo destino de una piedra de evolución
     */
    public static BackpackType getEvolutionToType(ItemStack item) {
        if (!isEvolutionItem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey toKey = new NamespacedKey("simplebackpacks", "evolution_to");
        
        String typeString = container.get(toKey, PersistentDataType.STRING);
        if (typeString != null) {
            try {
                return BackpackType.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * Verifica si dos items son iguales ignorando la cantidad
     */
    public static boolean isSimilarIgnoreAmount(ItemStack item1, ItemStack item2) {
        if (item1 == null && item2 == null) return true;
        if (item1 == null || item2 == null) return false;
        
        // Clones are changed rather than the arguments, so callers' stacks keep their amounts.
        ItemStack clone1 = item1.clone();
        ItemStack clone2 = item2.clone();
        
        clone1.setAmount(1);
        clone2.setAmount(1);
        
        // ItemStack.equals also compares amount, so setting both clones to 1 leaves type and meta
        // to decide. For example, stacks of 5 and 64 of the same tagged item compare equal. Two
        // nulls count as equal, and one null as different.
        return clone1.equals(clone2);
    }
}
