/*
 * Confirms the plugin is loaded and prints its version. For a player it also shows the god-mode
 * state, and with the tealaxutils.god permission it flips that state and reports the new value, so
 * each run toggles it again.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

// Test komutları için
public class TestCommand implements CommandExecutor {

    private final TelaXUtils plugin;

    public TestCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage(ChatColor.GREEN + "TelaXUtils çalışıyor!");
        sender.sendMessage(ChatColor.YELLOW + "Plugin version: " + plugin.getPluginMeta().getVersion());
        
        // Console senders get only the first two lines.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            sender.sendMessage(ChatColor.AQUA + "Oyuncu: " + player.getName());
            // The state is printed before any toggle, so it can be compared with the value
            // reported after.
            sender.sendMessage(ChatColor.LIGHT_PURPLE + "God mode: " + plugin.getGodModeManager().isGodMode(player));
            
            // God mode toggle test, only with the /god permission
            if (plugin.getPermissionManager().hasPermission(player, "tealaxutils.god")) {
                plugin.getGodModeManager().toggleGodMode(player);
                boolean newGodMode = plugin.getGodModeManager().isGodMode(player);
                sender.sendMessage(ChatColor.GOLD + "God mode değiştirildi: " + newGodMode);
            }
        }
        
        return true;
    }
}
