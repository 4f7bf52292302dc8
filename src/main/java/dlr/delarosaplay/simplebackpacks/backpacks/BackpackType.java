package dlr.delarosaplay.simplebackpacks.backpacks;

import org.bukkit.Material;

/**
 * Enum que define los diferentes tipos de mochilas disponibles
 */
public enum BackpackType {
    /**
     * Declaration order is the evolution order used by getNextEvolution, and levels must be unique
     * for getByLevel to return the right type.
     */
    BASIC("§7Mochila Básica", Material.LEATHER, 27, 1),
    IRON("§fMochila de Hierro", Material.IRON_INGOT, 36, 2),
    GOLD("§6Mochila de Oro", Material.GOLD_INGOT, 45, 3),
    DIAMOND("§bMochila de Diamante", Material.DIAMOND, 54, 4),
    /**
     * NETHERITE keeps 54 slots, the six-row maximum of a chest inventory, so evolving to it adds
     * no space.
     */
    NETHERITE("§4Mochila de Netherita", Material.NETHERITE_INGOT, 54, 5);

    private final String displayName;
    private final Material material;
    private final int size;
    private final int level;

    BackpackType(String displayName, Material material, int size, int level) {
        this.displayName = displayName;
        this.material = material;
        this.size = size;
        this.level = level;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Material getMaterial() {
        return material;
    }

    public int getSize() {
        return size;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Obtiene el número de filas del inventario
     * @return Número de filas (1-6)
     */
    public int getRows() {
        // Rows round up, e.g. 27 gives 3 and 54 gives 6; all sizes here are multiples of 9.
        return (int) Math.ceil(size / 9.0);
    }

    /**
     * Obtiene el tipo de mochila por su nivel
     * @param level Nivel de la mochila (1-5)
     * @return Tipo de mochila o BASIC si el nivel es inválido
     */
    public static BackpackType getByLevel(int level) {
        for (BackpackType type : values()) {
            if (type.getLevel() == level) {
                return type;
            }
        }
        // An unknown level falls back to BASIC instead of null, so a bad stored level silently
        // becomes the smallest backpack.
        return BASIC;
    }

    /**
     * Obtiene el tipo de mochila por su nombre del enum
     * @param name Nombre del enum (insensible a mayúsculas)
     * @return Tipo de mochila o BASIC si no existe
     */
    public static BackpackType getByName(String name) {
        try {
            // The name is upper-cased before lookup, so "iron" matches IRON. A null name throws
            // NullPointerException, which is not caught here.
            return BackpackType.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return BASIC;
        }
    }

    /**
     * Verifica si esta mochila puede evolucionar a la siguiente
     * @return true si puede evolucionar, false si ya es la máxima
     */
    public boolean canEvolve() {
        return this != NETHERITE;
    }

    /**
     * Obtiene el siguiente tipo de mochila en la evolución
     * @return Siguiente tipo o el mismo si ya es la máxima
     */
    public BackpackType getNextEvolution() {
        // NETHERITE is the only type that cannot evolve, and it returns itself so callers can
        // compare with this to detect the maximum.
        if (!canEvolve()) {
            return this;
        }
        
        BackpackType[] values = values();
        // The loop stops one early so values[i + 1] never goes past the end.
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] == this) {
                return values[i + 1];
            }
        }
        
        return this;
    }

    /**
     * Obtiene la descripción del tipo de mochila
     * @return Array con las líneas de descripción
     */
    public String[] getDescription() {
        String[] baseDescription = {
            "§7Nivel: §f" + level,
            "§7Espacios: §f" + size,
            "§7Material: §f" + material.name(),
            ""
        };

        if (this == NETHERITE) {
            return new String[]{
                "§7Nivel: §f" + level + " §4(MÁXIMO)",
                "§7Espacios: §f" + size,
                "§7Material: §f" + material.name(),
                "",
                "§6✦ Resistente al fuego",
                "§6✦ Resistente a la lava",
                "§6✦ Resistente a explosiones",
                "",
                "§7Clic derecho para abrir",
                "§c✗ Máximo nivel alcanzado"
            };
        }

        return new String[]{
            baseDescription[0],
            baseDescription[1], 
            baseDescription[2],
            baseDescription[3],
            "§7Clic derecho para abrir",
            canEvolve() ? "§a✓ Puede evolucionar" : "§c✗ Máximo nivel"
        };
    }
}
