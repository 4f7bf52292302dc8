// Stand-in for the Bukkit API (no registry reached here serves it): a world of blocks, AIR until set;
// the server keeps the items dropped in it.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Map<String, Block> blocks = new HashMap<>();

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block());
    }

    public Item dropItem(Location location, ItemStack item) {
        return new Item(location, item);
    }
}
