/*
 * Stops players in god mode from losing health or hunger. Damage and food-level events for a
 * Player are cancelled whenever the god mode manager reports that player as active. Events for
 * other entities are not touched.
 */
package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

/**
 * Tanrı modu koruma dinleyicisi
 * 
 * - Tanrı modundaki oyuncu hasar almaz
 * - Tanrı modundaki oyuncunun açlığı düşmez
 */
public class GodModeProtectionListener implements Listener {

    private final TelaXUtils plugin;

    public GodModeProtectionListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        // Damage events fire for every entity, so non-players return before the manager lookup.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        
        if (plugin.getGodModeManager().isGodMode(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        
        if (plugin.getGodModeManager().isGodMode(player)) {
            // Cancelling blocks every food change, gains as well as losses, while god mode is on.
            event.setCancelled(true);
        }
    }
}
