/*
 * Keeps server warps in a concurrent in-memory map. The map is filled from warps.txt in the plugin
 * data folder when the manager is built, and the whole file is rewritten after each create or
 * successful delete. Each line holds name, world, coordinates, yaw, pitch and an optional creator
 * UUID, separated by ';'. Lookups go through a lower-cased key, so they ignore case. getWarp
 * rebuilds a Location only when the warp's world is currently loaded.
 */
package com.mirovik.tealaxutils.managers;

import com.mirovik.tealaxutils.TelaXUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * FILE WARP MANAGER (DOSYA TABANLI WARP YÖNETİMİ)
 * 
 * VERI TAŞIMA FORMATI:
 * Isim;Dünya;X;Y;Z;Yaw;Pitch;OlusturanUUID
 * Örnek: "Spawn;world;100.50;64.00;-200.30;90.00;0.00;550e8400-e29b-41d4-a716-446655440000"
 * 
 * PERFORMANS:
 * - Hafızada yüklü tutulur
 * - Değişiklikte otomatik saklanır
 */
public class FileWarpManager {
    private final TelaXUtils plugin;
    private final File warpsFile;
    /**
     * Keyed by the lower-cased name, so "/warp Spawn" and "/warp spawn" find the same warp. The
     * WarpInfo keeps the name as it was created, which is the label shown in the menu.
     */
    private final Map<String, WarpInfo> warps;
    
    public FileWarpManager(TelaXUtils plugin) {
        this.plugin = plugin;
        this.warpsFile = new File(plugin.getDataFolder(), "warps.txt");
        this.warps = new ConcurrentHashMap<>();
        
        // Loading in the constructor means the map is already populated before any caller can
        // query it.
        loadWarps();
    }
    
    /**
     * Warpları dosyadan yükle
     */
    private void loadWarps() {
        // A missing file is created empty so later saves have a target; if creation fails, loading
        // stops and the map stays empty.
        if (!warpsFile.exists()) {
            try {
                // Ensure parent directory exists
                warpsFile.getParentFile().mkdirs();
                warpsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Warps dosyası oluşturulamadı: " + e.getMessage());
                return;
            }
        }
        
        try (BufferedReader reader = new BufferedReader(new FileReader(warpsFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The '#' check also skips the two header lines that saveAllWarps writes.
                if (line.trim().isEmpty() || line.startsWith("#")) continue; // Skip comments
                
                try {
                    // split drops trailing empty strings, so a line saved with an empty creator
                    // field ends at pitch and yields exactly 7 parts, giving createdBy null.
                    String[] parts = line.split(";");
                    // The creator field is optional, so 7 fields are enough.
                    if (parts.length < 7) continue; // Invalid format
                    
                    String name = parts[0];
                    String world = parts[1];
                    // A malformed number throws here and is caught below, so only that one line is
                    // skipped.
                    double x = Double.parseDouble(parts[2]);
                    double y = Double.parseDouble(parts[3]);
                    double z = Double.parseDouble(parts[4]);
                    float yaw = Float.parseFloat(parts[5]);
                    float pitch = Float.parseFloat(parts[6]);
                    String createdBy = parts.length > 7 ? parts[7] : null;
                    
                    // Two lines whose names differ only in case map to the same key, and the later
                    // line wins.
                    warps.put(name.toLowerCase(Locale.ROOT), new WarpInfo(name, world, x, y, z, yaw, pitch, createdBy));
                } catch (Exception e) {
                    // Log parsing error but continue
                    plugin.getLogger().warning("Warp verisi okunurken hata: " + line + " - " + e.getMessage());
                }
            }
            
            plugin.getLogger().info(warps.size() + " warp yüklendi.");
        } catch (IOException e) {
            plugin.getLogger().severe("Warp verileri yüklenirken hata: " + e.getMessage());
        }
    }
    
    /**
     * Warp verisi saklama
     */
    public void saveAllWarps() {
        // The whole file is rewritten on every save.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(warpsFile))) {
            writer.write("# TelaXUtils Warp Verileri");
            writer.newLine();
            writer.write("# Format: Isim;Dünya;X;Y;Z;Yaw;Pitch;OlusturanUUID");
            writer.newLine();
            
            // The file follows the map's iteration order, not the sorted order of getAllWarps.
            for (WarpInfo warp : warps.values()) {
                // Locale.ROOT keeps '.' as decimal separator so the file parses back
                String line = String.format(Locale.ROOT, "%s;%s;%.2f;%.2f;%.2f;%.2f;%.2f;%s",
                    warp.name.replace(";", ","), // Escape semicolons
                    warp.world,
                    warp.x,
                    warp.y,
                    warp.z,
                    warp.yaw,
                    warp.pitch,
                    warp.createdBy != null ? warp.createdBy : ""
                );
                writer.write(line);
                writer.newLine();
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Warp verileri kaydedilirken hata: " + e.getMessage());
        }
    }
    
    /**
     * Warp konumunu al (yoksa veya dünyası yüklenmemişse null)
     */
    public Location getWarp(String name) {
        // "SPAWN" and "spawn" reach the same entry because of the lower-cased key.
        WarpInfo warp = warps.get(name.toLowerCase(Locale.ROOT));
        if (warp == null) {
            return null;
        }
        
        // The world is resolved by name on every call; an unloaded world returns null just like an
        // unknown warp, so callers cannot tell the two apart.
        World world = plugin.getServer().getWorld(warp.world);
        if (world == null) {
            return null;
        }
        
        return new Location(world, warp.x, warp.y, warp.z, warp.yaw, warp.pitch);
    }
    
    /**
     * Warp var mı?
     */
    public boolean warpExists(String name) {
        return warps.containsKey(name.toLowerCase(Locale.ROOT));
    }
    
    /**
     * Warp oluştur (varsa üzerine yazar)
     */
    public boolean createWarp(String name, Location loc, Player creator) {
        // Any exception while building the record, such as a location whose world is null, is
        // logged and reported as false.
        try {
            // An existing warp with the same name in any case is overwritten, and the new spelling
            // becomes the shown label.
            warps.put(name.toLowerCase(Locale.ROOT), new WarpInfo(
                name,
                loc.getWorld().getName(),
                loc.getX(),
                loc.getY(),
                loc.getZ(),
                loc.getYaw(),
                loc.getPitch(),
                creator.getUniqueId().toString()
            ));
            
            saveAllWarps();
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Warp oluşturulurken hata: " + name + " - " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Warp sil
     */
    public boolean deleteWarp(String name) {
        // Only an actual removal triggers a save, so deleting an unknown name leaves the file as
        // it is.
        if (warps.remove(name.toLowerCase(Locale.ROOT)) != null) {
            saveAllWarps();
            return true;
        }
        return false;
    }
    
    /**
     * Tüm warpları al (isme göre sıralanmış yeni liste)
     */
    public List<WarpInfo> getAllWarps() {
        // The copy lets the caller sort or change the list without touching the map.
        List<WarpInfo> list = new ArrayList<>(warps.values());
        // Case-insensitive ordering puts "alpha" before "Beta", where natural String order would
        // put "Beta" first.
        list.sort(Comparator.comparing(w -> w.name, String.CASE_INSENSITIVE_ORDER));
        return list;
    }
    
    /**
     * Warp bilgi sınıfı
     */
    public static class WarpInfo {
        public final String name;
        public final String world;
        public final double x, y, z;
        public final float yaw, pitch;
        public final String createdBy;
        
        public WarpInfo(String name, String world, double x, double y, double z, float yaw, float pitch, String createdBy) {
            this.name = name;
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.createdBy = createdBy;
        }
        
        public String getName() {
            return name;
        }
        
        public String getWorld() {
            return world;
        }
        
        public double getX() {
            return x;
        }
        
        public double getY() {
            return y;
        }
        
        public double getZ() {
            return z;
        }
        
        public String getCreatedBy() {
            return createdBy;
        }
    }
}
