/*
 * Each admin command either checks a single integer argument and writes it into the plugin config,
 * saving to disk at once, or reloads the config from disk. All three return true after any
 * message, so Bukkit's usage text is only shown for an unknown name.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /tpatimeout, /warptimeout and /reloadconfig, chosen by command name. All three require
 * tealaxutils.admin.
 */
public class AdminCommand implements CommandExecutor {
    private final TelaXUtils plugin;
    
    public AdminCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked through sender.hasPermission before the name switch, so a sender without it gets
        // this message for any of the three commands.
        if (!sender.hasPermission("tealaxutils.admin")) {
            sender.sendMessage(ChatColor.RED + "Bu komutu kullanmak için admin izni gerekli!");
            return true;
        }
        
        switch (command.getName().toLowerCase()) {
            case "tpatimeout":
                return handleTPATimeout(sender, args);
            case "warptimeout":
                return handleWarpTimeout(sender, args);
            case "reloadconfig":
                return handleReloadConfig(sender);
            default:
                return false;
        }
    }
    
    private boolean handleTPATimeout(CommandSender sender, String[] args) {
        // Exactly one argument is accepted; "/tpatimeout 30 s" gets the usage line instead.
        if (args.length != 1) {
            sender.sendMessage(ChatColor.YELLOW + "Kullanım: /tpatimeout <saniye>");
            return true;
        }
        
        try {
            int timeout = Integer.parseInt(args[0]);
            // The range is inclusive: 10 and 300 pass, while 9 and 301 are rejected. Input such as
            // "30s" is not a number and goes to the catch below.
            if (timeout < 10 || timeout > 300) {
                sender.sendMessage(ChatColor.RED + "Timeout 10-300 saniye arasında olmalı!");
                return true;
            }
            
            plugin.getConfig().set("tpa.timeout", timeout);
            // saveConfig writes the new value to config.yml, so it survives a restart and a later
            // /reloadconfig.
            plugin.saveConfig();
            
            sender.sendMessage(ChatColor.GREEN + "TPA timeout " + timeout + " saniye olarak ayarlandı!");
            return true;
            
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Geçerli bir sayı girin!");
            return true;
        }
    }
    
    private boolean handleWarpTimeout(CommandSender sender, String[] args) {
        if (args.length != 1) {
            sender.sendMessage(ChatColor.YELLOW + "Kullanım: /warptimeout <saniye>");
            return true;
        }
        
        try {
            int timeout = Integer.parseInt(args[0]);
            // The range is inclusive from 1 to 60, and the value is stored under
            // warp.teleport_delay.
            if (timeout < 1 || timeout > 60) {
                sender.sendMessage(ChatColor.RED + "Timeout 1-60 saniye arasında olmalı!");
                return true;
            }
            
            plugin.getConfig().set("warp.teleport_delay", timeout);
            plugin.saveConfig();
            
            sender.sendMessage(ChatColor.GREEN + "Warp timeout " + timeout + " saniye olarak ayarlandı!");
            return true;
            
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Geçerli bir sayı girin!");
            return true;
        }
    }
    
    private boolean handleReloadConfig(CommandSender sender) {
        // reloadConfig re-reads config.yml and replaces the in-memory values. Both timeout
        // handlers save before returning, so their changes are kept.
        plugin.reloadConfig();
        sender.sendMessage(ChatColor.GREEN + "Config dosyası yeniden yüklendi!");
        return true;
    }
}
