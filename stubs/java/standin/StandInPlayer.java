// Stand-in for a player connected to the server: holds the state a server keeps for a player and
// prints every message and action bar it gets, with its name.
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class StandInPlayer implements Player {
    private static final double MAX_HEALTH = 20.0;

    private final ConsoleServer server;
    private final String name;
    private final UUID uuid;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    boolean online;
    boolean sleeping;
    InetSocketAddress address;
    Location location;
    InventoryView view;
    double health = MAX_HEALTH;
    int foodLevel = 20;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;
    private boolean invulnerable;
    private String listName;

    StandInPlayer(ConsoleServer server, String name, Location spawn) {
        this.server = server;
        this.name = name;
        // The UUID an offline-mode server gives this name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = spawn;
        this.listName = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(name, isOp(), node);
    }

    @Override
    public void sendMessage(String message) {
        server.print(name + ": " + ConsoleServer.plain(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.print(name + ": " + ConsoleServer.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        server.print(name + " [action bar]: " + ConsoleServer.plain(message));
    }

    @Override
    public InetSocketAddress getAddress() {
        return online ? address : null;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** As the server does, a teleport closes an open inventory. */
    @Override
    public boolean teleport(Location destination) {
        // No PlayerTeleportEvent is fired, so the teleport always succeeds, while the server fires
        // one and returns false when a listener cancels it.
        view = null;
        location = destination.clone();
        return true;
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location destination) {
        return CompletableFuture.completedFuture(teleport(destination));
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** As the game does: creative and spectator may fly, survival and adventure may not. */
    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) {
            flying = false;
        }
        allowFlight = flight;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    @Override
    public void setWalkSpeed(float value) {
        walkSpeed = checkSpeed(value);
    }

    @Override
    public void setFlySpeed(float value) {
        flySpeed = checkSpeed(value);
    }

    private static float checkSpeed(float value) {
        if (value < -1f || value > 1f) {
            throw new IllegalArgumentException(value + " is too high or too low (must be between -1 and 1)");
        }
        return value;
    }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > MAX_HEALTH) {
            throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + "(" + value + ")");
        }
        health = value;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute gives the same fixed value of 20 in this stub, while the server keeps a
        // separate value for each attribute.
        return () -> MAX_HEALTH;
    }

    @Override
    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public void setPlayerListName(String newName) {
        listName = newName == null ? name : newName;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent or InventoryCloseEvent for a view already open is fired here,
        // while the server fires them and lets a listener cancel the opening.
        view = new InventoryView(this, inventory);
        return view;
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is fired in this stub, unlike the server, which fires one when an
        // open inventory is closed.
        view = null;
    }

    @Override
    public boolean isSleeping() {
        return sleeping;
    }

    /** What "status NAME" prints. */
    String status() {
        return String.format(java.util.Locale.ROOT,
            "%s at %s, %s, flight allowed %s, flying %s, walk speed %.1f, fly speed %.1f, health %.1f/%.1f, "
                + "food %d, invulnerable %s, effects %s, list name %s, op %s, online %s, address %s, sleeping %s",
            name, location, gameMode, allowFlight, flying, walkSpeed, flySpeed, health, MAX_HEALTH, foodLevel,
            invulnerable, effects.values(), listName, isOp(), online, address, sleeping);
    }
}
