/*
 * Handles the sethome, home and delhome commands for players, after checking the
 * "commands.home.enabled" switch and rejecting non-player senders. Setting a home parses or picks
 * a slot number, builds a name and an optional multi-word description, checks the number against
 * the player's maximum and passes it to the home manager. The home command deletes via a "delete"
 * sub-argument, teleports to a numbered home, or opens an inventory menu listing homes. The menu
 * reads through a per-player cache, and PerformanceOptimizer.cleanupCache is called before each
 * new home is stored.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.managers.FileHomeManager;
import com.mirovik.tealaxutils.utils.PerformanceOptimizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HomeCommand implements CommandExecutor {

    private final TelaXUtils plugin;

    public HomeCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A missing key counts as enabled. This check runs before the sender type check, so the
        // console also gets the disabled message.
        if (!plugin.getConfig().getBoolean("commands.home.enabled", true)) {
            sender.sendMessage(ChatColor.RED + "Home sistemi şuan kapalı!");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Bu komutu sadece oyuncular kullanabilir!");
            return true;
        }

        Player player = (Player) sender;

        // Dispatch uses the registered command name, so an alias reaches the same case. An unknown
        // command returns false, and Bukkit then shows the usage.
        switch (command.getName().toLowerCase()) {
            case "sethome":
                return handleSetHome(player, args);
            case "home":
                return handleHome(player, args);
            case "delhome":
                return handleDelHome(player, args);
            default:
                return false;
        }
    }

    /**
     * Handles three argument shapes. "/sethome 2 Base near spawn" gives number 2, name "Base" and
     * description "near spawn". "/sethome Base" gives the lowest free number and name "Base". A
     * bare "/sethome" gives the lowest free number and the name "Ev #n".
     */
    private boolean handleSetHome(Player player, String[] args) {
        int homeNumber;
        String name = null;
        String description = null;

        if (args.length >= 1) {
            try {
                // Any integer is accepted here, including 0 or negatives; the range check further
                // down rejects those.
                homeNumber = Integer.parseInt(args[0]);
                if (args.length >= 2) {
                    name = args[1];
                } else {
                    // With only a number given, the name defaults to "Ev #" plus that number, for
                    // example "Ev #2".
                    name = "Ev #" + homeNumber;
                }
                if (args.length >= 3) {
                    // Arguments from index 2 onward are joined with single spaces, so
                    // ["2","Base","near","spawn"] becomes "near spawn".
                    StringBuilder descBuilder = new StringBuilder();
                    for (int i = 2; i < args.length; i++) {
                        if (i > 2) descBuilder.append(" ");
                        descBuilder.append(args[i]);
                    }
                    description = descBuilder.toString();
                }
            } catch (NumberFormatException e) {
                // Eğer ilk argüman sayı değilse, otomatik olarak en uygun numarayı seç
                List<FileHomeManager.HomeInfo> existingHomes = plugin.getHomeManager().getHomes(player);
                // A one-element array is used because the lambda can only capture effectively
                // final locals. Counting starts at 1 and goes up while any existing home holds the
                // candidate number. With homes 1, 2 and 4, the result is 3.
                int[] nextHomeNumber = {1};
                while (existingHomes.stream().anyMatch(h -> h.getHomeNumber() == nextHomeNumber[0])) {
                    nextHomeNumber[0]++;
                }
                homeNumber = nextHomeNumber[0];
                
                // İlk argümanı isim olarak kullan
                name = args[0];
                // The non-numeric first argument has already become the name, so the description
                // starts at index 1. For ["Base","by","lake"] it becomes "by lake".
                if (args.length >= 2) {
                    StringBuilder descBuilder = new StringBuilder();
                    for (int i = 1; i < args.length; i++) {
                        if (i > 1) descBuilder.append(" ");
                        descBuilder.append(args[i]);
                    }
                    description = descBuilder.toString();
                }
            }
        } else {
            // Argüman yoksa otomatik olarak en uygun numarayı seç
            List<FileHomeManager.HomeInfo> existingHomes = plugin.getHomeManager().getHomes(player);
            // Same lowest-free-number search as above. With no homes at all, the result is 1.
            int[] nextHomeNumber = {1};
            while (existingHomes.stream().anyMatch(h -> h.getHomeNumber() == nextHomeNumber[0])) {
                nextHomeNumber[0]++;
            }
            homeNumber = nextHomeNumber[0];
            name = "Ev #" + homeNumber;
        }

        int maxHomes = plugin.getHomeManager().getMaxHomes(player);
        // Explicit and auto-picked numbers are both checked against 1 and getMaxHomes. With a
        // maximum of 3 and homes 1 to 3 already set, the auto-picked 4 is rejected.
        if (homeNumber < 1 || homeNumber > maxHomes) {
            // Numbers below 1 also reach this branch. "/sethome 0" therefore gets this maximum
            // message too.
            player.sendMessage(ChatColor.RED + "En fazla " + maxHomes + " ev belirleyebilirsin!");
            return true;
        }

        // Cache'i temizle
        PerformanceOptimizer.cleanupCache();

        // Ev ayarla
        plugin.getHomeManager().setHome(player, homeNumber, name, description);
        // No confirmation is sent here. Every path returns true, so Bukkit never shows the sethome
        // usage.
        return true;
    }

    private boolean handleHome(Player player, String[] args) {
        // "delete" is matched case-insensitively and dropped from the arguments, so "/home delete
        // 3" runs exactly as "/delhome 3".
        if (args.length > 0 && args[0].equalsIgnoreCase("delete")) {
            return handleDelHome(player, Arrays.copyOfRange(args, 1, args.length));
        }
        // The empty check comes before any numeric parsing. A player with no homes gets the hint
        // even for "/home 5".
        List<FileHomeManager.HomeInfo> homes = plugin.getHomeManager().getHomes(player);
        if (homes.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "Henüz evin yok! /sethome komutu ile ev belirle.");
            return true;
        }

        if (args.length >= 1) {
            try {
                int homeNumber = Integer.parseInt(args[0]);
                // The number is looked up in the fetched list first, so a missing home produces a
                // message instead of reaching teleportHome.
                FileHomeManager.HomeInfo home = homes.stream()
                        .filter(h -> h.getHomeNumber() == homeNumber)
                        .findFirst()
                        .orElse(null);
                
                if (home == null) {
                    player.sendMessage(ChatColor.RED + "Ev #" + homeNumber + " bulunamadı!");
                    return true;
                }
                plugin.getHomeManager().teleportHome(player, homeNumber);
                player.sendMessage(ChatColor.GREEN + "Ev #" + homeNumber + "'a ışınlandın!");
                return true;
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Ev numarası bir sayı olmalı!");
                return true;
            }
        }

        // With no arguments the menu opens. The freshly fetched list is passed in, but openHomeGUI
        // may show a cached one instead.
        openHomeGUI(player, homes);
        return true;
    }

    /**
     * When the cache already holds an entry under "homes_<uuid>", that list is shown instead of
     * the homes argument. Otherwise the argument is stored under the key with a lifetime of 300000
     * ms.
     */
    private void openHomeGUI(Player player, List<FileHomeManager.HomeInfo> homes) {
        // Cache kontrolü
        String cacheKey = "homes_" + player.getUniqueId();
        // The warning is suppressed because getCached is given the raw List.class, so the element
        // type is not checked.
        @SuppressWarnings("unchecked")
        List<FileHomeManager.HomeInfo> cachedHomes = PerformanceOptimizer.getCached(cacheKey, List.class);
        
        if (cachedHomes == null) {
            cachedHomes = homes;
            PerformanceOptimizer.cache(cacheKey, cachedHomes, 300000L); // 5 dakika
        }

        if (cachedHomes.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "Henüz evin yok! /sethome komutu ile ev belirle.");
            return;
        }

        // GUI'yi oluştur - slot sayısını 9'un katı yap
        int size = Math.min(54, ((cachedHomes.size() + 8) / 9) * 9);
        // The size computed just above rounds the home count up to whole rows of 9 and caps it at
        // 54. One home gives 9 slots, 10 homes give (18/9)*9 = 18, and 9 homes give 9.
        Inventory inv = Bukkit.createInventory(null, size, Component.text("Evlerim"));

        // Evleri batch olarak ekle
        try {
            // Önce item'ları hazırla
            ItemStack[] items = new ItemStack[cachedHomes.size()];
            // One grass block is built per home in list order, so slot i holds the i-th home.
            for (int i = 0; i < cachedHomes.size(); i++) {
                FileHomeManager.HomeInfo home = cachedHomes.get(i);
                ItemStack item = new ItemStack(Material.GRASS_BLOCK);
                ItemMeta meta = item.getItemMeta();
                // A null name falls back to "Ev #" plus the home number, the same form sethome
                // uses by default.
                meta.displayName(Component.text((home.getName() != null ? home.getName() : "Ev #" + home.getHomeNumber()))
                        .color(NamedTextColor.GREEN));
                
                List<Component> loreList = new ArrayList<>();
                loreList.add(Component.text("Ev #" + home.getHomeNumber()).color(NamedTextColor.GRAY));
                loreList.add(Component.text("Dünya: ").color(NamedTextColor.GRAY)
                        .append(Component.text(home.getWorld()).color(NamedTextColor.WHITE)));
                loreList.add(Component.text("Konum: ").color(NamedTextColor.GRAY)
                        .append(Component.text(String.format("%.0f, %.0f, %.0f", home.getX(), home.getY(), home.getZ())).color(NamedTextColor.WHITE)));
                loreList.add(Component.text(""));
                loreList.add(Component.text("Işınlanmak için tıkla!").color(NamedTextColor.YELLOW));
                meta.lore(loreList);
                
                item.setItemMeta(meta);
                items[i] = item;
            }
            
            // Tüm item'ları tek seferde GUI'ye ekle
            inv.setContents(items);
            // All items are placed in one setContents call before the menu opens. Slots past the
            // last home stay empty.
            player.openInventory(inv);
        } catch (Exception e) {
            // Any exception while building or opening the menu is logged and reported to the
            // player, and no menu is shown.
            plugin.getLogger().warning("Home GUI oluşturma hatası: " + e.getMessage());
            player.sendMessage(ChatColor.RED + "GUI açılırken hata oluştu!");
        }
    }

    private boolean handleDelHome(Player player, String[] args) {
        // Exactly one argument is required. From handleHome this is the argument left after
        // "delete" is removed, so "/home delete" alone lands here.
        if (args.length != 1) {
            player.sendMessage(ChatColor.YELLOW + "Kullanım: /home delete <ev_numarası>");
            return true;
        }

        int homeNumber;
        try {
            homeNumber = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Ev numarası bir sayı olmalı!");
            return true;
        }
        // deleteHome's boolean decides the reply. False is reported with one message covering both
        // a missing home and a failed delete.
        if (plugin.getHomeManager().deleteHome(player, homeNumber)) {
            player.sendMessage(ChatColor.GREEN + "Ev #" + homeNumber + " başarıyla silindi!");
        } else {
            player.sendMessage(ChatColor.RED + "Ev bulunamadı veya silinirken bir hata oluştu!");
        }
        return true;
    }
}
