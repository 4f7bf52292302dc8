// Stand-in for the Bukkit API (no registry reached here serves it): the materials the plug-in, its
// config and the stand-in server name, with their stack sizes.
package org.bukkit;

public enum Material {
    AIR, LAVA, LEATHER, IRON_INGOT, GOLD_INGOT, DIAMOND, NETHERITE_INGOT, BUNDLE(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
