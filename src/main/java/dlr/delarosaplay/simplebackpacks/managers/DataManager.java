/*
 * Persists each player's backpack as one YAML file named after the player's UUID inside a
 * "playerdata" folder, and reads those files back into Backpack objects. Construction creates the
 * folder and then immediately loads every stored file, handing each result to the backpack
 * manager's loadPlayerBackpack, so the plugin must be able to return that manager before this
 * class is built. Saving writes the type, timestamps and each occupied slot as a serialized item
 * map. Loading reverses that, keeps whatever slots it can, and copies a file that fails to parse
 * to a "_corrupted_" backup that later loads and statistics treat separately.
 */
package dlr.delarosaplay.simplebackpacks.managers;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;
import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Gestor de datos - maneja el guardado y carga de datos de jugadores
 */
public class DataManager {

    private final SimpleBackpacks plugin;
    /**
     * Every file path in this class is derived from this folder plus "<uuid>.yml", so saving,
     * loading, deleting and the existence check all address the same file for a given player.
     */
    private final File dataFolder;

    /**
     * The folder must exist before loadAllPlayerData lists it, which is why createDirectories runs
     * first; with no files present the load only logs and returns.
     */
    public DataManager(SimpleBackpacks plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");

        // Crear directorios necesarios
        createDirectories();

        // Cargar datos de jugadores existentes
        loadAllPlayerData();
    }

    /**
     * Crea los directorios necesarios
     */
    private void createDirectories() {
        // mkdirs returning false is not treated as an error here; a later save would then fail
        // inside config.save and be logged there.
        if (!dataFolder.exists()) {
            boolean created = dataFolder.mkdirs();
            if (created) {
                plugin.getLogger().info("Directorio de datos creado: " + dataFolder.getPath());
            }
        }
    }

    /**
     * Guarda la mochila de un jugador en su archivo de datos
     */
    public void savePlayerBackpack(UUID playerId, Backpack backpack) {
        // Any save rebuilds the whole file from a fresh YamlConfiguration, so slots emptied since
        // the last save disappear from disk instead of lingering. This method is also reached from
        // BackpackManager's asynchronous save after an evolution, not only from the main thread.
        File playerFile = new File(dataFolder, playerId.toString() + ".yml");
        boolean debug = plugin.getConfig().getBoolean("debug", false);

        if (debug) {
            plugin.getLogger().info("=== GUARDANDO DATOS PARA " + playerId + " ===");
            plugin.getLogger().info("Archivo destino: " + playerFile.getAbsolutePath());
            plugin.getLogger().info("Mochila tipo: " + backpack.getType().name());
        }

        // All failures, including I/O errors from config.save, are logged and swallowed here, so
        // callers wrapping this call in try/catch do not see them.
        try {
            YamlConfiguration config = new YamlConfiguration();

            // Información básica
            config.set("ownerId", playerId.toString());
            // The enum constant name is stored, and loadPlayerBackpack turns it back with
            // BackpackType.valueOf, so renaming a constant makes older files fall back to BASIC.
            config.set("type", backpack.getType().name());
            config.set("creationTime", backpack.getCreationTime());
            config.set("lastUsed", backpack.getLastUsed());

            // Verificar contenido ANTES de serializar
            ItemStack[] contents = backpack.getContents();
            int itemCount = 0;

            // Null slots are skipped entirely; a backpack holding items only in slots 0 and 5
            // produces just the keys contents.0 and contents.5, and an all-empty backpack writes
            // no contents section at all.
            if (contents != null) {
                if (debug) {
                    plugin.getLogger().info("Contenido de mochila - Tamaño array: " + contents.length);
                }

                for (int i = 0; i < contents.length; i++) {
                    if (contents[i] != null) {
                        itemCount++;

                        if (debug) {
                            plugin.getLogger().info("SLOT " + i + ": " + contents[i].getType().name() + " x" + contents[i].getAmount());
                        }

                        // SERIALIZAR el item guardándolo como Map
                        try {
                            // The slot index becomes the YAML key, which the loader parses back
                            // with Integer.parseInt to place the item in the same position.
                            Map<String, Object> serializedItem = contents[i].serialize();
                            config.set("contents." + i, serializedItem);

                            if (debug) {
                                plugin.getLogger().info("✅ Item slot " + i + " serializado correctamente");
                            }

                        } catch (Exception e) {
                            // A failure here drops only this slot; the remaining slots and the
                            // metadata are still written.
                            plugin.getLogger().severe("❌ Error serializando item en slot " + i + ": " + e.getMessage());
                        }
                    }
                }
            } else {
                if (debug) {
                    plugin.getLogger().warning("⚠️ Contenido de mochila es NULL!");
                }
            }

            if (debug) {
                plugin.getLogger().info("Total items a guardar: " + itemCount);
            }

            // GUARDAR EL ARCHIVO
            config.save(playerFile);

            // Verificar que se guardó correctamente
            if (playerFile.exists()) {
                // Size is read only for logging; at debug level it goes to info, otherwise to the
                // fine level, which default logger settings usually hide.
                long fileSize = playerFile.length();

                if (debug) {
                    plugin.getLogger().info("✅ ARCHIVO GUARDADO EXITOSAMENTE");
                    plugin.getLogger().info("Tamaño archivo: " + fileSize + " bytes");
                    plugin.getLogger().info("Ruta: " + playerFile.getAbsolutePath());
                } else {
                    plugin.getLogger().fine("Datos guardados para " + playerId + " (" + itemCount + " items, " + fileSize + " bytes)");
                }
            } else {
                plugin.getLogger().severe("❌ ARCHIVO NO SE CREÓ!");
            }

        } catch (Exception e) {
            plugin.getLogger().severe("❌ ERROR CRÍTICO guardando datos del jugador " + playerId + ": " + e.getMessage());
            e.printStackTrace();
        }

        if (debug) {
            plugin.getLogger().info("=== FIN GUARDADO PARA " + playerId + " ===");
        }
    }

    /**
     * Carga la mochila de un jugador
     */
    public Backpack loadPlayerBackpack(UUID playerId) {
        // Returns null when the file is missing, lacks a "type" key, or fails while loading;
        // callers count any null as a failure.
        File playerFile = new File(dataFolder, playerId.toString() + ".yml");
        boolean debug = plugin.getConfig().getBoolean("debug", false);

        if (debug) {
            plugin.getLogger().info("=== CARGANDO DATOS PARA " + playerId + " ===");
            plugin.getLogger().info("Buscando archivo: " + playerFile.getAbsolutePath());
        }

        if (!playerFile.exists()) {
            if (debug) {
                plugin.getLogger().info("❌ Archivo no existe para " + playerId);
            }
            return null;
        }

        if (debug) {
            plugin.getLogger().info("✅ Archivo encontrado, tamaño: " + playerFile.length() + " bytes");
        }

        try {
            // load throws on a file that cannot be parsed, so it is copied aside below.
            YamlConfiguration config = new YamlConfiguration();
            config.load(playerFile);

            // MOSTRAR TODO EL CONTENIDO DEL YAML
            if (debug) {
                plugin.getLogger().info("📄 CONTENIDO COMPLETO DEL YAML:");
                for (String key : config.getKeys(true)) {
                    Object value = config.get(key);
                    plugin.getLogger().info("  " + key + " = " + value +
                            " (tipo: " + (value != null ? value.getClass().getSimpleName() : "null") + ")");
                }
            }

            // Verificar datos básicos
            if (!config.contains("type")) {
                // A file without a type is rejected without a backup copy, unlike files that throw
                // while loading.
                plugin.getLogger().warning("❌ Archivo corrupto para " + playerId + " - falta tipo");
                return null;
            }

            String typeString = config.getString("type");
            if (debug) {
                plugin.getLogger().info("Tipo de mochila: " + typeString);
            }

            BackpackType type;
            try {
                // An unknown type name does not reject the file: the backpack is rebuilt as BASIC
                // and its slots are limited to that type's size.
                type = BackpackType.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("❌ Tipo inválido '" + typeString + "' para " + playerId);
                type = BackpackType.BASIC;
            }

            // Missing timestamps default to the load time, and a missing lastUsed then copies
            // creationTime, so both are equal for such a file.
            long creationTime = config.getLong("creationTime", System.currentTimeMillis());
            long lastUsed = config.getLong("lastUsed", creationTime);

            if (debug) {
                plugin.getLogger().info("CreationTime: " + creationTime + ", LastUsed: " + lastUsed);
            }

            // Cargar contenido
            ItemStack[] contents = new ItemStack[type.getSize()];
            int loadedItems = 0;

            if (debug) {
                plugin.getLogger().info("Iniciando carga de contenido, tamaño array: " + contents.length);
            }

            // The contents array has exactly type.getSize() slots regardless of how many keys were
            // saved, so items beyond that size cannot be restored.
            if (config.contains("contents")) {
                if (debug) {
                    plugin.getLogger().info("Sección 'contents' encontrada");
                }

                // Serialized maps written by the save come back from YAML as nested sections,
                // which is why the section is fetched and flattened rather than read as a Map.
                ConfigurationSection contentsSection = config.getConfigurationSection("contents");
                if (contentsSection == null) {
                    plugin.getLogger().warning("❌ ERROR: Sección contents es NULL");
                } else {
                    Set<String> keys = contentsSection.getKeys(false);
                    if (debug) {
                        plugin.getLogger().info("Keys encontradas en contents: " + keys.size());
                    }

                    for (String slotKey : keys) {
                        try {
                            // A non-numeric key throws NumberFormatException and is skipped
                            // quietly unless debug is on.
                            int slot = Integer.parseInt(slotKey);

                            if (debug) {
                                plugin.getLogger().info("Procesando slot: " + slot);
                            }

                            // Out-of-range keys are ignored; for a backpack of size 27, a saved
                            // key "30" is dropped and the other slots still load.
                            if (slot >= 0 && slot < contents.length) {
                                // Obtener el Map serializado del item
                                ConfigurationSection itemSection = config.getConfigurationSection("contents." + slotKey);
                                if (itemSection != null) {
                                    // getValues(false) returns only this level, so nested entries
                                    // such as item meta stay as sections and are passed to
                                    // ItemStack.deserialize in that form.
                                    Map<String, Object> serializedItem = itemSection.getValues(false);

                                    if (debug) {
                                        plugin.getLogger().info("✅ Map obtenido para slot " + slot + " con " + serializedItem.size() + " entradas");
                                        plugin.getLogger().info("Keys del Map: " + serializedItem.keySet());
                                    }

                                    // DESERIALIZAR el item desde el Map
                                    try {
                                        ItemStack item = ItemStack.deserialize(serializedItem);
                                        contents[slot] = item;
                                        loadedItems++;

                                        if (debug) {
                                            plugin.getLogger().info("✅ SLOT " + slot + " cargado: " + item.getType().name() + " x" + item.getAmount());
                                        }

                                    } catch (Exception e) {
                                        plugin.getLogger().severe("❌ Error deserializando item en slot " + slot + ": " + e.getMessage());
                                        if (debug) {
                                            plugin.getLogger().severe("Datos del item: " + serializedItem);
                                            e.printStackTrace();
                                        }
                                        // A slot whose item cannot be rebuilt is left empty while
                                        // the rest of the backpack still loads.
                                        contents[slot] = null;
                                    }
                                } else {
                                    if (debug) {
                                        plugin.getLogger().warning("⚠️ No se pudo obtener ConfigurationSection para slot " + slot);
                                    }
                                }
                            } else {
                                if (debug) {
                                    plugin.getLogger().warning("⚠️ Slot fuera de rango: " + slot + " (máximo: " + (contents.length-1) + ")");
                                }
                            }
                        } catch (NumberFormatException e) {
                            if (debug) {
                                plugin.getLogger().warning("⚠️ Slot inválido '" + slotKey + "' para " + playerId);
                            }
                        } catch (Exception e) {
                            plugin.getLogger().severe("❌ Error general procesando slot " + slotKey + ": " + e.getMessage());
                            if (debug) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                if (debug) {
                    plugin.getLogger().info("⚠️ No hay sección 'contents' - mochila vacía");
                }
            }

            if (debug) {
                plugin.getLogger().info("Total items cargados: " + loadedItems);
            }

            // Crear la mochila
            Backpack backpack = new Backpack(playerId, type, contents, creationTime, lastUsed);

            if (debug) {
                plugin.getLogger().info("✅ MOCHILA CREADA EXITOSAMENTE");
                // The item count is derived from the backpack's empty slots; with size 27 and 24
                // empty slots it reports 3.
                plugin.getLogger().info("Tipo: " + type.name() + ", Items: " + (type.getSize() - backpack.getEmptySlots()));
                plugin.getLogger().info("=== FIN CARGA PARA " + playerId + " ===");
            } else {
                plugin.getLogger().fine("Mochila cargada para " + playerId + " - Tipo: " + type.name() + ", Items: " + (type.getSize() - backpack.getEmptySlots()));
            }

            return backpack;

        } catch (Exception e) {
            plugin.getLogger().severe("❌ ERROR CRÍTICO cargando datos del jugador " + playerId + ": " + e.getMessage());
            e.printStackTrace();

            // Crear respaldo del archivo corrupto
            try {
                // The current time in milliseconds makes each backup name distinct, so repeated
                // failures for the same player produce separate copies rather than overwriting
                // one.
                File backupFile = new File(dataFolder, playerId.toString() + "_corrupted_" + System.currentTimeMillis() + ".yml");
                Files.copy(playerFile.toPath(), backupFile.toPath());
                plugin.getLogger().info("Archivo corrupto respaldado como: " + backupFile.getName());
            } catch (Exception backupError) {
                plugin.getLogger().warning("No se pudo crear respaldo: " + backupError.getMessage());
            }

            if (debug) {
                plugin.getLogger().info("=== FIN CARGA (CON ERROR) PARA " + playerId + " ===");
            }

            // The original file stays in place, so the next load attempt reads it again and
            // creates another backup if it still fails.
            return null;
        }
    }

    /**
     * Carga todos los datos de jugadores al inicio
     */
    private void loadAllPlayerData() {
        if (!dataFolder.exists()) {
            plugin.getLogger().info("No existe directorio de datos - será creado cuando sea necesario");
            return;
        }

        // Backups share the ".yml" suffix, so the "_corrupted_" check is what keeps them from
        // being loaded as player files.
        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml") && !name.contains("_corrupted_"));
        if (files == null || files.length == 0) {
            plugin.getLogger().info("No se encontraron datos de mochilas para cargar");
            return;
        }

        plugin.getLogger().info("Cargando " + files.length + " archivos de mochilas...");

        int loaded = 0;
        int errors = 0;

        for (File file : files) {
            try {
                // Extraer UUID del nombre del archivo
                String fileName = file.getName().replace(".yml", "");
                // replace removes every ".yml" occurrence in the name; any name that is not then a
                // valid UUID throws IllegalArgumentException and is counted as an error below.
                UUID playerId = UUID.fromString(fileName);

                Backpack backpack = loadPlayerBackpack(playerId);
                if (backpack != null) {
                    // If the manager is not yet available this call fails, the generic catch below
                    // handles it, and the file counts as an error.
                    plugin.getBackpackManager().loadPlayerBackpack(playerId, backpack);
                    loaded++;
                } else {
                    // A null result covers a missing type and a failed parse alike, so both count
                    // as errors here.
                    errors++;
                }

            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Archivo con nombre inválido (no es UUID): " + file.getName());
                errors++;
            } catch (Exception e) {
                plugin.getLogger().warning("Error procesando archivo " + file.getName() + ": " + e.getMessage());
                errors++;
            }
        }

        plugin.getLogger().info("✅ Carga de datos completada - Éxito: " + loaded + ", Errores: " + errors);

        if (errors > 0) {
            plugin.getLogger().warning("⚠️ Hubo " + errors + " errores durante la carga. Revisa los logs anteriores.");
        }
    }

    /**
     * Guarda todos los datos
     */
    public void saveAllData() {
        plugin.getLogger().info("💾 Guardando todos los datos de mochilas...");

        // Saving is delegated to the manager, which first copies any open backpack window into its
        // Backpack and then calls savePlayerBackpack per entry.
        if (plugin.getBackpackManager() != null) {
            plugin.getBackpackManager().saveAllBackpacks();
        }

        plugin.getLogger().info("✅ Guardado de datos completado");
    }

    /**
     * Elimina los datos de un jugador
     */
    public void deletePlayerData(UUID playerId) {
        // Only the file is removed; a Backpack already held by the manager stays in memory, and
        // the next save for that player writes the file again.
        File playerFile = new File(dataFolder, playerId.toString() + ".yml");
        if (playerFile.exists()) {
            if (playerFile.delete()) {
                plugin.getLogger().info("Datos eliminados para " + playerId);
            } else {
                plugin.getLogger().warning("No se pudieron eliminar los datos de " + playerId);
            }
        }
    }

    /**
     * Verifica si existe un archivo de datos para el jugador
     */
    public boolean hasPlayerData(UUID playerId) {
        // Checks the disk only; it can differ from what the manager holds in memory.
        File playerFile = new File(dataFolder, playerId.toString() + ".yml");
        return playerFile.exists();
    }

    /**
     * Obtiene estadísticas de los datos guardados
     */
    public Map<String, Integer> getDataStats() {
        Map<String, Integer> stats = new HashMap<>();

        if (!dataFolder.exists()) {
            stats.put("total_files", 0);
            stats.put("valid_files", 0);
            stats.put("corrupted_files", 0);
            return stats;
        }

        // The three listings overlap: the total counts every file of any name, valid counts ".yml"
        // files without "_corrupted_", and corrupted counts any name containing "_corrupted_".
        File[] allFiles = dataFolder.listFiles();
        File[] validFiles = dataFolder.listFiles((dir, name) -> name.endsWith(".yml") && !name.contains("_corrupted_"));
        File[] corruptedFiles = dataFolder.listFiles((dir, name) -> name.contains("_corrupted_"));

        // With three player files and one backup in the folder this yields total 4, valid 3 and
        // corrupted 1; a null listing counts as zero.
        stats.put("total_files", allFiles != null ? allFiles.length : 0);
        stats.put("valid_files", validFiles != null ? validFiles.length : 0);
        stats.put("corrupted_files", corruptedFiles != null ? corruptedFiles.length : 0);

        return stats;
    }
}
