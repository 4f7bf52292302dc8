/*
 * Checks, one at a time, the rules the jobs depend on. These cover how a Backpack merges, refuses,
 * grows and trims its slots, how BackpackType steps and falls back, how ItemUtils tells backpack
 * and stone items apart, and how DataManager saves, loads and sets aside bad files. The later
 * tests run commands through PluginTest to check their refusals and usage messages, and they fire
 * damage and despawn events at the plug-in's listeners to check how netherite is protected.
 */
package dlr.delarosaplay.simplebackpacks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dlr.delarosaplay.simplebackpacks.backpacks.Backpack;
import dlr.delarosaplay.simplebackpacks.backpacks.BackpackType;
import dlr.delarosaplay.simplebackpacks.managers.DataManager;
import dlr.delarosaplay.simplebackpacks.utils.ItemUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on, and the refusals of the commands.
 */
class RulesTest extends PluginTest {

    @Test
    void addingMergesUpToTheStackLimitThenTakesAnEmptySlot() {
        // Of the 10 diamonds added, 4 top slot 0 up from 60 to the stack limit of 64, and the
        // other 6 take the first empty slot, slot 1.
        Backpack backpack = new Backpack(UUID.randomUUID(), BackpackType.BASIC);
        backpack.setItem(0, new ItemStack(Material.DIAMOND, 60));
        assertTrue(backpack.addItem(new ItemStack(Material.DIAMOND, 10)));
        assertEquals(64, backpack.getItem(0).getAmount());
        assertEquals(6, backpack.getItem(1).getAmount());
    }

    @Test
    void aFullBackpackRefusesWhatDoesNotFit() {
        Backpack backpack = new Backpack(UUID.randomUUID(), BackpackType.BASIC);
        // Fills all 27 basic slots with full stacks, so nothing can merge and no slot is free.
        for (int slot = 0; slot < 27; slot++) {
            backpack.setItem(slot, new ItemStack(Material.LEATHER, 64));
        }
        ItemStack diamonds = new ItemStack(Material.DIAMOND, 2);
        assertFalse(backpack.addItem(diamonds));
        // The refused stack keeps its amount of 2, so addItem did not take part of it.
        assertEquals(2, diamonds.getAmount());
        assertEquals(0, backpack.getEmptySlots());
    }

    @Test
    void evolveNeverShrinksOrGoesDown() {
        Backpack backpack = new Backpack(UUID.randomUUID(), BackpackType.GOLD);
        backpack.setItem(44, new ItemStack(Material.DIAMOND));
        // Evolving to a lower tier is ignored, so the backpack stays gold with 45 slots.
        backpack.evolve(BackpackType.IRON);
        assertEquals(BackpackType.GOLD, backpack.getType());
        assertEquals(45, backpack.getContents().length);
        // Evolving to diamond grows the backpack to 54 slots and keeps the item in slot 44, the
        // last slot of gold.
        backpack.evolve(BackpackType.DIAMOND);
        assertEquals(54, backpack.getContents().length);
        assertEquals(Material.DIAMOND, backpack.getItem(44).getType());
    }

    @Test
    void loadedContentsAreResizedToTheType() {
        ItemStack[] stored = new ItemStack[54];
        stored[0] = new ItemStack(Material.DIAMOND);
        stored[40] = new ItemStack(Material.LEATHER);
        // Stored contents of 54 slots given to a basic backpack are cut to 27, so slot 40 is lost
        // while slot 0 is kept.
        Backpack backpack = new Backpack(UUID.randomUUID(), BackpackType.BASIC, stored, 0, 0);
        assertEquals(27, backpack.getContents().length);
        assertEquals(Material.DIAMOND, backpack.getItem(0).getType());
    }

    @Test
    void typesEvolveInOrderAndLookUpsFallBackToBasic() {
        // In declared order, each type evolves to the next one, and netherite evolves to itself.
        assertEquals(List.of(BackpackType.IRON, BackpackType.GOLD, BackpackType.DIAMOND, BackpackType.NETHERITE, BackpackType.NETHERITE),
                Arrays.stream(BackpackType.values()).map(BackpackType::getNextEvolution).toList());
        // Level 3 is gold, so basic is level 1, and an unknown level such as 9 falls back to
        // basic, as does an unknown name.
        assertEquals(BackpackType.GOLD, BackpackType.getByLevel(3));
        assertEquals(BackpackType.BASIC, BackpackType.getByLevel(9));
        assertEquals(BackpackType.IRON, BackpackType.getByName("iron"));
        assertEquals(BackpackType.BASIC, BackpackType.getByName("cobre"));
    }

    @Test
    void backpackAndStoneItemsReadBackAndOtherItemsAreNeither() {
        ItemStack backpack = ItemUtils.createBackpackItem(BackpackType.DIAMOND);
        ItemStack stone = ItemUtils.createEvolutionItem(BackpackType.IRON, BackpackType.NETHERITE);
        ItemStack diamond = new ItemStack(Material.DIAMOND);
        assertEquals(BackpackType.DIAMOND, ItemUtils.getBackpackType(backpack));
        assertFalse(ItemUtils.isEvolutionItem(backpack));
        assertEquals(BackpackType.IRON, ItemUtils.getEvolutionFromType(stone));
        assertEquals(BackpackType.NETHERITE, ItemUtils.getEvolutionToType(stone));
        assertFalse(ItemUtils.isBackpackItem(stone));
        assertNull(ItemUtils.getBackpackType(diamond));
        assertNull(ItemUtils.getEvolutionFromType(diamond));
    }

    @Test
    void aSavedBackpackLoadsBackWithItsSlotsAndItemData() {
        DataManager data = plugin().getDataManager();
        Backpack backpack = new Backpack(uuid("Ana"), BackpackType.IRON);
        // The gold backpack item in slot 3 checks that item data survives the save, and slot 35 is
        // the last of iron's 36 slots.
        backpack.setItem(3, ItemUtils.createBackpackItem(BackpackType.GOLD));
        backpack.setItem(35, new ItemStack(Material.DIAMOND, 7));
        data.savePlayerBackpack(uuid("Ana"), backpack);
        Backpack loaded = data.loadPlayerBackpack(uuid("Ana"));
        assertEquals(BackpackType.IRON, loaded.getType());
        // Compares each slot with ItemStack equality, so type, amount and item data must all
        // match.
        assertArrayEquals(backpack.getContents(), loaded.getContents());
    }

    @Test
    void aCorruptFileIsCopiedAsideAndLoadsAsNothing() throws Exception {
        // An unclosed bracket makes the file invalid YAML.
        Files.writeString(dataFile("Ana").toPath(), "type: [IRON\n");
        assertNull(plugin().getDataManager().loadPlayerBackpack(uuid("Ana")));
        String[] files = dataFile("Ana").getParentFile().list();
        // The bad file must be copied aside under a name that starts with the UUID followed by
        // _corrupted_.
        assertTrue(Arrays.stream(files).anyMatch(name -> name.startsWith(uuid("Ana") + "_corrupted_")), Arrays.toString(files));
    }

    @Test
    void anUnknownTypeLoadsAsBasicWithoutItsExtraSlots() throws Exception {
        // COBRE is not a type, so the backpack loads as basic with 27 slots. The entry at slot 30
        // does not fit and is lost, so 26 slots stay empty.
        Files.writeString(dataFile("Ana").toPath(), "type: COBRE\ncontents:\n  '1': {type: DIAMOND, amount: 2}\n  '30': {type: DIAMOND}\n");
        Backpack backpack = plugin().getDataManager().loadPlayerBackpack(uuid("Ana"));
        assertEquals(BackpackType.BASIC, backpack.getType());
        assertEquals(2, backpack.getItem(1).getAmount());
        assertEquals(26, backpack.getEmptySlots());
    }

    @Test
    void playerCommandsRefuseTheConsole() {
        for (String command : List.of("create", "open", "info", "evolve", "test", "debug")) {
            // The console is refused for every command that needs a player.
            assertSaid(run("/backpack " + command), "§cEste comando solo puede ser ejecutado por jugadores.");
        }
    }

    @Test
    void adminCommandsRefusePlayersWithoutPermission() {
        run("join Ana", "Ana /backpack create");
        for (String command : List.of("evolve", "give Ana", "giveevolution Ana basic iron", "reload", "save", "test", "debug")) {
            assertSaid(run("Ana /backpack " + command), "§cNo tienes permisos para usar este comando.");
        }
        // The refused evolve must leave the type as it was.
        assertEquals(BackpackType.BASIC, plugin().getBackpackManager().getPlayerBackpack(uuid("Ana")).getType());
    }

    @Test
    void giveCommandsNeedAnOnlinePlayerAndEvolutionGoesUp() {
        assertSaid(run("/backpack give"), "§cUso: /backpack give <jugador> [tipo]");
        assertSaid(run("/backpack give Nadie"), "§cJugador no encontrado.");
        assertSaid(run("/backpack giveevolution Ana basic"), "§cUso: /backpack giveevolution");
        assertSaid(run("/backpack giveevolution Nadie basic iron"), "§cJugador no encontrado.");
        // Ana joins first so that the player exists, and only the tier order can cause the
        // refusal. The next line checks that no stone was handed out.
        assertSaid(run("join Ana", "/backpack giveevolution Ana gold iron"), "§cEl tipo destino debe ser de mayor nivel que el tipo origen.");
        assertNull(slot("Ana", 0));
    }

    @Test
    void commandsNeedABackpackAndAPlayerHasOnlyOne() {
        // Ana is op but has no backpack yet, so each command that needs one fails.
        assertSaid(run("join Ana op", "Ana /backpack open"), "§cNo tienes una mochila.");
        assertSaid(run("Ana /backpack info"), "§cNo tienes una mochila.");
        assertSaid(run("Ana /backpack evolve"), "§cNo se pudo evolucionar tu mochila.");
        assertSaid(run("Ana /backpack test"), "§cNo tienes una mochila para probar.");
        // The netherite backpack from the first create blocks the second create.
        assertSaid(run("Ana /backpack create netherite", "Ana /backpack create"), "§cYa tienes una mochila.");
        // Netherite is the top tier, so evolve refuses and the type stays netherite.
        assertSaid(run("Ana /backpack evolve"), "§cTu mochila ya está al máximo nivel.");
        assertEquals(BackpackType.NETHERITE, plugin().getBackpackManager().getPlayerBackpack(uuid("Ana")).getType());
    }

    @Test
    void nestingIsAllowedWhenPreventionIsOff() throws Exception {
        File config = new File(folder, "plugins/SimpleBackpacks/config.yml");
        // With prevention off, onInventoryClick returns before checking anything, so the
        // shift-click puts the backpack item into window slot 0.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("prevent-nesting: true", "prevent-nesting: false"));
        run("/backpack reload", "join Ana", "Ana /backpack create", "/backpack give Ana", "Ana /backpack open", "Ana click bottom 1 shift");
        assertTrue(ItemUtils.isBackpackItem(JobsTest.window("Ana").getItem(0)));
    }

    @Test
    void netheriteIsSparedOnlyFromHeatAndFromDespawnWhileBurningOrInLava() {
        // Builds a dropped item directly, without a world drop, so its fire ticks can be set by
        // hand.
        Item netherite = new Item(new Location(new World(), 0, 64, 0), ItemUtils.createBackpackItem(BackpackType.NETHERITE));
        for (DamageCause cause : List.of(DamageCause.FIRE, DamageCause.FIRE_TICK, DamageCause.LAVA, DamageCause.HOT_FLOOR)) {
            assertTrue(cancelled(new EntityDamageEvent(netherite, cause)), cause.name());
        }
        // Void damage is not heat, so even netherite is not spared from it.
        assertFalse(cancelled(new EntityDamageEvent(netherite, DamageCause.VOID)));
        assertFalse(cancelled(new ItemDespawnEvent(netherite)));
        // 40 fire ticks make the item burn, so its despawn is cancelled and its fire ticks go back
        // to 0.
        netherite.setFireTicks(40);
        assertTrue(cancelled(new ItemDespawnEvent(netherite)));
        assertEquals(0, netherite.getFireTicks());
        Item gold = new Item(new Location(new World(), 0, 64, 0), ItemUtils.createBackpackItem(BackpackType.GOLD));
        // Only netherite is spared, so lava damage to a gold item goes through.
        assertFalse(cancelled(new EntityDamageEvent(gold, DamageCause.LAVA)));
    }

    static <T extends Event & Cancellable> boolean cancelled(T event) {
        // Fires the event at the plug-in manager so that the registered listeners can cancel it,
        // then reads the result.
        Bukkit.getServer().getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
