package dlr.delarosaplay.simplebackpacks;

import dlr.delarosaplay.simplebackpacks.commands.BackpackCommand;
import dlr.delarosaplay.simplebackpacks.listeners.InventoryListener;
import dlr.delarosaplay.simplebackpacks.listeners.ItemProtectionListener;
import dlr.delarosaplay.simplebackpacks.listeners.PlayerDeathListener;
import dlr.delarosaplay.simplebackpacks.listeners.PlayerInteractListener;
import dlr.delarosaplay.simplebackpacks.listeners.PlayerListener;
import dlr.delarosaplay.simplebackpacks.managers.BackpackManager;
import dlr.delarosaplay.simplebackpacks.managers.DataManager;
import dlr.delarosaplay.simplebackpacks.managers.TaskManager;
import dlr.delarosaplay.simplebackpacks.utils.ConfigUtils;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin principal SimpleBackpacks
 */
public final class SimpleBackpacks extends JavaPlugin {

    private static SimpleBackpacks instance;
    private BackpackManager backpackManager;
    private DataManager dataManager;
    private TaskManager taskManager;
    private ConfigUtils configUtils;

    @Override
    public void onEnable() {
        // The static instance is set before any manager is built, so code that calls getInstance()
        // while being constructed below already sees this plugin.
        instance = this;
        
        // Mensaje de inicio
        getLogger().info("=== SimpleBackpacks Iniciando ===");
        
        // Guardar configuración por defecto
        saveDefaultConfig();
        
        // Inicializar utilidades
        configUtils = new ConfigUtils(this);
        getLogger().info("✅ Configuración cargada");
        
        // Inicializar managers
        // Managers are built in this order and before the listeners and the command, so no event
        // or command can reach a manager that is still null.
        backpackManager = new BackpackManager(this);
        getLogger().info("✅ BackpackManager inicializado");
        
        dataManager = new DataManager(this);
        getLogger().info("✅ DataManager inicializado");
        
        taskManager = new TaskManager(this);
        getLogger().info("✅ TaskManager inicializado");
        
        // Registrar listeners
        registerListeners();
        getLogger().info("✅ Listeners registrados");
        
        // Registrar comandos
        registerCommands();
        getLogger().info("✅ Comandos registrados");
        
        getLogger().info("=== SimpleBackpacks Habilitado Correctamente ===");
    }

    /**
     * Each manager is checked for null because onEnable may have failed partway, leaving later
     * fields unset.
     */
    @Override
    public void onDisable() {
        getLogger().info("=== SimpleBackpacks Desactivando ===");
        
        // Cancelar tareas programadas
        if (taskManager != null) {
            // Tasks are cancelled before saving so that no scheduled task touches backpacks while
            // they are being written.
            taskManager.cancelAllTasks();
            getLogger().info("✅ Tareas canceladas");
        }
        
        // Guardar todas las mochilas
        if (backpackManager != null) {
            getLogger().info("💾 Guardando todas las mochilas...");
            backpackManager.saveAllBackpacks();
            getLogger().info("✅ Mochilas guardadas");
        }
        
        // Guardar datos adicionales
        if (dataManager != null) {
            dataManager.saveAllData();
            getLogger().info("✅ Datos adicionales guardados");
        }
        
        getLogger().info("=== SimpleBackpacks Desactivado Correctamente ===");
    }

    /**
     * Registra todos los listeners del plugin
     */
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
        getServer().getPluginManager().registerEvents(new ItemProtectionListener(this), this);
    }

    /**
     * Registra todos los comandos del plugin
     */
    private void registerCommands() {
        // getCommand returns null when "backpack" is not declared in plugin.yml, and this call
        // would then throw and stop startup.
        getCommand("backpack").setExecutor(new BackpackCommand(this));
    }

    /**
     * Obtiene la instancia del plugin
     * @return Instancia del plugin
     */
    public static SimpleBackpacks getInstance() {
        return instance;
    }

    /**
     * Obtiene el administrador de mochilas
     * @return BackpackManager
     */
    public BackpackManager getBackpackManager() {
        return backpackManager;
    }

    /**
     * Obtiene el administrador de datos
     * @return DataManager
     */
    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Obtiene el administrador de tareas
     * @return TaskManager
     */
    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Obtiene las utilidades de configuración
     * @return ConfigUtils
     */
    public ConfigUtils getConfigUtils() {
        return configUtils;
    }
}
