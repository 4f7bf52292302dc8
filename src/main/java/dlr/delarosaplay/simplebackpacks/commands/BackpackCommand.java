/*
 * Handles the /backpack command and its tab completion. onCommand lower-cases the first argument
 * and sends it to one handler per subcommand. Each handler checks whether the sender is a player
 * and whether it holds "simplebackpacks.admin". It then calls the plugin's backpack manager, data
 * manager, config utilities or ItemUtils, and replies in Spanish text with § colour codes. The
 * only state is the plugin reference, and every path returns true, so Bukkit never adds its own
 * usage line.
 */
package dlr.delarosaplay.simplebackpacks.commands;

import dlr.delarosaplay.simplebackpacks.SimpleBackpacks;
import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;
import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;
import dlr.delarosaplay.simplebackpacks.utils.ItemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Both the command switch and the tab-completion list live here. A new subcommand must be added to
 * the switch, to both lists in onTabComplete and to showHelp, or it will be missing from one of
 * them.
 */
public class BackpackCommand implements CommandExecutor, TabCompleter {

    /**
     * The sole field. Each handler asks the plugin for its manager or utility object on every call
     * instead of caching it.
     */
    private final SimpleBackpacks plugin;

    public BackpackCommand(SimpleBackpacks plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /backpack shows the help instead of the unknown-command message.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Only the subcommand is lower-cased, so "CREATE" and "create" match. The remaining
        // arguments are passed on unchanged for player names and type names.
        switch (args[0].toLowerCase()) {
            case "create":
                return handleCreate(sender, args);
            case "open":
                return handleOpen(sender, args);
            case "info":
                return handleInfo(sender, args);
            case "evolve":
                return handleEvolve(sender, args);
            case "give":
                return handleGive(sender, args);
            case "giveevolution":
                return handleGiveEvolution(sender, args);
            case "reload":
                return handleReload(sender, args);
            case "debug":
                return handleDebug(sender, args);
            case "save":
                return handleSave(sender, args);
            case "test":
                return handleTest(sender, args);
            case "help":
                showHelp(sender);
                return true;
            default:
                // Unknown subcommands still return true, because they are answered with a message
                // here.
                sender.sendMessage("§cComando desconocido. Usa /backpack help para ver los comandos disponibles.");
                return true;
        }
    }

    private boolean handleCreate(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cEste comando solo puede ser ejecutado por jugadores.");
            return true;
        }

        Player player = (Player) sender;
        // A player may have only one registered backpack. Creation stops as soon as the manager
        // returns one for this UUID.
        Backpack existingBackpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());

        if (existingBackpack != null) {
            player.sendMessage("§cYa tienes una mochila. Usa /backpack info para ver su información.");
            return true;
        }

        // The type defaults to BASIC, and an unrecognised name falls back to it silently. For
        // example, "/backpack create foo" creates a BASIC backpack, and no permission is needed
        // because the check below only applies to other types.
        BackpackType type = BackpackType.BASIC;
        if (args.length > 1) {
            BackpackType specifiedType = BackpackType.getByName(args[1]);
            if (specifiedType != null) {
                type = specifiedType;
            }
        }

        // The higher tiers come from evolving, which only admins hand out.
        if (type != BackpackType.BASIC && !player.hasPermission("simplebackpacks.admin")) {
            player.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        // Reached only after both the existing-backpack check and the permission check have
        // passed.
        plugin.getBackpackManager().createBackpack(player, type);
        player.sendMessage("§a¡Mochila creada exitosamente! Tipo: " + type.getDisplayName());

        return true;
    }

    private boolean handleReload(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplebackpacks.admin")) {
            sender.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        // Only the configuration is reloaded. Backpacks already held by the manager are not
        // touched here.
        plugin.getConfigUtils().reloadConfig();
        sender.sendMessage("§aConfiguración recargada exitosamente.");

        return true;
    }

    private boolean handleOpen(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cEste comando solo puede ser ejecutado por jugadores.");
            return true;
        }

        Player player = (Player) sender;
        // Everything is delegated to the manager, including the case where the player has no
        // backpack. No message for that case is sent from here.
        plugin.getBackpackManager().openBackpack(player);

        return true;
    }

    private boolean handleInfo(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cEste comando solo puede ser ejecutado por jugadores.");
            return true;
        }

        Player player = (Player) sender;
        Backpack backpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());

        if (backpack == null) {
            player.sendMessage("§cNo tienes una mochila. Usa /backpack create para crear una.");
            return true;
        }

        player.sendMessage("§6=== Información de tu Mochila ===");
        player.sendMessage(backpack.getInfo());
        // Both timestamps go through formatTime, which subtracts them from
        // System.currentTimeMillis. They are therefore read as epoch milliseconds.
        player.sendMessage("§7Creada: §f" + formatTime(backpack.getCreationTime()));
        player.sendMessage("§7Último uso: §f" + formatTime(backpack.getLastUsed()));

        // getNextEvolution is only read after canEvolve says yes, so the top tier never reaches
        // that call.
        if (backpack.getType().canEvolve()) {
            player.sendMessage("§a¡Tu mochila puede evolucionar a " + backpack.getType().getNextEvolution().getDisplayName() + "§a!");
        } else {
            player.sendMessage("§7Tu mochila está al máximo nivel.");
        }

        return true;
    }

    private boolean handleEvolve(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cEste comando solo puede ser ejecutado por jugadores.");
            return true;
        }

        Player player = (Player) sender;

        // Players may look at their evolution status through info, but evolving by command is
        // admin-only.
        if (!player.hasPermission("simplebackpacks.admin")) {
            player.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        // Only failure is reported from this method. Nothing is sent here when evolveBackpack
        // returns true.
        boolean success = plugin.getBackpackManager().evolveBackpack(player);
        if (!success) {
            player.sendMessage("§cNo se pudo evolucionar tu mochila. Verifica que tengas una y que pueda evolucionar.");
        }

        return true;
    }

    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplebackpacks.admin")) {
            sender.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        // args[1] is the target's name. Bukkit.getPlayer only finds players who are online, so an
        // offline name ends in "player not found".
        if (args.length < 2) {
            sender.sendMessage("§cUso: /backpack give <jugador> [tipo]");
            return true;
        }

        // The sender can be the console here, because give never casts the sender to Player.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cJugador no encontrado.");
            return true;
        }

        BackpackType type = BackpackType.BASIC;
        if (args.length > 2) {
            BackpackType specifiedType = BackpackType.getByName(args[2]);
            // Unlike create, give rejects an unknown type and lists the enum constant names
            // instead of falling back to BASIC.
            if (specifiedType == null) {
                sender.sendMessage("§cTipo de mochila inválido. Tipos disponibles: " +
                        Arrays.stream(BackpackType.values())
                                .map(Enum::name)
                                .collect(Collectors.joining(", ")));
                return true;
            }
            type = specifiedType;
        }

        // Crear la mochila física y darla al jugador
        ItemStack backpackItem = ItemUtils.createBackpackItem(type);
        // addItem returns the stacks that did not fit. Each of them is dropped at the target's
        // location, so a full inventory does not swallow the item. This only hands out an item and
        // registers nothing with the backpack manager.
        target.getInventory().addItem(backpackItem).values().forEach(left -> target.getWorld().dropItem(target.getLocation(), left));

        sender.sendMessage("§aMochila " + type.getDisplayName() + " §adada a " + target.getName());
        target.sendMessage("§aHas recibido una " + type.getDisplayName() + " §ade un administrador.");

        return true;
    }

    private boolean handleGiveEvolution(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplebackpacks.admin")) {
            sender.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        // Four arguments are required: the subcommand, the player, the source type and the target
        // type.
        if (args.length < 4) {
            sender.sendMessage("§cUso: /backpack giveevolution <jugador> <tipo_origen> <tipo_destino>");
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cJugador no encontrado.");
            return true;
        }

        BackpackType fromType = BackpackType.getByName(args[2]);
        BackpackType toType = BackpackType.getByName(args[3]);

        if (fromType == null || toType == null) {
            sender.sendMessage("§cTipo de mochila inválido. Tipos disponibles: " +
                    Arrays.stream(BackpackType.values())
                            .map(Enum::name)
                            .collect(Collectors.joining(", ")));
            return true;
        }

        // The target level must be strictly higher. Equal levels are rejected, but gaps are
        // allowed: a level 1 to level 3 stone passes this check.
        if (toType.getLevel() <= fromType.getLevel()) {
            sender.sendMessage("§cEl tipo destino debe ser de mayor nivel que el tipo origen.");
            return true;
        }

        // Crear la piedra de evolución física y darla al jugador
        ItemStack evolutionItem = ItemUtils.createEvolutionItem(fromType, toType);
        // Leftovers are dropped at the target's feet, the same way give handles a full inventory.
        target.getInventory().addItem(evolutionItem).values().forEach(left -> target.getWorld().dropItem(target.getLocation(), left));

        sender.sendMessage("§aPiedra de evolución (" + fromType.getDisplayName() + " §a→ " +
                toType.getDisplayName() + "§a) dada a " + target.getName());
        target.sendMessage("§aHas recibido una piedra de evolución de un administrador.");

        return true;
    }

    /**
     * The permission is checked before the sender type. A console without the admin permission
     * therefore gets the permission message, not the players-only one.
     */
    private boolean handleTest(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplebackpacks.admin")) {
            sender.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("§cEste comando solo puede ser ejecutado por jugadores.");
            return true;
        }

        Player player = (Player) sender;
        Backpack backpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());

        if (backpack == null) {
            sender.sendMessage("§cNo tienes una mochila para probar.");
            return true;
        }

        sender.sendMessage("§e🧪 Iniciando test completo de persistencia...");

        // Contar items actuales
        ItemStack[] contents = backpack.getContents();
        // This counts occupied slots, not item amounts, so one stack of 64 counts as 1.
        int currentItems = 0;
        for (ItemStack item : contents) {
            if (item != null) currentItems++;
        }
        sender.sendMessage("§7Estado actual: §f" + currentItems + " items en mochila");

        // Guardar ahora
        sender.sendMessage("§7Forzando guardado...");
        try {
            // Saves directly through the data manager for this one player. Any exception ends the
            // test before the file check.
            plugin.getDataManager().savePlayerBackpack(player.getUniqueId(), backpack);
            sender.sendMessage("§a✅ Guardado completado");
        } catch (Exception e) {
            sender.sendMessage("§c❌ Error en guardado: " + e.getMessage());
            return true;
        }

        // Verificar archivo
        File dataFolder = new File(plugin.getDataFolder(), "playerdata");
        File playerFile = new File(dataFolder, player.getUniqueId().toString() + ".yml");

        if (playerFile.exists()) {
            sender.sendMessage("§a✅ Archivo existe: " + playerFile.length() + " bytes");

            // Intentar cargar desde archivo
            sender.sendMessage("§7Recargando desde archivo...");
            try {
                // A fresh instance is loaded from disk and compared with the in-memory one by
                // occupied-slot count only. Swapped or changed items with the same count still
                // pass.
                Backpack loadedBackpack = plugin.getDataManager().loadPlayerBackpack(player.getUniqueId());
                if (loadedBackpack != null) {
                    ItemStack[] loadedContents = loadedBackpack.getContents();
                    int loadedItems = 0;
                    for (ItemStack item : loadedContents) {
                        if (item != null) loadedItems++;
                    }

                    sender.sendMessage("§a✅ Carga exitosa: " + loadedItems + " items cargados");

                    // For example, 5 occupied slots before and 5 after reports success. 5 before
                    // and 3 after reports "5 → 3".
                    if (loadedItems == currentItems) {
                        sender.sendMessage("§a🎉 TEST EXITOSO: Los datos persisten correctamente");
                    } else {
                        sender.sendMessage("§c❌ TEST FALLIDO: Items perdidos (" + currentItems + " → " + loadedItems + ")");
                    }
                } else {
                    sender.sendMessage("§c❌ Error: No se pudo cargar la mochila");
                }
            } catch (Exception e) {
                sender.sendMessage("§c❌ Error en carga: " + e.getMessage());
            }
        } else {
            sender.sendMessage("§c❌ Archivo NO existe!");
        }

        return true;
    }

    private boolean handleSave(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplebackpacks.admin")) {
            sender.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        sender.sendMessage("§e💾 Forzando guardado de todas las mochilas...");

        try {
            // Saves every backpack through the backpack manager, unlike test, which saves just the
            // sender's. Any exception is turned into a chat message.
            plugin.getBackpackManager().saveAllBackpacks();
            sender.sendMessage("§a✅ Guardado completado exitosamente.");
        } catch (Exception e) {
            sender.sendMessage("§c❌ Error durante el guardado: " + e.getMessage());
        }

        return true;
    }

    private boolean handleDebug(CommandSender sender, String[] args) {
        if (!sender.hasPermission("simplebackpacks.admin")) {
            sender.sendMessage("§cNo tienes permisos para usar este comando.");
            return true;
        }

        // As in test, the permission check comes before the sender-type check.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cEste comando solo puede ser ejecutado por jugadores.");
            return true;
        }

        Player player = (Player) sender;

        sender.sendMessage("§6=== DEBUG: Diagnóstico Completo ===");

        // Información de mochila
        Backpack backpack = plugin.getBackpackManager().getPlayerBackpack(player.getUniqueId());
        if (backpack != null) {
            sender.sendMessage("§7Tu mochila actual: §f" + backpack.getType().name());
            sender.sendMessage("§7Slots totales: §f" + backpack.getType().getSize());
            // Used slots are derived from the tier size minus the empty slots. A 27-slot type with
            // 20 empty slots shows 7 used.
            sender.sendMessage("§7Slots usados: §f" + (backpack.getType().getSize() - backpack.getEmptySlots()));
            sender.sendMessage("§7Slots vacíos: §f" + backpack.getEmptySlots());

            // Verificar si el jugador tiene el item físico
            boolean hasItem = false;
            // Looks for any backpack item whose tier equals the registered backpack's tier. The
            // match is by type only, so any item of that tier makes hasItem true.
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && ItemUtils.isBackpackItem(item)) {
                    BackpackType itemType = ItemUtils.getBackpackType(item);
                    if (itemType == backpack.getType()) {
                        hasItem = true;
                        break;
                    }
                }
            }
            sender.sendMessage("§7Tiene item físico: §f" + hasItem);

        } else {
            sender.sendMessage("§cNo tienes una mochila registrada.");
        }

        // Estadísticas globales
        Map<String, Integer> stats = plugin.getBackpackManager().getStats();
        sender.sendMessage("§6=== Estadísticas ===");
        sender.sendMessage("§7Mochilas en memoria: §f" + stats.get("loaded_backpacks"));
        sender.sendMessage("§7Mochilas abiertas: §f" + stats.get("open_backpacks"));

        // Test de persistencia con tu mochila
        if (backpack != null) {
            sender.sendMessage("§6=== Test de Persistencia ===");

            try {
                // Guardar y recargar
                plugin.getDataManager().savePlayerBackpack(player.getUniqueId(), backpack);
                // The same save-and-reload round trip as test, but it compares the type and the
                // used-slot count. A mismatch in either one reports partial persistence.
                Backpack testLoad = plugin.getDataManager().loadPlayerBackpack(player.getUniqueId());

                if (testLoad != null) {
                    boolean sameType = testLoad.getType() == backpack.getType();
                    boolean sameItemCount = (testLoad.getType().getSize() - testLoad.getEmptySlots()) ==
                            (backpack.getType().getSize() - backpack.getEmptySlots());

                    if (sameType && sameItemCount) {
                        sender.sendMessage("§a✅ Persistencia funciona correctamente");
                    } else {
                        sender.sendMessage("§e⚠️ Persistencia parcial");
                    }
                } else {
                    sender.sendMessage("§c❌ Error en la carga");
                }
            } catch (Exception e) {
                sender.sendMessage("§c❌ Error en test: " + e.getMessage());
            }
        }

        // Printed unconditionally at the end of every debug run, whether or not a backpack exists.
        sender.sendMessage("§eNota: Las mochilas caen normalmente al morir.");

        return true;
    }

    private void showHelp(CommandSender sender) {
        sender.sendMessage("§6=== SimpleBackpacks - Comandos ===");
        sender.sendMessage("§f/backpack create [tipo] §7- Crea una nueva mochila");
        sender.sendMessage("§f/backpack open §7- Abre tu mochila");
        sender.sendMessage("§f/backpack info §7- Muestra información de tu mochila");
        sender.sendMessage("§f/backpack help §7- Muestra esta ayuda");

        // The admin lines are shown only to holders of the admin permission. The same permission
        // gates the wider tab-completion list.
        if (sender.hasPermission("simplebackpacks.admin")) {
            sender.sendMessage("§c=== Comandos de Administrador ===");
            sender.sendMessage("§f/backpack evolve §7- Evoluciona tu mochila");
            sender.sendMessage("§f/backpack give <jugador> [tipo] §7- Da una mochila");
            sender.sendMessage("§f/backpack giveevolution <jugador> <desde> <hacia> §7- Da piedra de evolución");
            sender.sendMessage("§f/backpack debug §7- Diagnóstico completo");
            sender.sendMessage("§f/backpack test §7- Test de persistencia");
            sender.sendMessage("§f/backpack save §7- Fuerza guardado de todas las mochilas");
            sender.sendMessage("§f/backpack reload §7- Recarga la configuración");
        }

        // Type names are shown lower-cased, the same way they are typed into create and give.
        sender.sendMessage("§7Tipos: " + Arrays.stream(BackpackType.values())
                .map(type -> type.name().toLowerCase())
                .collect(Collectors.joining(", ")));
    }

    private String formatTime(long timestamp) {
        // Each unit is derived by integer division, which truncates. For 90,000 ms: 90 seconds,
        // then 1 minute, giving "1 minuto(s) atrás". 59,999 ms gives "hace un momento". A future
        // timestamp makes diff negative, so every unit is at most zero and also gives "hace un
        // momento".
        long diff = System.currentTimeMillis() - timestamp;
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        // The largest non-zero unit wins, so 3 days and 23 hours prints "3 día(s) atrás".
        if (days > 0) return days + " día(s) atrás";
        if (hours > 0) return hours + " hora(s) atrás";
        if (minutes > 0) return minutes + " minuto(s) atrás";
        return "hace un momento";
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Only the first argument position is completed. For every later position the empty list
        // is returned, so no suggestions appear there.
        if (args.length == 1) {
            List<String> subcommands = Arrays.asList("create", "open", "info", "help");
            if (sender.hasPermission("simplebackpacks.admin")) {
                // For admins the full list replaces the basic one, in the same order as the switch
                // cases, with help moved to the end.
                subcommands = Arrays.asList("create", "open", "info", "evolve", "give", "giveevolution", "debug", "test", "save", "reload", "help");
            }

            // Prefix match against the lower-cased input: typing "g" suggests both give and
            // giveevolution.
            return subcommands.stream()
                    .filter(sub -> sub.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        return completions;
    }
}
