package dlr.delarosaplay.simplebackpacks.utils;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Maneja la configuración del plugin, proporcionando
 * métodos de acceso a valores comunes y configuraciones por defecto.
 */
public class ConfigUtils {
    
    private final SimpleBackpacks plugin;
    private FileConfiguration config;
    
    public ConfigUtils(SimpleBackpacks plugin) {
        this.plugin = plugin;
        // The FileConfiguration reference is cached here; after reloadConfig it must be fetched
        // again, as reloadConfig does, or the getters would read stale values.
        this.config = plugin.getConfig();
        
        // Configurar valores por defecto si no existen
        setupDefaultConfig();
    }
    
    /**
     * Configura valores por defecto en el config.yml si no existen
     */
    private void setupDefaultConfig() {
        // Configuraciones generales
        config.addDefault("backpacks.allow-evolution", true);
        config.addDefault("backpacks.max-backpacks-per-player", 1);
        config.addDefault("backpacks.prevent-nesting", true);
        
        // Configuraciones de tipos de mochila
        config.addDefault("backpack-types.basic.enabled", true);
        config.addDefault("backpack-types.basic.size", 27);
        config.addDefault("backpack-types.basic.custom-model-data", 101);
        
        config.addDefault("backpack-types.iron.enabled", true);
        config.addDefault("backpack-types.iron.size", 36);
        config.addDefault("backpack-types.iron.custom-model-data", 102);
        
        config.addDefault("backpack-types.gold.enabled", true);
        config.addDefault("backpack-types.gold.size", 45);
        config.addDefault("backpack-types.gold.custom-model-data", 103);
        
        config.addDefault("backpack-types.diamond.enabled", true);
        config.addDefault("backpack-types.diamond.size", 54);
        config.addDefault("backpack-types.diamond.custom-model-data", 104);
        
        config.addDefault("backpack-types.netherite.enabled", true);
        // Netherite uses the same 54 slots as diamond, the largest size in these defaults.
        config.addDefault("backpack-types.netherite.size", 54);
        config.addDefault("backpack-types.netherite.custom-model-data", 105);
        
        // Mensajes
        config.addDefault("messages.no-permission", "§cNo tienes permisos para hacer esto.");
        config.addDefault("messages.backpack-created", "§a¡Mochila creada exitosamente!");
        config.addDefault("messages.backpack-opened", "§aAbriendo tu mochila...");
        config.addDefault("messages.no-backpack", "§cNo tienes una mochila. Usa /backpack create para crear una.");
        config.addDefault("messages.backpack-evolved", "§a¡Tu mochila ha evolucionado!");
        config.addDefault("messages.max-level-reached", "§cTu mochila ya está al máximo nivel.");
        config.addDefault("messages.cannot-nest-backpacks", "§c¡No puedes poner mochilas dentro de mochilas!");
        config.addDefault("messages.evolution-completed", "§a¡Evolución completada! Tu mochila ahora es {type}!");
        config.addDefault("messages.invalid-backpack-item", "§cEste item de mochila no es válido.");
        config.addDefault("messages.backpack-dropped", "§e¡Tu mochila ha caído! Busca el item para recuperar tu inventario.");
        
        // Configuraciones de rendimiento
        config.addDefault("performance.auto-save-interval", 300); // segundos
        config.addDefault("performance.max-open-backpacks", 50);
        // Number of days without activity before a player data file can be deleted; zero or less
        // turns cleanup off.
        config.addDefault("performance.cleanup-unused-data-days", 30);
        
        // Configuraciones de evolución
        config.addDefault("evolution.require-items", false);
        config.addDefault("evolution.consume-items", true);
        // Format is MATERIAL:amount; the key name is built from the lower-cased from and to type
        // names in getEvolutionMaterials.
        config.addDefault("evolution.basic-to-iron.materials", "IRON_INGOT:8");
        config.addDefault("evolution.iron-to-gold.materials", "GOLD_INGOT:8");
        config.addDefault("evolution.gold-to-diamond.materials", "DIAMOND:4");
        config.addDefault("evolution.diamond-to-netherite.materials", "NETHERITE_INGOT:2");
        
        // Configuraciones de depuración
        config.addDefault("debug", false);
        
        // Guardar configuración por defecto
        config.options().copyDefaults(true);
        plugin.saveConfig();
    }
    
    /**
     * Recarga la configuración
     */
    public void reloadConfig() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }
    
    /**
     * Verifica si la evolución está permitida
     */
    public boolean isEvolutionAllowed() {
        return config.getBoolean("backpacks.allow-evolution", true);
    }
    
    /**
     * Obtiene el número máximo de mochilas por jugador
     */
    public int getMaxBackpacksPerPlayer() {
        return config.getInt("backpacks.max-backpacks-per-player", 1);
    }
    
    /**
     * Verifica si está habilitada la prevención de anidación
     */
    public boolean isNestingPrevented() {
        return config.getBoolean("backpacks.prevent-nesting", true);
    }
    
    /**
     * Verifica si un tipo de mochila está habilitado
     */
    public boolean isBackpackTypeEnabled(String type) {
        // The type name is lower-cased, so an enum constant such as GOLD matches the key
        // backpack-types.gold; unknown types fall back to enabled.
        return config.getBoolean("backpack-types." + type.toLowerCase() + ".enabled", true);
    }
    
    /**
     * Obtiene el tamaño de un tipo de mochila
     */
    public int getBackpackTypeSize(String type) {
        return config.getInt("backpack-types." + type.toLowerCase() + ".size", 27);
    }
    
    /**
     * Obtiene el custom model data de un tipo de mochila
     */
    public int getBackpackTypeCustomModelData(String type) {
        // The fallback of 100 only applies to a type with no configured entry; the defaults above
        // use 101 to 105.
        return config.getInt("backpack-types." + type.toLowerCase() + ".custom-model-data", 100);
    }
    
    /**
     * Obtiene un mensaje de la configuración
     */
    public String getMessage(String key) {
        // A missing key returns a visible red placeholder naming the key rather than null, so
        // callers can send the result straight to a player.
        return config.getString("messages." + key, "§cMensaje no configurado: " + key);
    }
    
    /**
     * Obtiene un mensaje de la configuración con reemplazo de placeholders
     */
    public String getMessage(String key, String placeholder, String value) {
        String message = getMessage(key);
        // Only the one named placeholder is replaced, and every occurrence of it; other braces are
        // left as written.
        return message.replace("{" + placeholder + "}", value);
    }
    
    /**
     * Obtiene el intervalo de auto-guardado en segundos
     */
    public int getAutoSaveInterval() {
        return config.getInt("performance.auto-save-interval", 300);
    }
    
    /**
     * Obtiene el máximo número de mochilas abiertas simultáneamente
     */
    public int getMaxOpenBackpacks() {
        return config.getInt("performance.max-open-backpacks", 50);
    }
    
    /**
     * Obtiene el número de días para limpiar datos no utilizados
     */
    public int getCleanupUnusedDataDays() {
        return config.getInt("performance.cleanup-unused-data-days", 30);
    }
    
    /**
     * Verifica si la evolución requiere items
     */
    public boolean isEvolutionRequireItems() {
        return config.getBoolean("evolution.require-items", false);
    }
    
    /**
     * Verifica si los items de evolución se consumen
     */
    public boolean isEvolutionConsumeItems() {
        return config.getBoolean("evolution.consume-items", true);
    }
    
    /**
     * Obtiene los materiales necesarios para una evolución
     */
    public String getEvolutionMaterials(String fromType, String toType) {
        String key = "evolution." + fromType.toLowerCase() + "-to-" + toType.toLowerCase() + ".materials";
        // An empty string means no materials are configured for that pair of types.
        return config.getString(key, "");
    }
    
    /**
     * Obtiene la configuración completa
     */
    public FileConfiguration getConfig() {
        return config;
    }
    
    /**
     * Verifica si está en modo de depuración
     */
    public boolean isDebugEnabled() {
        return config.getBoolean("debug", false);
    }
}
