// Stand-in for a Bukkit server (no registry reached here serves one): it loads plug-ins from their
// plugin.yml, keeps the online players (offline-mode UUIDs) and the items on the ground, and runs
// console lines, one tick after each (README: "The stand-in server"). Run from a server folder, it
// loads every jar in plugins/ and reads the console from standard input until "stop" or its end.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

    /** Every line printed so far: messages, log lines and console answers. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World() {
        /** Each dropped item lies on a block of its own, so that lava under one leaves the others. */
        @Override
        public Item dropItem(Location location, ItemStack stack) {
            // The location argument is ignored: the item lies at x equal to its number, y 64, z 0,
            // unlike Bukkit, which drops it where asked.
            Item item = new Item(new Location(this, ++itemCount, 64, 0), stack);
            items.put(itemCount, item);
            return item;
        }
    };
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private int itemCount;

    /** A server in the given folder (null: the working folder); out, if not null, gets each printed line too. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(null, out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
        server.stop();
    }

    /** Loads the plug-in that the plugin.yml of this class loader names, and enables it. */
    public void enable(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Only name, main and the command names of plugin.yml are read, with no dependency order
        // or declared permissions as in Bukkit.
        plugin.init(this, description, new File(folder, "plugins/" + name), logger);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Disables the plug-ins. */
    public void stop() {
        // Plug-ins are disabled in the order they were enabled, where Bukkit goes in reverse, and
        // their listeners and scheduled tasks stay registered, unlike Bukkit.
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    /** Runs one console line, then one tick; returns the lines printed meanwhile. */
    public List<String> run(String line) {
        int before = output.size();
        String[] words = line.trim().split(" ");
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "items" -> items.forEach((id, item) -> print("item " + id + ": " + item.getItemStack() + " at " + item.getLocation()
                    + (item.getLocation().getBlock().getType() == Material.LAVA ? " in lava" : "") + (item.getFireTicks() > 0 ? " burning" : "")));
            case "burn", "lava", "despawn" -> ground(words[0], Integer.parseInt(words[1]));
            case "tick" -> {
                for (int i = 1; i < Integer.parseInt(words[1]); i++) {
                    scheduler.tick();
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    command(console, line.substring(1));
                } else {
                    player(getPlayer(words[0]), words, line.substring(line.indexOf(' ') + 1));
                }
            }
        }
        scheduler.tick();
        return new ArrayList<>(output.subList(before, output.size()));
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(name, id, new Location(world, 0, 64, 0)) {
            @Override
            public void sendMessage(String message) {
                print("[" + name + "] " + message);
            }

            @Override
            public boolean hasPermission(String permission) {
                // Each permission follows op alone; Bukkit also grants a non-op any permission
                // whose plugin.yml default is true.
                return op;
            }
        };
        players.put(name.toLowerCase(), player);
        fire(new PlayerJoinEvent(player));
    }

    private void player(Player player, String[] words, String rest) {
        if (player == null) {
            throw new IllegalArgumentException("no player " + words[0] + " is online");
        }
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
        switch (words[1]) {
            case "quit" -> {
                fire(new PlayerQuitEvent(player));
                players.remove(player.getName().toLowerCase());
            }
            case "die" -> {
                fire(new PlayerDeathEvent(player));
                player.closeInventory();
                // Every filled slot is dropped after the handlers run; in Bukkit the drops are the
                // event's own list, which handlers may change or keep.
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    if (inventory.getItem(slot) != null) {
                        drop(player, inventory.getItem(slot));
                        inventory.setItem(slot, null);
                    }
                }
            }
            case "tab" -> print(player.getName() + " completions: " + tabComplete(player, rest.substring(rest.indexOf('/') + 1)));
            case "get" -> inventory.addItem(new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "hold" -> inventory.setHeldItemSlot(Integer.parseInt(words[2]));
            case "use" -> {
                fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held, EquipmentSlot.HAND));
                fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, inventory.getItemInOffHand(), EquipmentSlot.OFF_HAND));
            }
            case "swap" -> {
                inventory.setItemInMainHand(inventory.getItemInOffHand());
                inventory.setItemInOffHand(held);
            }
            case "click" -> click(player, words[2].equals("top"), Integer.parseInt(words[3]), words.length > 4);
            case "close" -> player.closeInventory();
            case "inv" -> {
                InventoryView view = player.getOpenInventory();
                print(player.getName() + " inventory: " + slots(inventory));
                print(player.getName() + " off hand: " + inventory.getItemInOffHand());
                print(player.getName() + " cursor: " + player.getItemOnCursor());
                print(player.getName() + " window " + view.getTitle() + ": " + slots(view.getTopInventory()));
            }
            case "drop" -> {
                if (held != null) {
                    inventory.setItem(inventory.getHeldItemSlot(), null);
                    drop(player, held);
                }
            }
            default -> {
                if (!rest.startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + String.join(" ", words));
                }
                command(player, rest.substring(1));
            }
        }
    }

    /** A click: the event first; unless cancelled, a swap of slot and cursor, or a shift-move to the other part. */
    private void click(Player player, boolean top, int slot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        Inventory clicked = top ? view.getTopInventory() : view.getBottomInventory();
        if (fire(new InventoryClickEvent(view, clicked, slot, shift)).isCancelled()) {
            return;
        }
        ItemStack item = clicked.getItem(slot);
        // A plain click always swaps slot and cursor, where Bukkit merges two stacks of one kind.
        if (!shift) {
            clicked.setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(item);
        } else if (item != null) {
            Inventory other = top ? view.getBottomInventory() : view.getTopInventory();
            clicked.setItem(slot, other.addItem(item).get(0));
        }
    }

    private void drop(Player player, ItemStack stack) {
        world.dropItem(player.getLocation(), stack);
        print(player.getName() + " dropped item " + itemCount + ": " + stack);
    }

    /** Fire, lava or despawn on an item on the ground, which goes unless the events are cancelled. */
    private void ground(String what, int id) {
        Item item = items.get(id);
        boolean kept;
        if (what.equals("burn")) {
            if (!fire(new EntityCombustEvent(item)).isCancelled()) {
                // Fire always lasts 100 ticks rather than the event's duration as in Bukkit, and
                // the damage event follows even when combustion is cancelled.
                item.setFireTicks(100);
            }
            kept = fire(new EntityDamageEvent(item, DamageCause.FIRE)).isCancelled();
        } else if (what.equals("lava")) {
            item.getLocation().getBlock().setType(Material.LAVA);
            kept = fire(new EntityDamageEvent(item, DamageCause.LAVA)).isCancelled();
        } else {
            kept = fire(new ItemDespawnEvent(item)).isCancelled();
        }
        if (!kept) {
            items.remove(id);
        }
        print("item " + id + (kept ? " is still there" : " is gone"));
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.split(" ");
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private List<String> tabComplete(CommandSender sender, String text) {
        String[] words = text.split(" ", -1);
        PluginCommand command = command(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Only the exact lowercased name of a plugin.yml command matches, the first plug-in declaring
     * it winning; Bukkit's command map also knows aliases and the plugin:label form.
     */
    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getCommand(label.toLowerCase()) != null) {
                return plugin.getCommand(label.toLowerCase());
            }
        }
        return null;
    }

    private static String slots(Inventory inventory) {
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                slots.add(slot + "=" + inventory.getItem(slot));
            }
        }
        return String.join(", ", slots);
    }

    private <T extends Event> T fire(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    private void print(String line) {
        output.add(line);
        if (out != null) {
            out.println(line);
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Player getPlayer(String name) {
        // Only a whole name matches, ignoring case; Bukkit's getPlayer(String) also accepts the
        // start of one.
        return players.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy, where Bukkit returns a view that follows joins and quits.
        return List.copyOf(players.values());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and the size unchecked, while Bukkit keeps the holder and rejects
        // sizes that are not a multiple of 9.
        return new Inventory(size, title);
    }
}
