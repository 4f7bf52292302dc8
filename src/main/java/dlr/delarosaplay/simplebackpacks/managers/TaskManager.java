/*
 * Runs the plugin's recurring background work on the Bukkit scheduler and keeps a handle to each
 * job by name so it can be cancelled later. Building the manager at once schedules four timers:
 * saving online players' backpacks, deleting stale player data files once a day, recording each
 * minute when every online player was seen, and counting loaded backpacks every ten minutes. The
 * activity times recorded by the tracker and by updatePlayerActivity are what the cleanup checks
 * before it deletes a file.
 */
package dlr.delarosaplay.simplebackpacks.managers;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Maneja las tareas programadas del plugin como auto-guardado,
 * limpieza de datos y otras operaciones de mantenimiento.
 */
public class TaskManager {
    
    private final SimpleBackpacks plugin;
    /**
     * Maps each task name to its scheduler handle, with one handle per name.
     */
    private final Map<String, BukkitTask> activeTasks;
    /**
     * Last time each player was seen, in epoch milliseconds. The map starts empty with each new
     * manager, so until players are seen again the cleanup relies only on file modification times.
     */
    private final Map<UUID, Long> playerActivity;
    
    public TaskManager(SimpleBackpacks plugin) {
        this.plugin = plugin;
        this.activeTasks = new ConcurrentHashMap<>();
        this.playerActivity = new ConcurrentHashMap<>();
        
        // The timers are set up here, so plugin.getConfigUtils() must already work when this
        // constructor runs.
        startTasks();
    }
    
    /**
     * Inicia todas las tareas programadas
     */
    private void startTasks() {
        // Auto-guardado
        startAutoSaveTask();
        
        // Limpieza de datos antiguos
        startCleanupTask();
        
        // Tracking de actividad
        startPlayerActivityTracker();
        
        // Optimización de memoria
        startMemoryOptimizationTask();
    }
    
    /**
     * Tarea de auto-guardado
     */
    private void startAutoSaveTask() {
        // The setting is in seconds and the scheduler counts ticks at 20 per second, so the
        // default of 300 gives a delay and period of 6000 ticks. A value of zero or less means no
        // "auto-save" entry is ever added.
        int interval = plugin.getConfigUtils().getAutoSaveInterval();
        if (interval <= 0) return; // Auto-guardado deshabilitado
        
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // The timer fires on the main thread and only hands the save loop to an
                // asynchronous task.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    int saved = 0;
                    // The try wraps the whole loop, so an exception from one save skips the
                    // remaining players for that round and is logged as a warning.
                    try {
                        // Guardar las mochilas de los jugadores conectados
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            Backpack backpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());
                            if (backpack != null) {
                                plugin.getDataManager().savePlayerBackpack(player.getUniqueId(), backpack);
                                saved++;
                            }
                        }
                        
                        if (plugin.getConfigUtils().getConfig().getBoolean("debug", false)) {
                            plugin.getLogger().info("Auto-guardado completado: " + saved + " mochilas guardadas.");
                        }
                    } catch (Exception e) {
                        plugin.getLogger().warning("Error durante el auto-guardado: " + e.getMessage());
                    }
                });
            }
        }.runTaskTimer(plugin, interval * 20L, interval * 20L);
        
        activeTasks.put("auto-save", task);
    }
    
    /**
     * Tarea de limpieza de datos no utilizados
     */
    private void startCleanupTask() {
        // Read once here and captured by the task, so a changed setting only applies after
        // restartTasks.
        int cleanupDays = plugin.getConfigUtils().getCleanupUnusedDataDays();
        if (cleanupDays <= 0) return; // Limpieza deshabilitada
        
        // 20 × 60 × 60 × 24 = 1,728,000 ticks, and the first run also waits that long, so a
        // cleanup happens only after 24 hours of uptime.
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    try {
                        cleanupOldData(cleanupDays);
                    } catch (Exception e) {
                        plugin.getLogger().warning("Error durante la limpieza de datos: " + e.getMessage());
                    }
                });
            }
        }.runTaskTimer(plugin, 20L * 60 * 60 * 24, 20L * 60 * 60 * 24); // Cada 24 horas
        
        activeTasks.put("cleanup", task);
    }
    
    /**
     * Tracker de actividad de jugadores
     */
    private void startPlayerActivityTracker() {
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // One timestamp is shared by every player in this pass, so a stored time can trail
                // real activity by up to a minute.
                long currentTime = System.currentTimeMillis();
                
                for (Player player : Bukkit.getOnlinePlayers()) {
                    playerActivity.put(player.getUniqueId(), currentTime);
                }
            }
        }.runTaskTimer(plugin, 20L * 60, 20L * 60); // Cada minuto
        
        activeTasks.put("activity-tracker", task);
    }
    
    /**
     * Tarea de optimización de memoria
     */
    private void startMemoryOptimizationTask() {
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // Contar las mochilas cargadas de los jugadores conectados
                Map<UUID, Backpack> activeBackpacks = new HashMap<>();
                
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Backpack backpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());
                    if (backpack != null) {
                        activeBackpacks.put(player.getUniqueId(), backpack);
                    }
                }
                
                plugin.getConfigUtils().getMaxOpenBackpacks();
                
                if (plugin.getConfigUtils().getConfig().getBoolean("debug", false)) {
                    plugin.getLogger().info("Optimización de memoria: " + activeBackpacks.size() + " mochilas activas en memoria.");
                }
            }
        }.runTaskTimer(plugin, 20L * 60 * 10, 20L * 60 * 10); // Cada 10 minutos
        
        activeTasks.put("memory-optimization", task);
    }
    
    /**
     * Limpia datos antiguos de jugadores
     */
    private void cleanupOldData(int daysInactive) {
        File dataFolder = new File(plugin.getDataFolder(), "playerdata");
        if (!dataFolder.exists()) return;
        
        // For 30 days the offset is 2,592,000,000 ms, which is above the int maximum of
        // 2,147,483,647, so the 24L keeps the product in long arithmetic.
        long cutoffTime = System.currentTimeMillis() - (daysInactive * 24L * 60 * 60 * 1000);
        int deleted = 0;
        
        // listFiles returns null if the path is not a readable directory, hence the check below.
        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;
        
        for (File file : files) {
            try {
                // Extraer UUID del nombre del archivo
                String fileName = file.getName().replace(".yml", "");
                // "<uuid>.yml" yields the UUID. Any other name throws IllegalArgumentException,
                // which the catch logs before the loop moves on.
                UUID playerId = UUID.fromString(fileName);
                
                // Verificar última actividad
                Long lastActivity = playerActivity.get(playerId);
                boolean isOnline = Bukkit.getPlayer(playerId) != null;
                
                // Eliminar si está inactivo y no está online
                if (!isOnline && (lastActivity == null || lastActivity < cutoffTime)) {
                    // Verificar también la fecha de modificación del archivo
                    if (file.lastModified() < cutoffTime) {
                        // A file is deleted only when the player is offline, their recorded
                        // activity is missing or older than the cutoff, and the file was last
                        // modified before the cutoff. A failed delete is neither counted nor
                        // logged.
                        if (file.delete()) {
                            deleted++;
                        }
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Error procesando archivo de limpieza " + file.getName() + ": " + e.getMessage());
            }
        }
        
        if (deleted > 0) {
            plugin.getLogger().info("Limpieza completada: " + deleted + " archivos de datos antiguos eliminados.");
        }
    }
    
    /**
     * Programa una tarea manual
     */
    public void scheduleTask(String name, Runnable task, long delay, long period) {
        // Delay and period are in ticks and the task runs on the main thread. Reusing a name
        // replaces the map entry without cancelling the task already stored under it.
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
        activeTasks.put(name, bukkitTask);
    }
    
    /**
     * Programa una tarea asíncrona manual
     */
    public void scheduleAsyncTask(String name, Runnable task, long delay, long period) {
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delay, period);
        activeTasks.put(name, bukkitTask);
    }
    
    /**
     * Cancela una tarea específica
     */
    public void cancelTask(String name) {
        // Removing first makes an unknown name a no-op.
        BukkitTask task = activeTasks.remove(name);
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }
    
    /**
     * Cancela todas las tareas
     */
    public void cancelAllTasks() {
        for (BukkitTask task : activeTasks.values()) {
            if (!task.isCancelled()) {
                task.cancel();
            }
        }
        activeTasks.clear();
    }
    
    /**
     * Reinicia todas las tareas
     */
    public void restartTasks() {
        cancelAllTasks();
        // Only the four built-in timers come back, with their settings read again. Tasks added
        // through scheduleTask or scheduleAsyncTask stay cancelled.
        startTasks();
    }
    
    /**
     * Obtiene estadísticas de las tareas
     */
    public Map<String, Object> getTaskStats() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("active_tasks", activeTasks.size());
        stats.put("tracked_players", playerActivity.size());
        // keySet() is a live view of the map, so this entry follows later schedule and cancel
        // calls.
        stats.put("task_names", activeTasks.keySet());
        return stats;
    }
    
    /**
     * Registra actividad de un jugador
     */
    public void updatePlayerActivity(UUID playerId) {
        playerActivity.put(playerId, System.currentTimeMillis());
    }
    
    /**
     * Obtiene la última actividad de un jugador
     */
    public Long getLastActivity(UUID playerId) {
        return playerActivity.get(playerId);
    }
}
