package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * AFK dinleyicisi
 * 
 * - AFK iken çıkan oyuncu sessizce eski haline döndürülür (duyuru ve ışınlanma yok)
 */
public class AFKListener implements Listener {

    private final TelaXUtils plugin;

    public AFKListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getAFKManager().removeAFKSilent(player);
    }
}
