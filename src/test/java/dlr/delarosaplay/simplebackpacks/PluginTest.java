/*
 * Gives each test class a server running the plug-in in a JUnit temporary folder, plus helpers to
 * drive it by console lines and to read its results. The helpers read the printed lines, the
 * players' slots and the YAML files that the plug-in writes per player UUID. start and stop wrap
 * each test, and restart runs both in turn on the same folder, so data written before it survives.
 */
package dlr.delarosaplay.simplebackpacks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server on a temporary folder, driven by console lines.
 */
abstract class PluginTest {

    /**
     * JUnit gives each test a new empty folder, which restart keeps because the field is not
     * reassigned.
     */
    @TempDir
    File folder;
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder, null);
        server.enable(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /** Runs console lines; returns what they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return out;
    }

    static void assertSaid(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), () -> "no \"" + text + "\" in " + out);
    }

    /**
     * Builds the name-based UUID from "OfflinePlayer:" plus the name, which the tests rely on to
     * match the UUID the server gives a joined player.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    File dataFile(String name) {
        return new File(folder, "plugins/SimpleBackpacks/playerdata/" + uuid(name) + ".yml");
    }

    YamlConfiguration data(String name) {
        return YamlConfiguration.loadConfiguration(dataFile(name));
    }

    static SimpleBackpacks plugin() {
        return SimpleBackpacks.getInstance();
    }

    static ItemStack slot(String player, int slot) {
        return Bukkit.getPlayer(player).getInventory().getItem(slot);
    }
}
