// Stand-in for a Paper server, run from the console: it loads the plug-in from plugin.yml as a
// server does, enables it, and then takes one line at a time (see README.md) until "stop". Three
// worlds, players who join from an address, commands, permissions, events and ticks. Every
// message, action bar and broadcast a player gets is printed with the player's name.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer implements Server {
    private final File directory;
    private final PrintStream out;
    private final Scheduler scheduler;
    private final Events events;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> known = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Map<String, Boolean>> grants = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("Console: " + plain(message));
        }

        @Override
        public void sendMessage(Component message) {
            print("Console: " + plain(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private int connections;

    /** A server whose folder holds plugins/NAME/ and the names of the players who have joined. */
    public ConsoleServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        this.scheduler = new Scheduler(out);
        this.events = new Events(out, scheduler);
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        try {
            File names = new File(directory, "known-players.txt");
            if (names.exists()) {
                Files.readAllLines(names.toPath()).forEach(name -> player(name));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "run"), out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            running = server.handle(line);
        }
        if (running) {
            server.stop();
        }
    }

    /** Reads plugin.yml, makes the main class, sets it up and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin start() throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, info) -> {
                if (info instanceof Map<?, ?> map && map.get("default") != null) {
                    permissionDefaults.put(node.toString().toLowerCase(), map.get("default").toString().toLowerCase());
                }
            });
        }
        String name = description.get("name").toString();
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        // No onLoad step comes between set-up and enabling here, while a server calls onLoad
        // before it enables a plug-in.
        plugin.init(this, description, new File(directory, "plugins/" + name), logger(name));
        print("[server] Enabling " + name + " v" + description.get("version"));
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            print("[server] Error occurred while enabling " + name);
            e.printStackTrace(out);
            events.disablePlugin(plugin);
        }
        print("[server] Done. Type lines such as: join NAME [IP] / NAME /command / tick N / stop");
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Disables the plug-in (onDisable) and lets the async tasks finish. */
    public void stop() {
        print("[server] Stopping the server");
        if (plugin != null && plugin.isEnabled()) {
            events.disablePlugin(plugin);
        }
        scheduler.shutdown();
        print("[server] Stopped");
    }

    /** Runs one console line; false once the line was "stop". */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.isBlank() || line.trim().startsWith("#")) {
                return true;
            } else if (words[0].startsWith("/")) {
                consoleCommand(line.trim().substring(1));
            } else if (words.length > 1 && words[1].startsWith("/")) {
                dispatch(online(words[0]), line.trim().substring(line.indexOf('/') + 1));
            } else if (words[0].equals("stop")) {
                stop();
                return false;
            } else {
                action(words, line);
            }
        } catch (RuntimeException | IOException e) {
            print("[server] Cannot do \"" + line.trim() + "\": " + e.getMessage());
        }
        // Each line waits here until the async tasks finish, which a server never does, so their
        // output always comes before the next line is handled.
        scheduler.awaitAsync();
        return true;
    }

    private void action(String[] words, String line) throws IOException {
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
            case "quit" -> {
                StandInPlayer player = online(words[1]);
                print("[server] " + player.getName() + " left the game");
                events.callEvent(new PlayerQuitEvent(player));
                player.online = false;
                player.sleeping = false;
                player.view = null;
            }
            case "op" -> {
                ops.add(words[1].toLowerCase());
                print("[server] Made " + words[1] + " a server operator");
            }
            case "perm" -> {
                grants.computeIfAbsent(words[1].toLowerCase(), k -> new HashMap<>())
                    .put(words[2].toLowerCase(), Boolean.parseBoolean(words[3]));
                print("[server] " + words[1] + ": " + words[2] + " = " + Boolean.parseBoolean(words[3]));
            }
            case "tick" -> {
                int ticks = Integer.parseInt(words[1]);
                for (int i = 0; i < ticks; i++) {
                    scheduler.tick();
                }
                print("[server] " + ticks + " ticks passed");
            }
            case "tp" -> {
                StandInPlayer player = online(words[1]);
                World world = words.length > 5 ? world(words[5]) : player.getWorld();
                Location at = player.getLocation();
                player.location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), at.getYaw(), at.getPitch());
                print("[server] " + player.getName() + " is at " + player.getLocation());
            }
            case "time" -> {
                World world = world(words[1]);
                world.setTime(Long.parseLong(words[2]));
                print("[server] Time in " + world.getName() + " is " + world.getTime());
            }
            case "bed" -> bed(online(words[1]), words[2]);
            case "click", "drag" -> inventoryAction(online(words[1]), words[0], Integer.parseInt(words[2]));
            case "damage" -> {
                StandInPlayer player = online(words[1]);
                double amount = Double.parseDouble(words[2]);
                if (fire(new EntityDamageEvent(player))) {
                    print("[server] Damage to " + player.getName() + " was cancelled");
                } else if (player.isInvulnerable()) {
                    print("[server] " + player.getName() + " is invulnerable");
                } else {
                    player.health = Math.max(0, player.health - amount);
                    print("[server] " + player.getName() + " took " + amount + " damage, health " + player.health);
                }
            }
            case "hunger" -> {
                StandInPlayer player = online(words[1]);
                FoodLevelChangeEvent event = new FoodLevelChangeEvent(player, Integer.parseInt(words[2]));
                if (fire(event)) {
                    print("[server] Food change for " + player.getName() + " was cancelled");
                } else {
                    player.foodLevel = event.getFoodLevel();
                    print("[server] " + player.getName() + "'s food is " + player.foodLevel);
                }
            }
            case "anvil" -> anvil(online(words[1]), line.trim().split("\\s+", 3)[2]);
            case "status" -> {
                StandInPlayer player = player(words[1]);
                print("[status] " + player.status());
                if (player.view != null) {
                    Inventory top = player.view.getTopInventory();
                    List<String> items = new ArrayList<>();
                    for (int slot = 0; slot < top.getSize(); slot++) {
                        if (top.getItem(slot) != null) {
                            items.add(slot + "=" + describe(top.getItem(slot)));
                        }
                    }
                    print("[status] " + player.getName() + " has \"" + plain(player.view.title()) + "\" open: " + String.join(", ", items));
                }
            }
            default -> print("[server] Unknown line. Lines: join, quit, op, perm, NAME /cmd, /cmd, tick, tp, time, bed, "
                + "click, drag, damage, hunger, anvil, status, stop");
        }
    }

    private void join(String name, String ip) throws IOException {
        StandInPlayer player = player(name);
        if (player.online) {
            throw new IllegalArgumentException(name + " is already online");
        }
        player.address = new InetSocketAddress(InetAddress.getByName(ip), 50000 + ++connections);
        player.online = true;
        Files.createDirectories(directory.toPath());
        Files.write(new File(directory, "known-players.txt").toPath(), known.values().stream().map(Player::getName).toList());
        print("[server] " + player.getName() + " joined the game from " + ip);
        // Only the join event is fired here, while a server first fires its login events, which a
        // plug-in could use to turn the player away.
        events.callEvent(new PlayerJoinEvent(player));
    }

    private void bed(StandInPlayer player, String what) {
        if (what.equals("enter")) {
            if (fire(new PlayerBedEnterEvent(player))) {
                print("[server] " + player.getName() + " could not go to bed");
            } else {
                player.sleeping = true;
                print("[server] " + player.getName() + " is in bed; time in " + player.getWorld().getName() + " is " + player.getWorld().getTime());
            }
        } else {
            player.sleeping = false;
            events.callEvent(new PlayerBedLeaveEvent(player));
            print("[server] " + player.getName() + " left the bed; time in " + player.getWorld().getName() + " is " + player.getWorld().getTime());
        }
    }

    /** A click takes the item from the slot unless a plug-in cancels it; a drag lays items out. */
    private void inventoryAction(StandInPlayer player, String what, int slot) {
        InventoryView view = player.view;
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        boolean cancelled = fire(what.equals("click") ? new InventoryClickEvent(view, slot) : new InventoryDragEvent(view));
        if (!cancelled && what.equals("click") && view.getTopInventory().getItem(slot) != null) {
            // An allowed click just empties the slot, whereas on a server the item goes to the
            // player's cursor.
            view.getTopInventory().setItem(slot, null);
        }
        print("[server] " + player.getName() + " " + what + " in slot " + slot + " was " + (cancelled ? "cancelled" : "allowed"));
    }

    /** The anvil names a sheet of paper with the typed text; plug-ins may change the result. */
    private void anvil(StandInPlayer player, String text) {
        // The result here is always a sheet of paper named with the typed text, not an item taken
        // from the anvil's slots as on a server.
        ItemStack result = new ItemStack(Material.PAPER);
        ItemMeta meta = result.getItemMeta();
        meta.displayName(Component.text(text));
        result.setItemMeta(meta);
        PrepareAnvilEvent event = new PrepareAnvilEvent(new AnvilInventory(text), result);
        events.callEvent(event);
        print("[server] Anvil result for " + player.getName() + ": " + (event.getResult() == null ? "none" : describe(event.getResult())));
    }

    private static String describe(ItemStack item) {
        Component name = item.hasItemMeta() ? item.getItemMeta().displayName() : null;
        if (name == null) {
            return item.getType().name();
        }
        List<String> colours = new ArrayList<>();
        collectColours(name, colours);
        return "\"" + plain(name) + "\"" + (colours.isEmpty() ? "" : " " + colours);
    }

    private static void collectColours(Component component, List<String> colours) {
        TextColor colour = component.color();
        if (colour != null && !colours.contains(colour.toString())) {
            colours.add(colour.toString());
        }
        component.children().forEach(child -> collectColours(child, colours));
    }

    private boolean fire(Event event) {
        events.callEvent(event);
        return event.isCancelled();
    }

    /** A command typed at the console: plug-ins see it first, and may cancel it. */
    private void consoleCommand(String commandLine) {
        if (fire(new ServerCommandEvent(console, commandLine))) {
            print("[server] Console command was cancelled: /" + commandLine);
            return;
        }
        dispatch(console, commandLine);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // A server also knows each command as "plugin:command", with the plug-in's name lower-cased.
        String prefix = plugin == null ? "" : plugin.getName().toLowerCase() + ":";
        PluginCommand command = plugin == null ? null : plugin.getCommand(label.startsWith(prefix) ? label.substring(prefix.length()) : label);
        if (command != null) {
            try {
                command.execute(sender, label, args);
            } catch (RuntimeException e) {
                sender.sendMessage("An internal error occurred while attempting to perform this command");
                e.printStackTrace(out);
            }
        } else if (label.equals("tellraw") && args.length > 1) {
            // Only "text" and "extra" are read, so colours, "translate" and other keys print
            // nothing, and the only selector is @a, unlike the game's own tellraw.
            String text = jsonText(JsonParser.parseString(commandLine.split(" ", 3)[2]));
            for (Player target : args[0].equals("@a") ? getOnlinePlayers() : List.of(online(args[0]))) {
                target.sendMessage(text);
            }
        } else {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    private static String jsonText(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        StringBuilder text = new StringBuilder();
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(part -> text.append(jsonText(part)));
        } else if (json.isJsonObject()) {
            if (json.getAsJsonObject().has("text")) {
                text.append(json.getAsJsonObject().get("text").getAsString());
            }
            if (json.getAsJsonObject().has("extra")) {
                text.append(jsonText(json.getAsJsonObject().get("extra")));
            }
        }
        return text.toString();
    }

    void print(String text) {
        out.println(text);
    }

    static String plain(String legacyText) {
        return legacyText.replaceAll("\u00a7[0-9a-fk-orxA-FK-ORX]", "");
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** An explicit grant, else the plugin.yml default, else ops only. */
    boolean hasPermission(String name, boolean op, String node) {
        Boolean grant = grants.getOrDefault(name.toLowerCase(), Map.of()).get(node.toLowerCase());
        if (grant != null) {
            return grant;
        }
        String declared = permissionDefaults.getOrDefault(node.toLowerCase(), "op");
        return switch (declared) {
            case "true" -> true;
            case "false" -> false;
            // Other spellings that Bukkit reads as not-op, such as "!operator" or "notadmin", fall
            // to the default below here and count as op only.
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    private StandInPlayer player(String name) {
        return known.computeIfAbsent(name.toLowerCase(), k -> new StandInPlayer(this, name, worlds.get("world").getSpawnLocation()));
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = known.get(name.toLowerCase());
        if (player == null || !player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        World world = worlds.get(name);
        if (world == null) {
            throw new IllegalArgumentException("No world " + name);
        }
        return world;
    }

    /** Stand-in for tests: how many listener objects the plug-in registered. */
    public long listenerCount() {
        return events.listenerCount();
    }

    @Override
    public Events getPluginManager() {
        return events;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return known.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return known.values().stream().filter(player -> player.online).toList();
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        for (StandInPlayer player : getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public int broadcast(Component message) {
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return getOnlinePlayers().size() + 1;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // The owner is dropped here, whereas Bukkit's inventory keeps it as its holder.
        return new Inventory(size, title);
    }
}
