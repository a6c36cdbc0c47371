/*
 * Re-reads the plugin's config file and then the permission manager's configuration, for senders
 * holding "tealaxutils.reload". The success message is sent only after both steps finish. Any
 * exception from either step is shown to the sender and its stack trace printed.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ReloadCommand implements CommandExecutor {

    private final TelaXUtils plugin;

    public ReloadCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if sender has permission
        if (!sender.hasPermission("tealaxutils.reload")) {
            sender.sendMessage(ChatColor.RED + "Bu komutu kullanmak için iznin yok!");
            return true;
        }

        // Reload the configuration
        try {
            // If this step throws, the permission manager reload below is skipped and only the
            // error message is sent.
            plugin.reloadConfig();
            // Reload permission manager
            plugin.getPermissionManager().reloadConfig();
            
            sender.sendMessage(ChatColor.GREEN + "TelaXUtils yapılandırması başarıyla yeniden yüklendi!");
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Yapılandırma yeniden yüklenirken hata oluştu: " + e.getMessage());
            e.printStackTrace();
        }

        // True is returned on every path, so Bukkit never shows the command's usage text.
        return true;
    }
}
