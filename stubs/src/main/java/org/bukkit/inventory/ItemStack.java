// Stand-in for the Bukkit API (no registry reached here serves it): a stack of one material with
// its meta; serialize and deserialize keep type, amount, name, lore, model data and persistent data.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * Gives true for any meta that was set, even an empty one. Bukkit gives false when the meta
     * holds nothing.
     */
    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /**
     * Here a stack with an empty meta is not similar to one with no meta, while Bukkit treats an
     * empty meta as none.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && isSimilar(stack) && amount == stack.amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * Writes the meta as a plain map and adds no data version. Bukkit stores the meta object
     * itself along with a version key.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        if (amount != 1) {
            out.put("amount", amount);
        }
        if (meta != null) {
            out.put("meta", meta.serialize());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.valueOf((String) args.get("type")), args.get("amount") instanceof Number n ? n.intValue() : 1);
        Map<?, ?> values = asMap(args.get("meta"));
        if (values != null) {
            ItemMeta meta = new ItemMeta();
            meta.setDisplayName((String) values.get("display-name"));
            meta.setLore((List<String>) values.get("lore"));
            meta.setCustomModelData((Integer) values.get("custom-model-data"));
            Map<?, ?> data = asMap(values.get("PublicBukkitValues"));
            if (data != null) {
                data.forEach((key, value) -> meta.getPersistentDataContainer()
                        .set(NamespacedKey.fromString((String) key), PersistentDataType.STRING, (String) value));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Nested maps come back from a loaded file as configuration sections. */
    private static Map<?, ?> asMap(Object value) {
        return value instanceof ConfigurationSection section ? section.getValues(false) : (Map<?, ?>) value;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta != null && meta.getDisplayName() != null ? " " + meta.getDisplayName() : "");
    }
}
