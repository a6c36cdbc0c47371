/*
 * Handles clicks in the warp menu inventory. Any click in a view titled "Warplar" in dark aqua is
 * cancelled. A click on an item whose display name is coloured aqua teleports the player to the
 * warp named by that name's plain text, looked up through the plugin's warp manager. With a
 * positive configured delay, a repeating task counts down once per run and aborts if the player
 * goes offline or moves. With a zero or negative delay the teleport happens at once.
 */
package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Warp GUI tıklama dinleyicisi
 * 
 * - GUI içinde eşya alınamaz/taşınamaz
 * - Warp butonlarına tıklanınca ışınlanma başlar
 */
public class WarpGUIListener implements Listener {
    
    private final TelaXUtils plugin;
    
    public WarpGUIListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Envanter tıklamalarını yakalar ve GUI içindeki warp ışınlanmalarını işler
     * 
     * TEKNIK DETAYLAR:
     * - Sadece bizim GUI'miz (title: "Warplar") işlenir
     * - GUI içindeki tüm envanter etkileşimleri engellenir
     * - Sadece warp butonlarına tıklanıyorsa ışınlanma gerçekleşir
     * 
     * @param event Envanter tıklama eventi
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Sadece oyuncular
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        
        // Sadece bizim GUI'de çalış
        if (!event.getView().title().equals(Component.text("Warplar").color(NamedTextColor.DARK_AQUA))) return;
        
        // Envantere alınamaz
        event.setCancelled(true);
        // Both cancelling and denying happen before any item check, so every click anywhere in
        // this view is blocked. That includes empty slots, non-button items and the player's own
        // inventory in the lower half.
        event.setResult(Event.Result.DENY);
        
        // Boş slotlara veya hava türündeki eşyalara tıklama = ignore et
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
        
        // Meta verilerini kontrol et
        ItemStack item = event.getCurrentItem();
        // Items without a custom display name are not treated as warp buttons and are ignored.
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;
        
        // Warp isimini çıkar
        Component displayNameComponent = item.getItemMeta().displayName();
        // Only names whose root component is coloured AQUA count as buttons. A name coloured only
        // in its child components has a null root colour and is skipped.
        if (displayNameComponent == null || displayNameComponent.color() == null || 
            !displayNameComponent.color().equals(NamedTextColor.AQUA)) return;
        
        // Plain-text serialization drops all colour, so the warp key is the visible label text,
        // e.g. an aqua "spawn" gives "spawn". That string is used for the lookup as is.
        String warpName = PlainTextComponentSerializer.plainText().serialize(displayNameComponent);
        
        // Teleport gecikmesi kontrolü
        int delay = plugin.getConfig().getInt("warp.teleport_delay", 3); // Varsayılan 3 saniye
        
        // The delay is read from config on every click. Zero or any negative value takes the
        // instant branch below.
        if (delay > 0) {
            // Gecikmeli ışınlanma
            player.sendMessage(ChatColor.YELLOW + "Işınlanmaya " + delay + " saniye içinde başlanacak... Hareket etme!");
            
            // Initial delay is 0 and the period is 20 ticks. With delay 3, the runs at 0, 1 and 2
            // seconds show 3, 2 and 1, and the run at 3 seconds teleports.
            SchedulerCompat.runTimer(plugin, new SchedulerCompat.TimerTask() {
                // Each click creates its own task object, so several clicks start several
                // independent countdowns.
                int countdown = delay;
                // Captured when the task is created, at the click, as the reference point for the
                // movement check.
                Location startLoc = player.getLocation();
                // Set just before the teleport, so any run after that skips the movement check.
                boolean isTeleporting = false;
                
                @Override
                public void run(SchedulerCompat.Cancellable cancel) {
                    // Going offline stops the task without a message or teleport.
                    if (!player.isOnline()) {
                        cancel.cancel();
                        return;
                    }
                    
                    // Eğer zaten ışınlanmışsa kontrol etme
                    if (!isTeleporting) {
                        // Eğer oyuncu hareket ettiyse işlemi iptal et
                        try {
                            Location currentLoc = player.getLocation();
                            // A world change or a move of more than 0.1 blocks cancels the
                            // teleport. Turning the head alone doesn't count, because distance
                            // uses only x, y and z. Distance across worlds throws, so the world
                            // test comes first.
                            if (!startLoc.getWorld().equals(currentLoc.getWorld()) || 
                                startLoc.distance(currentLoc) > 0.1) {
                                player.sendMessage(Component.text("Hareket ettiğin için ışınlanma iptal edildi!").color(NamedTextColor.RED));
                                player.closeInventory();
                                cancel.cancel();
                                return;
                            }
                        } catch (Exception e) {
                            // Ignore exception
                        }
                    }
                    
                    // The number is shown before it is decremented, so the bar starts at the
                    // configured value and never shows 0.
                    if (countdown > 0) {
                        player.sendActionBar(Component.text("Işınlanma: " + countdown + " saniye").color(NamedTextColor.YELLOW));
                        countdown--;
                    } else {
                        // Işınlan!
                        isTeleporting = true;
                        // The warp is resolved only when the countdown ends, so a warp removed
                        // during the wait produces the not-found message.
                        Location warpLoc = plugin.getWarpManager().getWarp(warpName);
                        if (warpLoc != null) {
                            player.teleport(warpLoc);
                            player.sendMessage(ChatColor.GREEN + warpName + " adlı warpa ışınlandın!");
                        } else {
                            player.sendMessage(ChatColor.RED + "Warp bulunamadı!");
                        }
                        // The inventory closes whether or not the warp was found, and the task
                        // cancels itself so it doesn't repeat.
                        player.closeInventory();
                        cancel.cancel();
                    }
                }
            }, 0L, 20L); // Her 1 saniyede bir çalıştır
        } else {
            // Warp lokasyonunu bul ve gecikmesiz ışınlan
            Location warpLoc = plugin.getWarpManager().getWarp(warpName);
            // Immediate path: same lookup, messages and inventory close as the timed branch, but
            // with no movement check.
            if (warpLoc != null) {
                player.teleport(warpLoc);
                player.sendMessage(ChatColor.GREEN + warpName + " adlı warpa ışınlandın!");
            } else {
                player.sendMessage(ChatColor.RED + "Warp bulunamadı!");
            }
            player.closeInventory();
        }
    }
}
