// Stand-in for the Bukkit API: the item types the plug-in and the stand-in use.
package org.bukkit;

public enum Material {
    AIR, GRASS_BLOCK, ENDER_PEARL, PAPER
}
