package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles clicks in the "Evlerim" inventory. It takes the home number from the clicked item's lore
 * and teleports, with the same countdown as warps.
 */
public class HomeGUIListener implements Listener {

    private final TelaXUtils plugin;

    public HomeGUIListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();

        // This matches an unstyled "Evlerim" title exactly. A title with any colour or decoration
        // is not equal and is ignored.
        if (event.getView().title().equals(Component.text("Evlerim"))) {
            // Cancelling comes before the empty-slot check, so no click in this view moves items,
            // including clicks on empty slots.
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
                return;
            }
            
            ItemStack item = event.getCurrentItem();
            if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
                return;
            }
            
            // Only GRASS_BLOCK items are treated as homes. Other named items are ignored silently.
            if (item.getType() == Material.GRASS_BLOCK) {
                if (item.getItemMeta().hasLore()) {
                    for (Component loreLine : item.getItemMeta().lore()) {
                        String loreText = PlainTextComponentSerializer.plainText().serialize(loreLine);
                        
                        // For a lore line like "Ev #3 (dünya)", the split gives "3 (dünya)" and
                        // the digit split keeps "3". If no digit follows "#", parseInt("") throws
                        // and the next lore line is tried.
                        if (loreText.contains("Ev #")) {
                            try {
                                String[] parts = loreText.split("Ev #");
                                if (parts.length > 1) {
                                    String numberPart = parts[1].split("[^0-9]")[0];
                                    int homeNumber = Integer.parseInt(numberPart);
                                    // This is read on every click, so config changes apply without
                                    // a restart.
                                    final int delay = plugin.getConfig().getInt("home.teleport_delay", 3);
                                    
                                    if (delay > 0) {
                                        player.sendMessage(Component.text("Eve ışınlanmaya " + delay + " saniye içinde başlanacak... Hareket etme!").color(NamedTextColor.YELLOW));
                                        SchedulerCompat.runTimer(plugin, new SchedulerCompat.TimerTask() {
                                            int countdown = delay;
                                            // The start spot is taken when the task is created,
                                            // i.e. at the click.
                                            Location startLoc = player.getLocation();
                                            boolean isTeleporting = false;
                                            
                                            @Override
                                            public void run(SchedulerCompat.Cancellable cancel) {
                                                if (!player.isOnline()) {
                                                    cancel.cancel();
                                                    return;
                                                }
                                                
                                                // Hareket kontrolü
                                                if (!isTeleporting) {
                                                    try {
                                                        Location currentLoc = player.getLocation();
                                                        if (!startLoc.getWorld().equals(currentLoc.getWorld()) ||
                                                            startLoc.distance(currentLoc) > 0.1) {
                                                            player.sendMessage(Component.text("Hareket ettiğin için ışınlanma iptal edildi!").color(NamedTextColor.RED));
                                                            player.closeInventory();
                                                            cancel.cancel();
                                                            return;
                                                        }
                                                    } catch (Exception ex) {
                                                        // Konum alınamazsa geri sayıma devam et
                                                    }
                                                }
                                                
                                                // The timing matches warps: delay 3 shows 3, 2 and 1
                                                // at ticks 0, 20 and 40, then teleports at tick 60.
                                                if (countdown > 0) {
                                                    player.sendActionBar(Component.text("Işınlanma: " + countdown + " saniye").color(NamedTextColor.YELLOW));
                                                    countdown--;
                                                } else {
                                                    // Set just before the final teleport so that run
                                                    // skips nothing it needs; the task is cancelled
                                                    // right after.
                                                    isTeleporting = true;
                                                    plugin.getHomeManager().teleportHome(player, homeNumber);
                                                    player.sendMessage(Component.text("Ev #" + homeNumber + "'a ışınlandın!").color(NamedTextColor.GREEN));
                                                    player.closeInventory();
                                                    cancel.cancel();
                                                }
                                            }
                                        }, 0L, 20L);
                                    } else {
                                        plugin.getHomeManager().teleportHome(player, homeNumber);
                                        player.sendMessage(Component.text("Ev #" + homeNumber + "'a ışınlandın!").color(NamedTextColor.GREEN));
                                        player.closeInventory();
                                    }
                                    // Reached only after a number parsed, so the "could not read"
                                    // message below is skipped.
                                    return;
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
                
                // Shown when no lore line yields a home number, including items with no lore.
                player.sendMessage(Component.text("Ev numarası okunamadı!").color(NamedTextColor.RED));
            }
        }
    }
}
