package com.mirovik.tealaxutils.utils;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.managers.CacheManager;

/**
 * PERFORMANS YARDIMCISI (PerformanceOptimizer)
 * 
 * - Menü listeleri gibi verileri kısa süreli önbellekler
 * - Ayrı bir önbellek tutmaz, eklentinin CacheManager'ını kullanır
 * - Eklenti aktif değilse (getInstance() null) hiçbir şey yapmaz
 */
public final class PerformanceOptimizer {
    
    private PerformanceOptimizer() {
    }
    
    /**
     * Eklentinin önbellek yöneticisi; eklenti aktif değilse veya başlatma yarıda kaldıysa null
     */
    private static CacheManager getCacheManager() {
        TelaXUtils plugin = TelaXUtils.getInstance();
        return plugin != null ? plugin.getCacheManager() : null;
    }
    
    /**
     * Değeri verilen süre (milisaniye) boyunca önbellekle
     */
    public static void cache(String key, Object value, long ttlMillis) {
        CacheManager cacheManager = getCacheManager();
        if (cacheManager != null) {
            cacheManager.put(key, value, ttlMillis);
        }
    }
    
    /**
     * Önbellekteki değeri al; yoksa, süresi dolduysa veya türü farklıysa null
     */
    public static <T> T getCached(String key, Class<T> type) {
        CacheManager cacheManager = getCacheManager();
        if (cacheManager == null) {
            return null;
        }
        Object value = cacheManager.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
    
    /**
     * Önbelleği tamamen boşalt (menüler bir sonraki açılışta yeniden oluşturulur)
     */
    public static void cleanupCache() {
        CacheManager cacheManager = getCacheManager();
        if (cacheManager != null) {
            cacheManager.clear();
        }
    }
    
    /**
     * Plugin kapanırken önbelleği boşalt
     */
    public static void shutdown() {
        cleanupCache();
    }
}
