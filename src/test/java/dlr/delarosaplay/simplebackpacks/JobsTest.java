/*
 * Runs the plug-in's whole jobs through console lines. Each test starts with a fresh temporary
 * folder and server from PluginTest, types commands as the console or as named players, and then
 * checks three things: the printed lines, the items in player slots or the open window, and the
 * YAML written under playerdata. The tests look players up by the UUIDs that PluginTest.uuid
 * computes, so data and getPlayerBackpack find the files and backpacks of joined players. Several
 * tests share DIAMONDS_IN_WINDOW, which leaves 5 diamonds in an open backpack window before a save
 * path is triggered.
 */
package dlr.delarosaplay.simplebackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;
import dlr.delarosaplay.simplebackpacks.utils.ItemUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * One test a job, run as the server owner and the players run it.
 */
class JobsTest extends PluginTest {

    /** Fills a new backpack window of Ana's with 5 diamonds in slot 0. */
    static final String[] DIAMONDS_IN_WINDOW = {"join Ana op", "Ana /backpack create", "Ana get DIAMOND 5", "Ana /backpack open",
        "Ana click bottom 1", "Ana click top 0"};

    /**
     * Gives the upper half of the player's current view, which is the backpack window while one is
     * open.
     */
    static Inventory window(String player) {
        return Bukkit.getPlayer(player).getOpenInventory().getTopInventory();
    }

    @Test
    void startWritesTheConfigAndLoadsStoredBackpacks() throws Exception {
        // Two backpacks are stored, then restart stops and starts the server on the same folder,
        // so the second start must read them back from the files.
        run("join Ana op", "Ana /backpack create iron", "join Bea", "Bea /backpack create");
        restart();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(folder, "plugins/SimpleBackpacks/config.yml"));
        // The fallback of 0 makes the check fail if the key was never written, rather than passing
        // on a default of 30.
        assertEquals(30, config.getInt("performance.cleanup-unused-data-days", 0));
        assertEquals("NETHERITE_INGOT:2", config.getString("evolution.diamond-to-netherite.materials"));
        // The load report of the second start must count both stored backpacks and no failures.
        assertSaid(server.output, "Éxito: 2, Errores: 0");
        assertEquals(2, plugin().getBackpackManager().getStats().get("loaded_backpacks"));
        assertEquals(4, plugin().getTaskManager().getTaskStats().get("active_tasks"));
    }

    @Test
    void stopCancelsTheTasksAndSavesAnOpenWindow() {
        run(DIAMONDS_IN_WINDOW);
        // Stops the server with the window still open and without a close, so only the stop path
        // can write the diamonds to the file.
        server.stop();
        assertEquals(0, plugin().getTaskManager().getTaskStats().get("active_tasks"));
        assertEquals(5, data("Ana").getInt("contents.0.amount", 0));
    }

    @Test
    void helpShowsTheAdminPartToAdminsOnly() {
        List<String> out = run("join Ana", "Ana /backpack");
        assertSaid(out, "§f/backpack create [tipo]");
        assertSaid(out, "§7Tipos: basic, iron, gold, diamond, netherite");
        // Ana joined without op, so no admin section may appear.
        assertFalse(out.toString().contains("Administrador"));
        assertSaid(run("join Root op", "Root /backpack help"), "§f/backpack reload");
    }

    @Test
    void createGivesTheItemAndWritesTheFile() {
        run("join Ana op", "Ana /backpack create iron");
        assertEquals(BackpackType.IRON, ItemUtils.getBackpackType(slot("Ana", 0)));
        assertEquals("IRON", data("Ana").getString("type"));
        // Bea has no op, so creating a netherite backpack is refused, and the next line checks
        // that nothing was registered.
        assertSaid(run("join Bea", "Bea /backpack create netherite"), "§cNo tienes permisos para usar este comando.");
        assertNull(plugin().getBackpackManager().getPlayerBackpack(uuid("Bea")));
        // 2304 leather is 36 full stacks of 64, so create runs with Bea's slots taken, and the
        // listing must still show the bundle backpack item somewhere.
        assertSaid(run("Bea get LEATHER 2304", "Bea /backpack create", "items"), "BUNDLE x1 §7Mochila Básica");
    }

    @Test
    void openShowsTheStoredContentsOnlyWithTheItem() {
        run("join Ana", "Ana /backpack create");
        // Puts 5 diamonds straight into the registered backpack object, skipping the window, to
        // check that open shows what is stored.
        plugin().getBackpackManager().getPlayerBackpack(uuid("Ana")).setItem(2, new ItemStack(Material.DIAMOND, 5));
        run("Ana /backpack open");
        assertEquals(new ItemStack(Material.DIAMOND, 5), window("Ana").getItem(2));
        // Clicking top slot 2 takes the diamonds out of the window, and reopening shows the slot
        // empty, so the removal reached the stored backpack.
        run("Ana click top 2", "Ana /backpack open");
        assertNull(window("Ana").getItem(2));
        // After the held backpack item is dropped, open must refuse even though the backpack is
        // still registered.
        assertSaid(run("Ana close", "Ana drop", "Ana /backpack open"), "No tienes el item de mochila en tu inventario.");
    }

    @Test
    void closingTheWindowSavesItsContents() {
        // The backpack item takes player slot 0, so the 5 diamonds land in slot 1, are picked up
        // from there and put into window slot 0.
        run(DIAMONDS_IN_WINDOW);
        run("Ana close");
        assertEquals("DIAMOND", data("Ana").getString("contents.0.type"));
        assertEquals(5, data("Ana").getInt("contents.0.amount", 0));
    }

    @Test
    void aBackpackItemCannotGoIntoAnOpenBackpack() {
        // The console hands Ana a second backpack item, which goes to slot 1 next to the one that
        // create put in slot 0.
        run("join Ana", "Ana /backpack create", "/backpack give Ana", "Ana /backpack open");
        // This hits the shifted case of InventoryListener.onInventoryClick: a shift-click on the
        // lower inventory with a backpack item.
        assertSaid(run("Ana click bottom 1 shift"), "§c¡No puedes poner mochilas dentro de mochilas!");
        // This hits the placed case: the backpack item is picked up onto the cursor and then
        // clicked into the window.
        assertSaid(run("Ana click bottom 1", "Ana click top 0"), "§c¡No puedes poner mochilas dentro de mochilas!");
        // Both refusals must leave window slot 0 empty.
        assertNull(window("Ana").getItem(0));
    }

    @Test
    void infoDescribesTheBackpack() {
        List<String> out = run("join Ana", "Ana /backpack create", "Ana /backpack info");
        // A new basic backpack uses 0 of its 27 slots.
        assertSaid(out, "§fEspacios: 0/27");
        assertSaid(out, "¡Tu mochila puede evolucionar a §fMochila de Hierro§a!");
    }

    @Test
    void evolveMovesToTheNextTier() {
        // Ana is op, so evolve moves basic up one tier to iron, and both the item in slot 0 and
        // the file must follow.
        assertSaid(run("join Ana op", "Ana /backpack create", "Ana /backpack evolve"), "evolucionado a §fMochila de Hierro");
        assertEquals(BackpackType.IRON, ItemUtils.getBackpackType(slot("Ana", 0)));
        assertEquals("IRON", data("Ana").getString("type"));
    }

    @Test
    void giveHandsABackpackItem() {
        // Messages sent to a player show up in the console output prefixed with the player's name
        // in brackets.
        assertSaid(run("join Ana", "/backpack give Ana gold"), "[Ana] §aHas recibido una §6Mochila de Oro");
        assertEquals(BackpackType.GOLD, ItemUtils.getBackpackType(slot("Ana", 0)));
    }

    @Test
    void giveEvolutionHandsAStone() {
        run("join Ana", "/backpack giveevolution Ana basic gold");
        assertEquals(BackpackType.BASIC, ItemUtils.getEvolutionFromType(slot("Ana", 0)));
        assertEquals(BackpackType.GOLD, ItemUtils.getEvolutionToType(slot("Ana", 0)));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        File config = new File(folder, "plugins/SimpleBackpacks/config.yml");
        // Rewrites the drop message in the config on disk, so the message printed on death proves
        // that reload read the edited file.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("¡Tu mochila ha caído!", "Mochila perdida."));
        assertSaid(run("/backpack reload"), "Configuración recargada");
        assertSaid(run("join Ana", "Ana /backpack create", "Ana die"), "[Ana] §eMochila perdida.");
    }

    @Test
    void saveWritesEveryBackpackWithItsOpenWindow() {
        run(DIAMONDS_IN_WINDOW);
        // The save command must write the open window's contents without the window being closed.
        assertSaid(run("Ana /backpack save"), "Guardado completado exitosamente");
        assertEquals(5, data("Ana").getInt("contents.0.amount", 0));
    }

    @Test
    void testChecksThatTheBackpackPersists() {
        assertSaid(run("join Ana op", "Ana /backpack create", "Ana /backpack test"), "TEST EXITOSO");
    }

    @Test
    void debugReportsTheBackpackAndTheCounts() {
        List<String> out = run("join Ana op", "Ana /backpack create", "Ana /backpack debug");
        assertSaid(out, "Tiene item físico: §ftrue");
        assertSaid(out, "Mochilas en memoria: §f1");
        assertSaid(out, "Persistencia funciona correctamente");
    }

    @Test
    void tabCompletesTheSubcommandsASenderMayUse() {
        // A player without op gets only the player subcommands, in this order.
        assertSaid(run("join Ana", "Ana tab /backpack "), "[create, open, info, help]");
        // For the prefix g, an op gets both admin subcommands that start with it.
        assertSaid(run("join Root op", "Root tab /backpack g"), "[give, giveevolution]");
    }

    @Test
    void rightClickCreatesOpensOrRefusesABackpack() {
        // Using an iron item while no backpack is registered registers an iron backpack.
        assertSaid(run("join Ana", "/backpack give Ana iron", "Ana use"), "Se ha creado tu mochila automáticamente.");
        assertEquals("IRON", data("Ana").getString("type"));
        run("Ana use");
        // The second use opens the window, and an iron backpack has 36 slots.
        assertEquals(36, window("Ana").getSize());
        // A gold backpack item used while an iron backpack is registered is refused.
        assertSaid(run("Ana close", "/backpack give Ana gold", "Ana hold 2", "Ana use"), "no coincide con tu mochila registrada");
    }

    @Test
    void anEvolutionStoneTakesTheBackpackToItsTarget() {
        // The two identical stones stack in slot 1, which Ana then holds.
        run("join Ana", "Ana /backpack create", "/backpack giveevolution Ana basic gold", "/backpack giveevolution Ana basic gold", "Ana hold 1");
        assertSaid(run("Ana use"), "Tu mochila ahora es §6Mochila de Oro");
        assertEquals(BackpackType.GOLD, ItemUtils.getBackpackType(slot("Ana", 0)));
        assertEquals("GOLD", data("Ana").getString("type"));
        // Only one stone of the stack was used up.
        assertEquals(1, slot("Ana", 1).getAmount());
        // The backpack is gold now, while the stone still turns basic into gold, so it is refused,
        // and the next line shows no stone was used.
        assertSaid(run("Ana use"), "no es compatible con esta piedra");
        assertEquals(1, slot("Ana", 1).getAmount());
        // The swap moves the held stone from slot 2 to the off hand, so the 3 diamonds fill the
        // emptied slot 2.
        run("/backpack giveevolution Ana gold diamond", "Ana hold 2", "Ana swap", "Ana get DIAMOND 3");
        assertSaid(run("Ana use"), "Tu mochila ahora es §bMochila de Diamante");
        // The use must take the stone from the off hand and leave the diamonds in slot 2 alone.
        assertEquals(3, slot("Ana", 2).getAmount());
        assertNull(Bukkit.getPlayer("Ana").getInventory().getItemInOffHand());
    }

    @Test
    void quitSavesTheOpenWindowAndJoinLoadsTheStoredBackpack() throws Exception {
        run(DIAMONDS_IN_WINDOW);
        run("Ana quit");
        assertEquals(5, data("Ana").getInt("contents.0.amount", 0));
        // Copies Ana's file under Bea's UUID, so Bea's join must load a backpack that holds the
        // diamonds.
        Files.copy(dataFile("Ana").toPath(), dataFile("Bea").toPath());
        run("join Bea");
        assertEquals(5, plugin().getBackpackManager().getPlayerBackpack(uuid("Bea")).getItem(0).getAmount());
    }

    @Test
    void deathKeepsTheOpenWindowAndWarnsOfTheBackpack() {
        run(DIAMONDS_IN_WINDOW);
        assertSaid(run("Ana die"), "[Ana] §e¡Tu mochila ha caído!");
        // Death must also write the open window's contents to the file.
        assertEquals(5, data("Ana").getInt("contents.0.amount", 0));
    }

    @Test
    void aNetheriteBackpackOnTheGroundSurvivesFireAndLava() {
        // Ana drops the netherite item from slot 0, then the diamond item from slot 1, so they
        // become dropped items 1 and 2.
        run("join Ana", "/backpack give Ana netherite", "/backpack give Ana diamond", "Ana drop", "Ana hold 1", "Ana drop");
        assertSaid(run("burn 1"), "item 1 is still there");
        assertSaid(run("lava 1"), "item 1 is still there");
        // The despawn comes after the lava step, and RulesTest shows that despawn is held off only
        // while a netherite item burns or is in lava.
        assertSaid(run("despawn 1"), "item 1 is still there");
        // Only netherite is spared, so the diamond backpack burns away.
        assertSaid(run("burn 2"), "item 2 is gone");
    }

    @Test
    void timedTasksSaveTrackAndCount() {
        run("join Ana", "Ana /backpack create");
        plugin().getBackpackManager().getPlayerBackpack(uuid("Ana")).setItem(4, new ItemStack(Material.DIAMOND, 3));
        // Debug is switched on so that the memory report of the timed tasks gets printed.
        plugin().getConfig().set("debug", true);
        // 12000 ticks is ten minutes at 20 ticks a second, which must be enough for the save,
        // activity and memory tasks to run.
        List<String> out = run("tick 12000");
        assertEquals(3, data("Ana").getInt("contents.4.amount", 0));
        assertNotNull(plugin().getTaskManager().getLastActivity(uuid("Ana")));
        assertSaid(out, "Optimización de memoria: 1 mochilas activas en memoria.");
    }

    @Test
    void theDailyCleanUpDeletesOnlyOldFilesOfOfflinePlayers() throws Exception {
        run("join Old", "Old /backpack create", "Old quit", "join New", "New /backpack create", "New quit");
        // 31 days in milliseconds is 31 × 86400000 = 2678400000, which is past the int limit, so
        // the L keeps the product a long. That makes the file one day older than the 30-day
        // cleanup limit.
        dataFile("Old").setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        // 1728000 ticks is 86400 seconds, one day at 20 ticks a second, so the daily cleanup runs.
        // Both players have quit, so they are offline.
        run("tick 1728000");
        assertFalse(dataFile("Old").exists());
        assertTrue(dataFile("New").exists());
    }

    @Test
    void otherPluginsReachTheManagersAndUtilities() {
        run("join Ana", "Ana /backpack create");
        AtomicInteger runs = new AtomicInteger();
        plugin().getTaskManager().scheduleTask("contar", runs::incrementAndGet, 1, 1);
        // Three ticks give three runs, and the three ticks after cancelTask must add none, so the
        // total stays at 3.
        run("tick 3");
        plugin().getTaskManager().cancelTask("contar");
        run("tick 3");
        assertEquals(3, runs.get());
        // The type placeholder of the message is replaced by Oro.
        assertEquals("§a¡Evolución completada! Tu mochila ahora es Oro!", plugin().getConfigUtils().getMessage("evolution-completed", "type", "Oro"));
        assertTrue(ItemUtils.isBackpackItem(slot("Ana", 0)));
        assertTrue(plugin().getDataManager().hasPlayerData(uuid("Ana")));
        plugin().getDataManager().deletePlayerData(uuid("Ana"));
        assertFalse(dataFile("Ana").exists());
    }
}
