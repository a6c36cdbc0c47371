/*
 * Looks up address information for an admin, taking either a dotted IPv4 address or a player name.
 * Non-op senders must be players who pass the permission manager's "tealaxutils.ipcheck" check.
 * For a name it shows online status with the live address and port, or, for offline players, the
 * last record stored by IPHistoryManager. For an address it reports country info from
 * IPHistoryManager, then searches offline players for the first stored record with that address.
 * Each query is written to the server log.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.managers.IPHistoryManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class IPCheckCommand implements CommandExecutor {

    private final TelaXUtils plugin;
    /**
     * Fetched once in the constructor, so the plugin's IPHistoryManager must already exist when
     * this command is created.
     */
    private final IPHistoryManager ipHistoryManager;
    private static final Pattern IP_PATTERN = Pattern.compile("^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");

    public IPCheckCommand(TelaXUtils plugin) {
        this.plugin = plugin;
        this.ipHistoryManager = plugin.getIPHistoryManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Op değilse: oyuncu olmayanları reddet, oyuncuların iznini kontrol et
        if (!sender.isOp()) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Bu komutu kullanmak için iznin yok!");
                return true;
            }

            Player player = (Player) sender;
            if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.ipcheck")) {
                sender.sendMessage(ChatColor.RED + "Bu komutu kullanmak için iznin yok!");
                return true;
            }
        }

        // Anything other than exactly one argument shows the usage and example lines.
        if (args.length != 1) {
            sender.sendMessage(ChatColor.YELLOW + "Kullanım: /ipcheck <oyuncu|ip>");
            sender.sendMessage(ChatColor.GRAY + "Örnek: /ipcheck OyuncuAdı veya /ipcheck 192.168.1.1");
            return true;
        }

        String target = args[0];
        
        // Eğer girdi bir IP adresi ise direkt IP sorgula
        if (IP_PATTERN.matcher(target).matches()) {
            checkIP(sender, target);
            return true;
        }
        
        // Değilse oyuncu adı olarak kontrol et
        checkPlayer(sender, target);
        return true;
    }

    private void checkPlayer(CommandSender sender, String playerName) {
        // Only online players are found here. A null result sends the lookup to the stored-record
        // branch.
        Player target = Bukkit.getPlayerExact(playerName);
        boolean isOnline = target != null;

        sender.sendMessage(ChatColor.GREEN + "=== IP Sorgulama Sonuçları ===");
        sender.sendMessage(ChatColor.YELLOW + "Oyuncu: " + ChatColor.WHITE + playerName);
        sender.sendMessage(ChatColor.YELLOW + "Durum: " + (isOnline ? ChatColor.GREEN + "Çevrimiçi" : ChatColor.RED + "Çevrimdışı"));
        
        // Sorguyu logla
        plugin.getLogger().info(sender.getName() + " kullanıcısı " + playerName + " oyuncusunun IP adresini kontrol etti.");
        
        if (isOnline) {
            // The address and port come from the player's live connection, not from stored
            // history.
            String ip = target.getAddress().getAddress().getHostAddress();
            sender.sendMessage(ChatColor.YELLOW + "Mevcut IP: " + ChatColor.WHITE + ip);
            sender.sendMessage(ChatColor.YELLOW + "Port: " + ChatColor.WHITE + target.getAddress().getPort());

            // IP'nin ülke bilgisini al
            ipHistoryManager.getIPInfo(ip, record -> {
                // This line is sent from the callback handed to getIPInfo and prints the country
                // text of the record passed to it.
                sender.sendMessage(ChatColor.YELLOW + "Ülke Bilgisi: " + ChatColor.WHITE + record.getCountryInfo());
            });
        } else {
            // Çevrimdışı oyuncunun son kaydedilen IP'sini göster
            IPHistoryManager.IPRecord playerRecord = ipHistoryManager.getPlayerIPRecord(playerName);
            // A null record means IPHistoryManager holds nothing under that name, which the
            // following messages report.
            if (playerRecord != null) {
                sender.sendMessage(ChatColor.YELLOW + "Son Kaydedilen IP: " + ChatColor.WHITE + playerRecord.getIp());
                sender.sendMessage(ChatColor.YELLOW + "Ülke Bilgisi: " + ChatColor.WHITE + playerRecord.getCountryInfo());
                sender.sendMessage(ChatColor.YELLOW + "Kayıt Tarihi: " + ChatColor.WHITE + playerRecord.getFormattedDate());
            } else {
                sender.sendMessage(ChatColor.RED + "Bu oyuncunun IP kaydı bulunamadı!");
                sender.sendMessage(ChatColor.GRAY + "Oyuncu daha önce server'a hiç girmemiş olabilir.");
            }
        }
    }

    /**
     * Called only with input that already matched IP_PATTERN.
     */
    private void checkIP(CommandSender sender, String ip) {
        sender.sendMessage(ChatColor.GREEN + "=== IP Sorgulama Sonuçları ===");
        sender.sendMessage(ChatColor.YELLOW + "IP Adresi: " + ChatColor.WHITE + ip);
        
        // IP'nin geçerli olup olmadığını kontrol et
        try {
            // For a literal numeric address, InetAddress.getByName only parses the text and does
            // no name lookup. The catch therefore fires only if parsing fails.
            InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            sender.sendMessage(ChatColor.RED + "Geçersiz IP adresi!");
            return;
        }

        // IP adresini logla
        plugin.getLogger().info(sender.getName() + " kullanıcısı " + ip + " IP adresini sorguladı.");

        // IP'nin ülke bilgisini al
        ipHistoryManager.getIPInfo(ip, record -> {
            sender.sendMessage(ChatColor.YELLOW + "Ülke Bilgisi: " + ChatColor.WHITE + record.getCountryInfo());
            
            // Son kaydı bu IP olan ilk oyuncuyu bul
            boolean foundPlayer = false;
            // Every offline player known to the server is checked in turn. The loop stops at the
            // first whose stored record's IP string equals the queried text exactly, so only one
            // owner is ever reported.
            for (OfflinePlayer offlinePlayer : plugin.getServer().getOfflinePlayers()) {
                IPHistoryManager.IPRecord playerRecord = ipHistoryManager.getPlayerIPRecord(offlinePlayer.getName());
                if (playerRecord != null && playerRecord.getIp().equals(ip)) {
                    sender.sendMessage(ChatColor.YELLOW + "IP Sahibi: " + ChatColor.WHITE + playerRecord.getPlayerName());
                    sender.sendMessage(ChatColor.YELLOW + "Son Giriş: " + ChatColor.WHITE + playerRecord.getFormattedDate());
                    foundPlayer = true;
                    break;
                }
            }
            
            // Sent only when the whole scan finds no stored record with this address.
            if (!foundPlayer) {
                sender.sendMessage(ChatColor.GRAY + "Bu IP adresi kayıtlı hiçbir oyuncuya ait değil.");
            }
        });
    }
}
