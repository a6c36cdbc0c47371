package com.mirovik.tealaxutils.utils;

import com.mirovik.tealaxutils.TelaXUtils;

/**
 * AYAR YÖNETİCİSİ (ConfigManager)
 * 
 * - Ayarlar doğrudan plugin.getConfig() ile okunur
 */
public class ConfigManager {
    private final TelaXUtils plugin;
    
    public ConfigManager(TelaXUtils plugin) {
        this.plugin = plugin;
    }
}
