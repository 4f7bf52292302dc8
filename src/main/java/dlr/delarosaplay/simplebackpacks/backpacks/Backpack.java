package dlr.delarosaplay.simplebackpacks.backpacks;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Clase que representa una mochila individual
 */
public class Backpack {
    
    private final UUID ownerId;
    private BackpackType type;
    private ItemStack[] contents;
    private long creationTime;
    private long lastUsed;
    
    /**
     * Constructor para crear una nueva mochila
     * @param ownerId UUID del dueño
     * @param type Tipo de mochila
     */
    public Backpack(UUID ownerId, BackpackType type) {
        this.ownerId = ownerId;
        this.type = type;
        // A new backpack starts with one empty slot per slot of its type, e.g. 27 for BASIC.
        this.contents = new ItemStack[type.getSize()];
        this.creationTime = System.currentTimeMillis();
        this.lastUsed = creationTime;
    }
    
    /**
     * Constructor para cargar mochila desde datos
     * @param ownerId UUID del dueño
     * @param type Tipo de mochila
     * @param contents Contenido de la mochila
     * @param creationTime Tiempo de creación
     * @param lastUsed Última vez usada
     */
    public Backpack(UUID ownerId, BackpackType type, ItemStack[] contents, long creationTime, long lastUsed) {
        this.ownerId = ownerId;
        this.type = type;
        this.contents = contents != null ? contents : new ItemStack[type.getSize()];
        this.creationTime = creationTime;
        this.lastUsed = lastUsed;
        
        // Asegurar que el array de contenido tenga el tamaño correcto
        if (this.contents.length != type.getSize()) {
            ItemStack[] newContents = new ItemStack[type.getSize()];
            int copyLength = Math.min(this.contents.length, newContents.length);
            System.arraycopy(this.contents, 0, newContents, 0, copyLength);
            this.contents = newContents;
        }
    }
    
    /**
     * Evoluciona la mochila al siguiente nivel
     * @param newType Nuevo tipo de mochila
     */
    public void evolve(BackpackType newType) {
        // Equal or lower levels are ignored, so evolve never shrinks the array or loses items.
        if (newType.getLevel() <= type.getLevel()) {
            return; // No se puede "de-evolucionar"
        }
        
        // Crear nuevo array con el tamaño mayor
        if (newType.getSize() > type.getSize()) {
            ItemStack[] newContents = new ItemStack[newType.getSize()];
            System.arraycopy(contents, 0, newContents, 0, contents.length);
            contents = newContents;
        }
        
        this.type = newType;
        this.updateLastUsed();
    }
    
    /**
     * Obtiene el item en un slot específico
     * @param slot Slot (0-based)
     * @return ItemStack o null si no existe
     */
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= contents.length) {
            return null;
        }
        return contents[slot];
    }
    
    /**
     * Establece el item en un slot específico
     * @param slot Slot (0-based)
     * @param item Item a establecer
     */
    public void setItem(int slot, ItemStack item) {
        if (slot < 0 || slot >= contents.length) {
            return;
        }
        contents[slot] = item;
        updateLastUsed();
    }
    
    /**
     * Añade un item a la mochila
     * @param item Item a añadir
     * @return true si se pudo añadir, false si no hay espacio
     */
    public boolean addItem(ItemStack item) {
        // A null item counts as added, so callers treat it as success.
        if (item == null) {
            return true;
        }
        
        // Intentar añadir a ranuras existentes primero
        for (int i = 0; i < contents.length; i++) {
            ItemStack existing = contents[i];
            if (existing != null && existing.isSimilar(item)) {
                // The smaller of the two stack limits is used so a merge never exceeds what either
                // stack allows, e.g. 60 existing of 64 takes only 4 more.
                int maxStack = Math.min(existing.getMaxStackSize(), item.getMaxStackSize());
                int canAdd = maxStack - existing.getAmount();
                
                if (canAdd > 0) {
                    int toAdd = Math.min(canAdd, item.getAmount());
                    existing.setAmount(existing.getAmount() + toAdd);
                    // The caller's item is changed in place, so after a false return its amount
                    // shows only what did not fit.
                    item.setAmount(item.getAmount() - toAdd);
                    
                    if (item.getAmount() <= 0) {
                        updateLastUsed();
                        return true;
                    }
                }
            }
        }
        
        // Buscar ranura vacía para el resto
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                // The leftover is cloned into one empty slot, so later changes to the caller's
                // item do not reach the backpack. If the leftover is bigger than a stack allows,
                // it is still put in a single slot.
                contents[i] = item.clone();
                updateLastUsed();
                return true;
            }
        }
        
        // On false, part of the item may already have been merged into existing stacks, so the
        // backpack can still have changed.
        return false; // No hay espacio
    }
    
    /**
     * Remueve un item específico
     * @param slot Slot donde remover
     * @return Item removido o null
     */
    public ItemStack removeItem(int slot) {
        if (slot < 0 || slot >= contents.length) {
            return null;
        }
        
        ItemStack item = contents[slot];
        // lastUsed is updated only when a slot really held an item.
        contents[slot] = null;
        
        if (item != null) {
            updateLastUsed();
        }
        
        return item;
    }
    
    /**
     * Verifica si la mochila tiene espacio
     * @return true si hay al menos una ranura vacía
     */
    public boolean hasSpace() {
        for (ItemStack item : contents) {
            if (item == null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Obtiene el número de ranuras vacías
     * @return Número de ranuras libres
     */
    public int getEmptySlots() {
        int count = 0;
        for (ItemStack item : contents) {
            if (item == null) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Vacía completamente la mochila
     */
    public void clear() {
        contents = new ItemStack[type.getSize()];
        updateLastUsed();
    }
    
    /**
     * Actualiza el timestamp de último uso
     */
    private void updateLastUsed() {
        this.lastUsed = System.currentTimeMillis();
    }
    
    // Getters
    public UUID getOwnerId() { return ownerId; }
    public BackpackType getType() { return type; }
    /**
     * A copy of the array is returned, so writing into it does not change the backpack. The
     * ItemStack objects in it are still shared.
     */
    public ItemStack[] getContents() { return contents.clone(); }
    
    /**
     * Reemplaza el contenido de la mochila
     * @param contents Nuevo contenido; se ignora si es null o no coincide con el tamaño del tipo
     */
    public void setContents(ItemStack[] contents) {
        // An array of the wrong size is ignored without notice, so callers must match
        // type.getSize().
        if (contents != null && contents.length == type.getSize()) {
            this.contents = contents.clone();
            updateLastUsed();
        }
    }
    
    public long getCreationTime() { return creationTime; }
    public long getLastUsed() { return lastUsed; }
    
    /**
     * Obtiene información detallada de la mochila
     * @return String con información de la mochila
     */
    public String getInfo() {
        // Used slots counts filled slots, not items, e.g. 3 slots holding 64 each shows 3/27.
        int usedSlots = type.getSize() - getEmptySlots();
        return String.format("§7Mochila: %s §7| §fEspacios: %d/%d §7| §fNivel: %d", 
            type.getDisplayName(), usedSlots, type.getSize(), type.getLevel());
    }
}
