package com.mirovik.tealaxutils.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ÖNBELLEK YÖNETICISI (CacheManager)
 * 
 * - Veriler bellekte önbelleklenir
 * - TTL (Time To Live) ile süresi dolan girdiler silinir
 * 
 * TEKNİK YAPISI:
 * - ConcurrentHashMap: Thread-safe erişim
 * - Her girdi kendi bitiş zamanı ile kaydedilir
 * 
 * KULLANIM ÖRNEĞİ:
 * cacheManager.put("key", value, 300000); // 5 dakika
 * Object result = cacheManager.get("key");
 */
public class CacheManager {
    private final Map<String, Object> cache = new ConcurrentHashMap<>();
    private final Map<String, Long> cacheTimes = new ConcurrentHashMap<>();
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private final long defaultTTL = 5 * 60 * 1000L; // 5 minutes default
    
    public void put(String key, Object value) {
        put(key, value, defaultTTL);
    }
    
    public void put(String key, Object value, long ttlMillis) {
        // Expiry is an absolute time. A put at 1000 ms with TTL 300000 stays live up to 301000. A
        // TTL close to Long.MAX_VALUE overflows to a negative time, so the entry reads as expired
        // at once. It is stored before the value, so a reader never finds a value without one.
        cacheTimes.put(key, System.currentTimeMillis() + ttlMillis);
        cache.put(key, value);
    }
    
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Long expiry = cacheTimes.get(key);
        // The expiry instant itself still counts as live (<=). cleanup uses > for the same
        // boundary.
        if (expiry != null && System.currentTimeMillis() <= expiry) {
            return (T) cache.get(key);
        } else {
            // Missing or expired, remove it
            cache.remove(key);
            cacheTimes.remove(key);
            return null;
        }
    }
    
    public boolean contains(String key) {
        Long expiry = cacheTimes.get(key);
        if (expiry != null && System.currentTimeMillis() <= expiry) {
            return cache.containsKey(key);
        } else {
            cache.remove(key);
            cacheTimes.remove(key);
            return false;
        }
    }
    
    public void remove(String key) {
        cache.remove(key);
        cacheTimes.remove(key);
    }
    
    public void cleanup() {
        long currentTime = System.currentTimeMillis();
        // Expired keys are gathered first and removed in a second pass.
        List<String> expiredKeys = new ArrayList<>();
        
        for (Map.Entry<String, Long> entry : cacheTimes.entrySet()) {
            if (currentTime > entry.getValue()) {
                expiredKeys.add(entry.getKey());
            }
        }
        
        for (String key : expiredKeys) {
            cache.remove(key);
            cacheTimes.remove(key);
        }
    }
    
    public void clear() {
        cache.clear();
        cacheTimes.clear();
    }
    
    public int size() {
        // Returns the count after dropping expired entries, which costs a full scan of the expiry
        // map.
        cleanup(); // Clean expired entries before returning size
        return cache.size();
    }
}
