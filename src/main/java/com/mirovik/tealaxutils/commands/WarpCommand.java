package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.managers.FileWarpManager;
import com.mirovik.tealaxutils.utils.PerformanceOptimizer;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Serves the /warp, /setwarp and /delwarp labels from one executor. Any other label falls to the
 * default case and returns false, so Bukkit prints the usage text.
 */
public class WarpCommand implements CommandExecutor {

    private final TelaXUtils plugin;

    public WarpCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This is checked before dispatch, so it disables all three labels. A missing key counts
        // as enabled. Returning true keeps Bukkit from printing usage.
        if (!plugin.getConfig().getBoolean("commands.warp.enabled", true)) {
            sender.sendMessage(Component.text("Warp sistemi şuan kapalı!").color(NamedTextColor.RED));
            return true;
        }
        
        // The switch uses the registered command name, lowercased, so an alias reaches the same
        // case.
        switch (command.getName().toLowerCase()) {
            case "warp":
                // "/warp delete <name>" drops the first argument so handleDelWarp gets the same
                // shape as "/delwarp <name>". A warp literally named "delete" therefore cannot be
                // reached by "/warp delete".
                if (args.length > 0 && args[0].equalsIgnoreCase("delete")) {
                    return handleDelWarp(sender, Arrays.copyOfRange(args, 1, args.length));
                }
                return handleWarp(sender, args);
            case "setwarp":
                return handleSetWarp(sender, args);
            case "delwarp":
                return handleDelWarp(sender, args);
            default:
                return false;
        }
    }

    /**
     * With no arguments this opens the GUI. Otherwise args[0] is the warp name and any further
     * arguments are ignored. Only players can use it.
     */
    public boolean handleWarp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu sadece oyuncular kullanabilir!").color(NamedTextColor.RED));
            return true;
        }
        Player player = (Player) sender;

        if (args.length == 0) {
            // GUI'yi aç
            openWarpGUI(player);
            return true;
        }

        String warpName = args[0];
        Location loc = plugin.getWarpManager().getWarp(warpName);
        if (loc == null) {
            player.sendMessage(Component.text("'" + warpName + "' adında bir warp bulunamadı!").color(NamedTextColor.RED));
            return true;
        }

        // The delay is in seconds and the timer period is 20 ticks. With delay 3, the runs at
        // ticks 0, 20 and 40 show 3, 2 and 1, and the run at tick 60 teleports. A delay of zero or
        // less teleports at once.
        int delay = plugin.getConfig().getInt("warp.teleport_delay", 3);
        
        if (delay > 0) {
            player.sendMessage(Component.text("Işınlanmaya " + delay + " saniye içinde başlanacak... Hareket etme!").color(NamedTextColor.YELLOW));
            // Movement is measured against this spot, which is captured once at command time, not
            // per tick.
            Location startLoc = player.getLocation();
            
            SchedulerCompat.runTimer(plugin, new SchedulerCompat.TimerTask() {
                int countdown = delay;
                
                @Override
                public void run(SchedulerCompat.Cancellable cancel) {
                    if (!player.isOnline()) {
                        cancel.cancel();
                        return;
                    }

                    // Check for movement
                    Location currentLoc = player.getLocation();
                    // The world test comes first because Location.distance throws for locations in
                    // different worlds. Only x/y/z count, so turning the head is allowed, but
                    // drifting more than 0.5 blocks cancels.
                    if (!startLoc.getWorld().equals(currentLoc.getWorld()) || startLoc.distance(currentLoc) > 0.5) {
                        player.sendMessage(Component.text("Hareket ettiğin için ışınlanma iptal edildi!").color(NamedTextColor.RED));
                        cancel.cancel();
                        return;
                    }

                    if (countdown <= 0) {
                        // Teleport
                        player.teleportAsync(loc);
                        player.sendMessage(Component.text("'" + warpName + "' adlı warpa ışınlandın!").color(NamedTextColor.GREEN));
                        cancel.cancel();
                    } else {
                        player.sendActionBar(Component.text("Işınlanma: " + countdown + " saniye").color(NamedTextColor.YELLOW));
                        countdown--;
                    }
                }
            }, 0L, 20L);
        } else {
            player.teleport(loc);
            player.sendMessage(Component.text("'" + warpName + "' adlı warpa ışınlandın!").color(NamedTextColor.GREEN));
        }
        return true;
    }

    /**
     * Console senders get the same message as players without permission. Exactly one argument,
     * the name, is accepted.
     */
    public boolean handleSetWarp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        Player player = (Player) sender;

        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.setwarp")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(Component.text("Kullanım: /setwarp <isim>").color(NamedTextColor.YELLOW));
            return true;
        }

        String warpName = args[0];
        
        // Check if warp already exists
        if (plugin.getWarpManager().warpExists(warpName)) {
            player.sendMessage(Component.text("Bu warp zaten mevcut! Üzerine yazılıyor...").color(NamedTextColor.YELLOW));
        }
        
        // The warp stores the player's current location.
        if (plugin.getWarpManager().createWarp(warpName, player.getLocation(), player)) {
            player.sendMessage(Component.text("'" + warpName + "' adlı warp başarıyla oluşturuldu!").color(NamedTextColor.GREEN));
            
            // Clean up the cache after adding a warp
            PerformanceOptimizer.cleanupCache();
        } else {
            player.sendMessage(Component.text("Warp oluşturulurken bir hata oluştu!").color(NamedTextColor.RED));
        }
        return true;
    }

    public boolean handleDelWarp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        Player player = (Player) sender;

        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.delwarp")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(Component.text("Kullanım: /warp delete <isim>").color(NamedTextColor.YELLOW));
            return true;
        }

        String warpName = args[0];
        
        // This is checked first so that "not found" and a failed delete give different messages.
        if (!plugin.getWarpManager().warpExists(warpName)) {
            sender.sendMessage(Component.text("'" + warpName + "' adında bir warp bulunamadı!").color(NamedTextColor.RED));
            return true;
        }
        
        if (plugin.getWarpManager().deleteWarp(warpName)) {
            sender.sendMessage(Component.text("'" + warpName + "' adlı warp başarıyla silindi!").color(NamedTextColor.GREEN));
            
            // Clean up the cache after deleting a warp
            PerformanceOptimizer.cleanupCache();
        } else {
            sender.sendMessage(Component.text("Warp silinirken bir hata oluştu!").color(NamedTextColor.RED));
        }
        return true;
    }
    
    private void openWarpGUI(Player player) {
        // Use the cached warp list if available
        String cacheKey = "warps_list";
        // The cache hands back a raw List, hence the unchecked cast to WarpInfo.
        @SuppressWarnings("unchecked")
        List<FileWarpManager.WarpInfo> warps = PerformanceOptimizer.getCached(cacheKey, List.class);
        
        if (warps == null) {
            warps = plugin.getWarpManager().getAllWarps();
            // The freshly loaded list is cached with a lifetime argument of 300000.
            PerformanceOptimizer.cache(cacheKey, warps, 300000L);
        }
        
        // Empty list: only a chat message, no inventory.
        if (warps.isEmpty()) {
            player.sendMessage(Component.text("Henüz warp yok! Adminlerden warp oluşturmasını iste.")
                .color(NamedTextColor.YELLOW));
            return;
        }
        
        // The inventory size must be a multiple of 9. This rounds up to whole rows, capped at 54
        // (six rows). For example, 10 warps give 18 and 60 warps give 54.
        int size = 9;
        while (size < warps.size() && size < 54) {
            size += 9;
        }
        
        Inventory inv = Bukkit.createInventory(null, size, Component.text("Warplar").color(NamedTextColor.DARK_AQUA));
        
        try {
            // Item i goes in slot i, so slots follow the order of getAllWarps. Warps past the
            // last slot are left out.
            ItemStack[] items = new ItemStack[Math.min(warps.size(), size)];
            
            for (int i = 0; i < items.length; i++) {
                FileWarpManager.WarpInfo warp = warps.get(i);
                
                ItemStack item = new ItemStack(Material.ENDER_PEARL);
                ItemMeta meta = item.getItemMeta();
                
                meta.displayName(Component.text(warp.getName()).color(NamedTextColor.AQUA));
                
                ArrayList<Component> lore = new ArrayList<>();
                lore.add(Component.text("Dünya: ").color(NamedTextColor.GRAY)
                    .append(Component.text(warp.getWorld()).color(NamedTextColor.WHITE)));
                
                // "%.0f" rounds each coordinate to a whole number, e.g. 12.6 becomes 13.
                String formattedCoords = String.format("%.0f, %.0f, %.0f", warp.getX(), warp.getY(), warp.getZ());
                lore.add(Component.text("Konum: ").color(NamedTextColor.GRAY)
                    .append(Component.text(formattedCoords).color(NamedTextColor.WHITE)));
                
                // createdBy is parsed as a UUID string. A malformed value throws and is swallowed,
                // so the creator line is left out but the item is still built.
                if (warp.getCreatedBy() != null) {
                    try {
                        // Bukkit.getPlayer only finds online players, so a creator who is offline
                        // or unknown shows as "Çevrimdışı".
                        Player creator = Bukkit.getPlayer(UUID.fromString(warp.getCreatedBy()));
                        if (creator != null && creator.isOnline()) {
                            lore.add(Component.text("Oluşturan: ").color(NamedTextColor.GRAY)
                                .append(Component.text(creator.getName()).color(NamedTextColor.WHITE)));
                        } else {
                            lore.add(Component.text("Oluşturan: ").color(NamedTextColor.GRAY)
                                .append(Component.text("Çevrimdışı").color(NamedTextColor.DARK_GRAY)));
                        }
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
                
                lore.add(Component.text("Işınlanmak için tıkla!").color(NamedTextColor.YELLOW));
                meta.lore(lore);
                
                item.setItemMeta(meta);
                items[i] = item;
            }
            
            inv.setContents(items);
            player.openInventory(inv);
            
        } catch (Exception e) {
            // Any failure while building the items lands here. The player gets a chat error and no
            // inventory opens.
            plugin.getLogger().warning("Warp GUI oluşturma hatası: " + e.getMessage());
            player.sendMessage(Component.text("GUI açılırken hata oluştu!").color(NamedTextColor.RED));
        }
    }
}
