/*
 * Handles the AFK commands. onCommand checks the commands.afk.enabled switch, that the sender is a
 * player, and that they hold tealaxutils.afk, and only then dispatches. The AFK point exists only
 * in the plugin config under afk.location: /setafk writes it, /delafk removes it, and
 * getAFKLocation reads it back each time /afk starts AFK mode, while AFKManager tracks which
 * players are AFK.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.managers.AFKManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /afk, /setafk and /delafk, chosen by the command name. Before anyone can go AFK, an AFK
 * point must be stored under afk.location in the config.
 */
public class AFKCommand implements CommandExecutor {
    private final TelaXUtils plugin;
    /**
     * Copied from the plugin once at construction, so the plugin must have created its AFKManager
     * before this command is built.
     */
    private final AFKManager afkManager;
    
    public AFKCommand(TelaXUtils plugin) {
        this.plugin = plugin;
        this.afkManager = plugin.getAFKManager();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The switch defaults to true when the key is absent. It is checked before the player
        // check, so the console also gets the disabled message.
        if (!plugin.getConfig().getBoolean("commands.afk.enabled", true)) {
            sender.sendMessage(Component.text("AFK komutları şuan kapalı!").color(NamedTextColor.RED));
            return true;
        }
        
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu sadece oyuncular kullanabilir!").color(NamedTextColor.RED));
            return true;
        }
        
        Player player = (Player) sender;
        
        // This base permission gates all three commands, so /setafk and /delafk each need it in
        // addition to their own permission.
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.afk")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        switch (command.getName().toLowerCase()) {
            case "afk":
                return handleAFK(player, args);
            case "setafk":
                return handleSetAFKLocation(player, args);
            case "delafk":
                return handleDelAFK(player, args);
            default:
                // Returning false makes Bukkit reply with the command's usage text.
                return false;
        }
    }
    
    /**
     * Toggles AFK mode. For example, "/afk eating lunch" gives the reason "eating lunch", while no
     * arguments leave reason null, and the message then omits the reason part.
     */
    private boolean handleAFK(Player player, String[] args) {
        String reason = null;
        
        if (args.length > 0) {
            reason = String.join(" ", args);
        }
        
        // Leaving AFK mode does not read the AFK point, so a player can still exit after the point
        // has been deleted.
        if (afkManager.isAFK(player)) {
            afkManager.removeAFK(player);
            player.sendMessage(Component.text("AFK modundan çıktın").color(NamedTextColor.GREEN));
        } else {
            Location afkLocation = getAFKLocation();
            // null here covers a point that was never set, a world that is not loaded, and a read
            // that threw.
            if (afkLocation == null) {
                player.sendMessage(Component.text("AFK noktası ayarlanmamış! Önce /setafk ile bir AFK noktası belirleyin.").color(NamedTextColor.RED));
                return true;
            }
            
            afkManager.setAFK(player, reason, afkLocation);
            player.sendMessage(Component.text("AFK moduna geçtin" + (reason != null ? " (Sebep: " + reason + ")" : "")).color(NamedTextColor.YELLOW));
        }
        
        return true;
    }
    
    private boolean handleSetAFKLocation(Player player, String[] args) {
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.setafk")) {
            player.sendMessage(Component.text("AFK noktası belirlemek için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        // Stored as separate keys, with yaw and pitch included, so getAFKLocation can rebuild the
        // exact position and facing.
        Location location = player.getLocation();
        plugin.getConfig().set("afk.location.world", location.getWorld().getName());
        plugin.getConfig().set("afk.location.x", location.getX());
        plugin.getConfig().set("afk.location.y", location.getY());
        plugin.getConfig().set("afk.location.z", location.getZ());
        plugin.getConfig().set("afk.location.yaw", location.getYaw());
        plugin.getConfig().set("afk.location.pitch", location.getPitch());
        // Written to disk at once, so the point survives a restart or a /reloadconfig.
        plugin.saveConfig();
        
        player.sendMessage(Component.text("AFK noktası başarıyla ayarlandı!").color(NamedTextColor.GREEN));
        return true;
    }
    
    private boolean handleDelAFK(Player player, String[] args) {
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.delafk")) {
            player.sendMessage(Component.text("AFK noktasını silmek için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        if (!plugin.getConfig().contains("afk.location.world")) {
            player.sendMessage(Component.text("AFK noktası zaten ayarlanmamış!").color(NamedTextColor.RED));
            return true;
        }
        
        // Setting the section to null removes every afk.location key, so the contains check fails
        // afterwards.
        plugin.getConfig().set("afk.location", null);
        plugin.saveConfig();
        
        player.sendMessage(Component.text("AFK noktası başarıyla silindi!").color(NamedTextColor.GREEN));
        return true;
    }
    
    /**
     * Rebuilds the AFK point from the config. It returns null when the world key is missing, when
     * no loaded world has that name, or when reading throws. A missing coordinate key reads as
     * 0.0.
     */
    private Location getAFKLocation() {
        if (!plugin.getConfig().contains("afk.location.world")) {
            return null;
        }
        
        try {
            String worldName = plugin.getConfig().getString("afk.location.world");
            double x = plugin.getConfig().getDouble("afk.location.x");
            double y = plugin.getConfig().getDouble("afk.location.y");
            double z = plugin.getConfig().getDouble("afk.location.z");
            // Yaw and pitch are written as floats but read back through getDouble, so they are
            // cast to float again.
            float yaw = (float) plugin.getConfig().getDouble("afk.location.yaw");
            float pitch = (float) plugin.getConfig().getDouble("afk.location.pitch");
            
            // World kontrolü
            World world = plugin.getServer().getWorld(worldName);
            if (world == null) {
                return null;
            }
            
            return new Location(world, x, y, z, yaw, pitch);
        } catch (Exception e) {
            return null;
        }
    }
}
