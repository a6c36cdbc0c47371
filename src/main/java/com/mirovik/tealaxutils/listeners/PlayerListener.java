package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Oyuncu giriş/çıkış dinleyicisi
 * 
 * - Girişte oyuncunun IP adresi kaydedilir
 * - Çıkışta tanrı modu takibi bırakılır
 */
public class PlayerListener implements Listener {

    private final TelaXUtils plugin;

    public PlayerListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // IP geçmişine kaydet
        plugin.getIPHistoryManager().recordPlayerIP(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Tanrı modu listesinden sil
        plugin.getGodModeManager().removePlayer(player);
    }
}
