/*
 * Keeps every player's numbered homes in memory, keyed by UUID, and mirrors them to a
 * semicolon-separated text file in the plugin data folder. The constructor loads the file once.
 * setHome and deleteHome change the in-memory list and then rewrite the whole file through
 * saveHomes, and shutdown writes it one last time. Each player's list is kept sorted by home
 * number, and teleportHome rebuilds a Location from the stored world name and coordinates.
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
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * FILE HOME MANAGER (DOSYA TABANLI EV YÖNETİMİ)
 * 
 * VERI TAŞIMA FORMATI:
 * UUID;EvNumarası;Dünya;X;Y;Z;Yaw;Pitch;İsim
 * Örnek: "550e8400-e29b-41d4-a716-446655440000;1;world;100.50;64.00;-200.30;90.00;0.00;Evim"
 * 
 * PERFORMANS:
 * - Hafızada yüklü tutulur
 * - Değişiklikte otomatik saklanır
 */
public class FileHomeManager {
    private final TelaXUtils plugin;
    private final File homesFile;
    /**
     * The outer map is concurrent, but each player's list is a plain ArrayList.
     */
    private final Map<UUID, List<HomeInfo>> playerHomes;
    
    public FileHomeManager(TelaXUtils plugin) {
        this.plugin = plugin;
        this.homesFile = new File(plugin.getDataFolder(), "homes.txt");
        this.playerHomes = new ConcurrentHashMap<>();
        
        // Loading runs in the constructor, so the map is filled before any other method can be
        // called.
        loadHomes();
    }
    
    /**
     * Evleri dosyadan yükle
     */
    private void loadHomes() {
        // A missing file is created empty. If creation fails, the method returns and the manager
        // starts with no homes.
        if (!homesFile.exists()) {
            try {
                // Ensure parent directory exists
                homesFile.getParentFile().mkdirs();
                homesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Homes dosyası oluşturulamadı: " + e.getMessage());
                return;
            }
        }
        
        try (BufferedReader reader = new BufferedReader(new FileReader(homesFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with '#' are skipped, which covers the two header
                // lines that saveHomes writes.
                if (line.trim().isEmpty() || line.startsWith("#")) continue; // Skip comments
                
                try {
                    String[] parts = line.split(";");
                    // Eight fields are the minimum and a ninth is the name. Fields after the
                    // ninth, which an unreplaced ';' in a name would produce, are ignored.
                    if (parts.length < 8) continue; // Invalid format
                    
                    // A malformed UUID or number throws into the catch below, so only that line is
                    // logged and skipped and loading continues.
                    UUID playerUuid = UUID.fromString(parts[0]);
                    int homeNumber = Integer.parseInt(parts[1]);
                    String world = parts[2];
                    double x = Double.parseDouble(parts[3]);
                    double y = Double.parseDouble(parts[4]);
                    double z = Double.parseDouble(parts[5]);
                    float yaw = Float.parseFloat(parts[6]);
                    float pitch = Float.parseFloat(parts[7]);
                    // A line without a name field gets a default, e.g. home 2 becomes "Ev #2".
                    String name = parts.length > 8 ? parts[8] : "Ev #" + homeNumber;
                    
                    // Repeated home numbers for one player in the file are kept as separate
                    // entries here.
                    playerHomes.computeIfAbsent(playerUuid, k -> new ArrayList<>())
                               .add(new HomeInfo(homeNumber, world, x, y, z, yaw, pitch, name));
                } catch (Exception e) {
                    // Log parsing error but continue
                    plugin.getLogger().warning("Ev verisi okunurken hata: " + line + " - " + e.getMessage());
                }
            }
            
            // Sort homes by number for each player
            for (List<HomeInfo> homes : playerHomes.values()) {
                // Sorting once after the whole file is read gives number order whatever order the
                // lines had.
                homes.sort(Comparator.comparingInt(h -> h.homeNumber));
            }
            
            // The logged count is of players, not of homes.
            plugin.getLogger().info(playerHomes.size() + " oyuncunun ev verisi yüklendi.");
        } catch (IOException e) {
            plugin.getLogger().severe("Ev verileri yüklenirken hata: " + e.getMessage());
        }
    }
    
    /**
     * Ev verisi saklama
     */
    public void saveHomes() {
        // FileWriter truncates the file, so each save rewrites every home from memory.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(homesFile))) {
            writer.write("# MirovikUtils Ev Verileri");
            writer.newLine();
            writer.write("# Format: UUID;EvNo;Dünya;X;Y;Z;Yaw;Pitch;Isim");
            writer.newLine();
            
            for (Map.Entry<UUID, List<HomeInfo>> entry : playerHomes.entrySet()) {
                // %.2f rounds coordinates and angles to two decimals, so x = 100.456 is written as
                // 100.46 and reloads as that value.
                for (HomeInfo home : entry.getValue()) {
                    // Locale.ROOT keeps '.' as decimal separator so the file parses back
                    String line = String.format(Locale.ROOT, "%s;%d;%s;%.2f;%.2f;%.2f;%.2f;%.2f;%s",
                        entry.getKey(),
                        home.homeNumber,
                        home.world,
                        home.x,
                        home.y,
                        home.z,
                        home.yaw,
                        home.pitch,
                        home.name != null ? home.name.replace(";", ",") : "Ev #" + home.homeNumber // Escape semicolons
                    );
                    writer.write(line);
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Ev verileri kaydedilirken hata: " + e.getMessage());
        }
    }
    
    /**
     * Ev ayarla
     */
    public void setHome(Player player, int homeNumber, String name, String description) {
        // The home is the player's current position, with the world stored by name only.
        Location loc = player.getLocation();
        UUID playerUuid = player.getUniqueId();
        
        // Sanitize name (remove semicolons, newlines and '#')
        if (name != null) {
            // Replacing ';' and line breaks keeps the name inside one field of one line, matching
            // how the loader reads lines and splits on ';'. For example, "a;b" is stored as "a,b".
            name = name.replace(";", ",")
                       .replace("\n", " ")
                       .replace("\r", " ")
                       .replace("#", "");
        }
        
        // computeIfAbsent hands back the player's live list, so the removal, add and sort below
        // change the map directly.
        List<HomeInfo> homes = playerHomes.computeIfAbsent(playerUuid, k -> new ArrayList<>());
        
        // Remove if already exists
        homes.removeIf(h -> h.homeNumber == homeNumber);
        
        // Add new home
        homes.add(new HomeInfo(
            homeNumber,
            loc.getWorld().getName(),
            loc.getX(),
            loc.getY(),
            loc.getZ(),
            loc.getYaw(),
            loc.getPitch(),
            name
        ));
        
        // Sort homes by number
        homes.sort(Comparator.comparingInt(h -> h.homeNumber));
        
        // The whole file is rewritten on every set, before the confirmation is sent.
        saveHomes();
        player.sendMessage(Component.text("Ev #" + homeNumber + " (" + name + ") başarıyla ayarlandı!").color(NamedTextColor.GREEN));
    }
    
    /**
     * Oyuncunun tüm evlerini al (sıralanmış)
     */
    public List<HomeInfo> getHomes(Player player) {
        // Returns the stored list itself, so a caller's changes to it reach the map. For a player
        // with no homes it returns a new empty list that is not stored.
        return playerHomes.getOrDefault(player.getUniqueId(), new ArrayList<>());
    }
    
    /**
     * Evine ışınlan
     */
    public boolean teleportHome(Player player, int homeNumber) {
        List<HomeInfo> homes = getHomes(player);
        for (HomeInfo home : homes) {
            if (home.homeNumber == homeNumber) {
                // World'ü kontrol et
                if (plugin.getServer().getWorld(home.world) == null) {
                    // The world is looked up by name at teleport time. If it isn't loaded, the
                    // player is told and false is returned.
                    player.sendMessage(Component.text("Ev'in bulunduğu dünya yüklenmemiş! (" + home.world + ")").color(NamedTextColor.RED));
                    return false;
                }
                
                Location loc = new Location(
                    plugin.getServer().getWorld(home.world),
                    home.x,
                    home.y,
                    home.z,
                    home.yaw,
                    home.pitch
                );
                player.teleport(loc);
                return true;
            }
        }
        // No home with this number gives false with no message, the same return value as the
        // unloaded-world case.
        return false;
    }
    
    /**
     * Ev sil
     */
    public boolean deleteHome(Player player, int homeNumber) {
        UUID playerUuid = player.getUniqueId();
        List<HomeInfo> homes = playerHomes.get(playerUuid);
        // removeIf is true only when something was removed, so the file is saved only when a home
        // with that number existed.
        if (homes != null && homes.removeIf(h -> h.homeNumber == homeNumber)) {
            // Remove from map if empty
            if (homes.isEmpty()) {
                playerHomes.remove(playerUuid);
            }
            saveHomes();
            return true;
        }
        return false;
    }
    
    /**
     * Maksimum ev sayısı
     */
    public int getMaxHomes(Player player) {
        // The limit comes from the config key home.max_homes (default 5) and is the same for every
        // player; the player argument is not read.
        return plugin.getConfig().getInt("home.max_homes", 5);
    }
    
    /**
     * Plugin kapanırken kaydet
     */
    public void shutdown() {
        // Writes the in-memory homes once more, in the same format and to the same file as every
        // other save.
        saveHomes();
    }
    
    /**
     * Ev bilgi sınıfı
     */
    public static class HomeInfo {
        /**
         * Fields are final, so a home is changed by replacing its object, as setHome does.
         */
        public final int homeNumber;
        public final String world;
        public final double x, y, z;
        public final float yaw, pitch;
        public final String name;
        
        /**
         * name can be null when setHome receives null; saveHomes then writes "Ev #n" in its place.
         */
        public HomeInfo(int homeNumber, String world, double x, double y, double z, float yaw, float pitch, String name) {
            this.homeNumber = homeNumber;
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public int getHomeNumber() {
            return homeNumber;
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
    }
}
