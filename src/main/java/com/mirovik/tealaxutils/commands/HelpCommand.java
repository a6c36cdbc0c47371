/*
 * Prints a fixed, colour-coded list of the plugin's commands to whoever runs it, grouped into
 * general, teleport, home, warp and player sections. An admin section is added only for senders
 * holding "tealaxutils.admin". The list ends with the plugin version read from the plugin's
 * metadata. Label and arguments are ignored.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class HelpCommand implements CommandExecutor {

    /**
     * Kept only to read the version from plugin metadata for the last output line.
     */
    private final TelaXUtils plugin;

    public HelpCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage(ChatColor.GOLD + "=== " + ChatColor.GREEN + "TelaXUtils Komutları" + ChatColor.GOLD + " ===");
        // An empty string is sent as a blank chat line, which keeps the heading apart from the
        // first section.
        sender.sendMessage("");

        // Genel Komutlar
        sender.sendMessage(ChatColor.YELLOW + "Genel Komutlar:");
        sender.sendMessage(ChatColor.WHITE + "/help" + ChatColor.GRAY + " - Bu yardım menüsünü gösterir");
        sender.sendMessage(ChatColor.WHITE + "/test" + ChatColor.GRAY + " - Plugin test komutu");
        sender.sendMessage("");

        // TPA Komutları
        sender.sendMessage(ChatColor.YELLOW + "Işınlanma Komutları:");
        sender.sendMessage(ChatColor.WHITE + "/tpa <oyuncu>" + ChatColor.GRAY + " - Oyuncuya ışınlanma isteği gönder");
        sender.sendMessage(ChatColor.WHITE + "/tpahere <oyuncu>" + ChatColor.GRAY + " - Oyuncuyu kendine çağır");
        sender.sendMessage(ChatColor.WHITE + "/tpaccept" + ChatColor.GRAY + " - Işınlanma isteğini kabul et");
        sender.sendMessage(ChatColor.WHITE + "/tpdeny" + ChatColor.GRAY + " - Işınlanma isteğini reddet");
        sender.sendMessage(ChatColor.WHITE + "/tpcancel" + ChatColor.GRAY + " - Gönderilen istekleri iptal et");
        sender.sendMessage(ChatColor.WHITE + "/tpalist" + ChatColor.GRAY + " - Aktif istekleri listele");
        sender.sendMessage(ChatColor.WHITE + "/tpatoggle" + ChatColor.GRAY + " - TPA isteklerini aç/kapat");
        sender.sendMessage("");

        // Home Komutları
        sender.sendMessage(ChatColor.YELLOW + "Ev Komutları:");
        sender.sendMessage(ChatColor.WHITE + "/sethome [numara] [isim] [açıklama]" + ChatColor.GRAY + " - Ev belirle");
        sender.sendMessage(ChatColor.WHITE + "/home" + ChatColor.GRAY + " - Ev menüsünü aç");
        sender.sendMessage(ChatColor.WHITE + "/home delete <numara>" + ChatColor.GRAY + " - Ev sil");
        sender.sendMessage("");

        // Warp Komutları
        sender.sendMessage(ChatColor.YELLOW + "Warp Komutları:");
        sender.sendMessage(ChatColor.WHITE + "/warp [isim]" + ChatColor.GRAY + " - Warpa ışınlan veya menüyü aç");
        sender.sendMessage(ChatColor.WHITE + "/warp delete <isim>" + ChatColor.GRAY + " - Warp sil");
        sender.sendMessage(ChatColor.WHITE + "/setwarp <isim>" + ChatColor.GRAY + " - Warp oluştur");
        sender.sendMessage("");

        // Oyuncu Komutları
        sender.sendMessage(ChatColor.YELLOW + "Oyuncu Komutları:");
        // These usage strings are plain text. The accepted modes and speed range are not read from
        // or checked against the handlers that run those commands.
        sender.sendMessage(ChatColor.WHITE + "/gm <0|1|2|3> [oyuncu]" + ChatColor.GRAY + " - Oyun modunu değiştir");
        sender.sendMessage(ChatColor.WHITE + "/fly [oyuncu]" + ChatColor.GRAY + " - Uçma modunu aç/kapat");
        sender.sendMessage(ChatColor.WHITE + "/speed <1-10> [oyuncu]" + ChatColor.GRAY + " - Hız ayarla");
        sender.sendMessage(ChatColor.WHITE + "/heal [oyuncu]" + ChatColor.GRAY + " - Can fuller");
        sender.sendMessage(ChatColor.WHITE + "/feed [oyuncu]" + ChatColor.GRAY + " - Açlığı doldur");
        sender.sendMessage(ChatColor.WHITE + "/god [oyuncu]" + ChatColor.GRAY + " - God modunu aç/kapat");
        sender.sendMessage("");

        // Admin Komutları (sadece yetkili oyuncular)
        if (sender.hasPermission("tealaxutils.admin")) {
            // The red heading and its entries are sent only when the permission check above
            // passes. A sender without the permission sees neither the heading nor the entries,
            // and the list goes straight to the closing rule.
            sender.sendMessage(ChatColor.RED + "Admin Komutları:");
            sender.sendMessage(ChatColor.WHITE + "/ipcheck <oyuncu>" + ChatColor.GRAY + " - IP adresini kontrol et");
            sender.sendMessage(ChatColor.WHITE + "/reload" + ChatColor.GRAY + " - Plugin'i yeniden yükle");
            sender.sendMessage("");
        }

        sender.sendMessage(ChatColor.GOLD + "================================");
        // The version is read from the plugin's metadata each time the help is shown, not stored
        // in this class.
        sender.sendMessage(ChatColor.GRAY + "Plugin version: " + plugin.getPluginMeta().getVersion());

        // Returning true on this single path means Bukkit never prints the command's usage string,
        // even when extra arguments were typed.
        return true;
    }
}
