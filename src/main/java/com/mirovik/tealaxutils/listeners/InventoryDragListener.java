package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Envanter sürükleme dinleyicisi
 * 
 * - Ev menüsünde ("Evlerim") ve warp menüsünde ("Warplar") eşya sürüklenemez
 * - Başlıklar HomeGUIListener ve WarpGUIListener ile aynı şekilde karşılaştırılır
 */
public class InventoryDragListener implements Listener {

    private final TelaXUtils plugin;

    public InventoryDragListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        Component title = event.getView().title();
        
        if (title.equals(Component.text("Evlerim"))
                || title.equals(Component.text("Warplar").color(NamedTextColor.DARK_AQUA))) {
            event.setCancelled(true);
        }
    }
}
