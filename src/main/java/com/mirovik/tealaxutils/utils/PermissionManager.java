package com.mirovik.tealaxutils.utils;

import com.mirovik.tealaxutils.TelaXUtils;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * İZİN YÖNETİCİSİ (PermissionManager)
 * 
 * İZİN VERİLİR:
 * - Operatörlere (OP)
 * - İzni olan oyunculara (player.hasPermission)
 * - config.yml'de "permissions.default" altında listelenen izinler için herkese
 */
public class PermissionManager {
    private final TelaXUtils plugin;
    /**
     * Herkese açık izinler; oluşturulurken ve reloadConfig ile config.yml'den okunur.
     */
    private List<String> defaultPermissions;
    
    public PermissionManager(TelaXUtils plugin) {
        this.plugin = plugin;
        reloadConfig();
    }
    
    /**
     * Oyuncunun izni var mı?
     */
    public boolean hasPermission(Player player, String node) {
        return player.isOp() || player.hasPermission(node) || defaultPermissions.contains(node);
    }
    
    /**
     * Herkese açık izin listesini config'den yeniden oku
     */
    public void reloadConfig() {
        defaultPermissions = plugin.getConfig().getStringList("permissions.default");
    }
}
