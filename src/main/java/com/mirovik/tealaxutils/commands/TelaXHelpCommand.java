/*
 * Prints a fixed, colored help listing of commands to any sender, grouped under headings and
 * ending with the plugin version. Text is built by joining legacy color codes from the BungeeCord
 * ChatColor enum into plain strings, unlike the Adventure components used by the teleport
 * commands. No permission or argument checks happen here, so every sender, the console included,
 * sees the same lines, including the admin section.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

// Plugin komutları listesi sınıfı
public class TelaXHelpCommand implements CommandExecutor {

    /**
     * Used only to read the plugin version for the footer.
     */
    private final TelaXUtils plugin;

    public TelaXHelpCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    /**
     * Label and arguments are ignored. Every call sends the same lines and returns true, so Bukkit
     * never prints usage text for this command.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Başlık
        sender.sendMessage(ChatColor.GOLD + "=== " + ChatColor.GREEN + "TelaXUtils Komutları" + ChatColor.GOLD + " ===");
        // Empty messages act as blank spacer lines between groups.
        sender.sendMessage("");

        // Genel Komutlar
        sender.sendMessage(ChatColor.YELLOW + "Genel Komutlar:");
        sender.sendMessage(ChatColor.WHITE + "/tealaxhelp" + ChatColor.GRAY + " - Bu yardım menüsünü gösterir");
        sender.sendMessage(ChatColor.WHITE + "/test" + ChatColor.GRAY + " - Plugin test komutu");
        sender.sendMessage(ChatColor.WHITE + "/afk [sebep]" + ChatColor.GRAY + " - AFK moduna gir/çık");
        sender.sendMessage("");

        // Işınlanma Komutları
        sender.sendMessage(ChatColor.YELLOW + "Işınlanma Komutları:");
        sender.sendMessage(ChatColor.WHITE + "/tpa <oyuncu>" + ChatColor.GRAY + " - Oyuncuya ışınlanma isteği gönder");
        sender.sendMessage(ChatColor.WHITE + "/tpahere <oyuncu>" + ChatColor.GRAY + " - Oyuncuyu kendine çağır");
        sender.sendMessage(ChatColor.WHITE + "/tpaccept" + ChatColor.GRAY + " - Işınlanma isteğini kabul et");
        sender.sendMessage(ChatColor.WHITE + "/tpdeny" + ChatColor.GRAY + " - Işınlanma isteğini reddet");
        sender.sendMessage(ChatColor.WHITE + "/tpcancel" + ChatColor.GRAY + " - Gönderilen istekleri iptal et");
        sender.sendMessage(ChatColor.WHITE + "/tpalist" + ChatColor.GRAY + " - Aktif istekleri listele");
        sender.sendMessage(ChatColor.WHITE + "/tpatoggle" + ChatColor.GRAY + " - TPA isteklerini aç/kapat");
        sender.sendMessage("");

        // Ev Komutları
        sender.sendMessage(ChatColor.YELLOW + "Ev Komutları:");
        sender.sendMessage(ChatColor.WHITE + "/home" + ChatColor.GRAY + " - Ev menüsünü aç");
        sender.sendMessage(ChatColor.WHITE + "/home delete <numara>" + ChatColor.GRAY + " - Ev sil");
        sender.sendMessage("");

        // Warp Komutları
        sender.sendMessage(ChatColor.YELLOW + "Warp Komutları:");
        sender.sendMessage(ChatColor.WHITE + "/warp [isim]" + ChatColor.GRAY + " - Warpa ışınlan veya menüyü aç");
        sender.sendMessage(ChatColor.WHITE + "/warp delete <isim>" + ChatColor.GRAY + " - Warp sil");
        sender.sendMessage("");

        // Admin Komutları
        sender.sendMessage(ChatColor.RED + "Admin Komutları (OP gerektirir):");
        // This method only prints these entries. It checks no permission or OP status for them;
        // the heading just describes the requirement.
        sender.sendMessage(ChatColor.WHITE + "/sethome [numara] [isim] [açıklama]" + ChatColor.GRAY + " - Ev belirle");
        sender.sendMessage(ChatColor.WHITE + "/setwarp <isim>" + ChatColor.GRAY + " - Warp oluştur");
        sender.sendMessage(ChatColor.WHITE + "/warp delete <isim>" + ChatColor.GRAY + " - Warp sil");
        sender.sendMessage(ChatColor.WHITE + "/gm <0|1|2|3> [oyuncu]" + ChatColor.GRAY + " - Oyun modunu değiştir");
        sender.sendMessage(ChatColor.WHITE + "/fly [oyuncu]" + ChatColor.GRAY + " - Uçma modunu aç/kapat");
        sender.sendMessage(ChatColor.WHITE + "/speed <1-10> [oyuncu]" + ChatColor.GRAY + " - Hız ayarla");
        sender.sendMessage(ChatColor.WHITE + "/heal [oyuncu]" + ChatColor.GRAY + " - Can fuller");
        sender.sendMessage(ChatColor.WHITE + "/feed [oyuncu]" + ChatColor.GRAY + " - Açlığı doldur");
        sender.sendMessage(ChatColor.WHITE + "/god [oyuncu]" + ChatColor.GRAY + " - God modunu aç/kapat");
        sender.sendMessage(ChatColor.WHITE + "/ipcheck <oyuncu>" + ChatColor.GRAY + " - IP adresini kontrol et");
        sender.sendMessage(ChatColor.WHITE + "/reload" + ChatColor.GRAY + " - Plugin'i yeniden yükle");
        sender.sendMessage("");

        // Alt bilgi
        sender.sendMessage(ChatColor.GOLD + "================================");
        // The version string comes from the plugin's metadata as returned by getPluginMeta.
        sender.sendMessage(ChatColor.GRAY + "Plugin version: " + plugin.getPluginMeta().getVersion());
        sender.sendMessage(ChatColor.YELLOW + "MC'nin /help komutu için /tealaxhelp kullanın!");

        return true;
    }
}
