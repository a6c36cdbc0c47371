// Stand-in for the Bukkit API: a world with its clock, weather and spawn point.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class World {
    public enum Environment {
        NORMAL, NETHER, THE_END
    }

    private final String name;
    private final UUID uid;
    private final Environment environment;
    private long fullTime = 1000;
    private boolean storm;
    private boolean thundering;

    public World(String name, Environment environment) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes());
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** Time of day, 0 to 23999. */
    public long getTime() {
        return Math.floorMod(fullTime, 24000L);
    }

    /** Moves the clock forward to the given time of day, keeping the day count as the server does. */
    public void setTime(long time) {
        fullTime += Math.floorMod(time - fullTime, 24000L);
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        fullTime = time;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream()
            .filter(p -> p.getWorld() == this)
            .collect(Collectors.toList());
    }
}
