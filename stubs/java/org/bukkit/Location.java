// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Locale;

public class Location implements Cloneable {
    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    /** As the server does: locations in two different worlds cannot be measured. */
    public double distance(Location o) {
        if (o == null || o.world == null || world == null || !world.getName().equals(o.world.getName())) {
            throw new IllegalArgumentException("Cannot measure distance between "
                + (world == null ? null : world.getName()) + " and " + (o == null || o.world == null ? null : o.world.getName()));
        }
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Gives the world name and three coordinates to two decimals, which tests match as text,
        // unlike Bukkit's Location, whose toString lists every field by name.
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f", world == null ? "?" : world.getName(), x, y, z);
    }
}
