package com.mirovik.tealaxutils.managers;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * AFK yöneticisi
 * 
 * AFK MODUNDA:
 * - Oyuncu hareket edemez (Yavaşlık)
 * - Etrafı göremez (Körlük)
 * - Zıplama gücü 250
 * - Hasar almaz (Ölümsüzlük)
 */
public class AFKManager {
    
    /**
     * Both maps are keyed by player UUID and are always filled and cleared together. An entry in
     * afkPlayers is what makes isAFK true.
     */
    private final Map<UUID, AFKData> afkPlayers = new HashMap<>();
    private final Map<UUID, Location> afkLocations = new HashMap<>();
    private final TelaXUtils plugin;
    
    /**
     * Snapshot of the state that is put back on exit. Its startTime is the moment the snapshot is
     * made.
     */
    public static class AFKData {
        private final String reason;
        private final Location originalLocation;
        private final GameMode originalGameMode;
        private final boolean originalAllowFlight;
        private final boolean originalFlying;
        private final long startTime;
        
        public AFKData(String reason, Location originalLocation, GameMode originalGameMode, boolean originalAllowFlight, boolean originalFlying) {
            this.reason = reason;
            this.originalLocation = originalLocation;
            this.originalGameMode = originalGameMode;
            this.originalAllowFlight = originalAllowFlight;
            this.originalFlying = originalFlying;
            this.startTime = System.currentTimeMillis();
        }
        
        public String getReason() { return reason; }
        public Location getOriginalLocation() { return originalLocation; }
        public GameMode getOriginalGameMode() { return originalGameMode; }
        public boolean isOriginalAllowFlight() { return originalAllowFlight; }
        public boolean isOriginalFlying() { return originalFlying; }
        public long getStartTime() { return startTime; }
    }
    
    public AFKManager(TelaXUtils plugin) {
        this.plugin = plugin;
        startAFKProtectionTask();
    }
    
    /**
     * AFK moduna gir
     * 
     * KORUMA MEKANİZMALARI:
     * - Oyun modu: ADVENTURE (blok kazamaz/koyamaz)
     * - Ölümsüzlük aktif
     * - Hareket engeli: yavaşlık + körlük + zıplama gücü 250
     * - Uçuş iptal edilir
     * 
     * @param player Oyuncu
     * @param reason AFK sebebi (null ise sebepsiz)
     * @param afkLocation AFK lokasyonu
     */
    public void setAFK(Player player, String reason, Location afkLocation) {
        // Calling this again for a player who is already AFK replaces the snapshot. The new
        // snapshot then holds the AFK game mode and flight values.
        UUID uuid = player.getUniqueId();
        
        // Orijinal durumları kaydet
        AFKData data = new AFKData(
            reason,
            player.getLocation().clone(),
            player.getGameMode(),
            player.getAllowFlight(),
            player.isFlying()
        );
        
        // Stored before applyAFKEffects runs, so the snapshot keeps the pre-AFK game mode and
        // flight flags.
        afkPlayers.put(uuid, data);
        afkLocations.put(uuid, afkLocation);
        
        // AFK efektlerini uygula
        applyAFKEffects(player);
        
        // Oyuncuyu AFK lokasyonuna ışınla
        player.teleport(afkLocation);
        
        // Mesajlar
        String message = (reason != null && !reason.isEmpty()) ? 
            player.getName() + " AFK moduna geçti (Sebep: " + reason + ")" :
            player.getName() + " AFK moduna geçti (Sebep belirtilmedi)";
        
        Bukkit.broadcast(Component.text(message).color(NamedTextColor.YELLOW));
    }
    
    /**
     * AFK modundan çıkar
     * 
     * - Oyun modunu geri yükler
     * - AFK efektlerini temizler
     * - Başlangıç lokasyonuna ışınlar (veya spawn'a)
     * 
     * @param player Oyuncu
     */
    public void removeAFK(Player player) {
        UUID uuid = player.getUniqueId();
        // remove returns null when the player was not AFK. In that case nothing is restored and
        // nothing is broadcast.
        AFKData data = afkPlayers.remove(uuid);
        afkLocations.remove(uuid);
        
        if (data != null) {
            restorePlayerState(player, data);
            Bukkit.broadcast(Component.text(player.getName() + " AFK modundan çıktı").color(NamedTextColor.GREEN));
        }
    }
    
    /**
     * Oyuncu AFK modunda mı?
     */
    public boolean isAFK(Player player) {
        return afkPlayers.containsKey(player.getUniqueId());
    }
    
    /**
     * AFK sebebini getir
     */
    public String getAFKReason(Player player) {
        AFKData data = afkPlayers.get(player.getUniqueId());
        return data != null ? data.getReason() : null;
    }
    
    /**
     * AFK lokasyonunu getir
     */
    public Location getAFKLocation(Player player) {
        return afkLocations.get(player.getUniqueId());
    }
    
    /**
     * AFK datayı getir
     */
    public AFKData getAFKData(Player player) {
        return afkPlayers.get(player.getUniqueId());
    }
    
    /**
     * AFK efektlerini uygula
     * 
     * UYGULANAN KORUMALAR:
     * 1. Oyun modu: ADVENTURE (blok kazma/koyma yok)
     * 2. Ölümsüzlük: AKTIF
     * 3. Körlük: Etrafı göremez
     * 4. Yavaşlık: yürüyemez
     * 5. Zıplama: 250 güç
     * 6. Uçuş: İptal edilir
     */
    private void applyAFKEffects(Player player) {
        // Oyun modunu maceraya çevir (blok kazama/koyma yok)
        player.setGameMode(GameMode.ADVENTURE);
        
        // Ölümsüzlük aktif et
        player.setInvulnerable(true);
        
        // Körlük ekle (etrafı görmesin)
        player.addPotionEffect(new PotionEffect(
            PotionEffectType.BLINDNESS, 
            Integer.MAX_VALUE, 
            255, 
            false, 
            false
        ));
        
        // Yavaşlık ekle (hareket edemesin)
        player.addPotionEffect(new PotionEffect(
            PotionEffectType.SLOWNESS, 
            Integer.MAX_VALUE, 
            255, 
            false, 
            false
        ));
        
        // Zıplama gücü 250
        player.addPotionEffect(new PotionEffect(
            PotionEffectType.JUMP_BOOST, 
            Integer.MAX_VALUE, 
            250, 
            false, 
            false
        ));
        
        // Uçuş iptal et
        player.setAllowFlight(false);
        // Flight permission is cleared before flying is stopped. The potion effects above last
        // Integer.MAX_VALUE ticks, so they stay until removed on exit.
        player.setFlying(false);
        
        // Oyuncu listesinde AFK göster
        player.setPlayerListName(player.getName() + " [AFK]");
    }
    
    /**
     * Oyuncu durumunu geri yükle
     * 
     * GERİ YÜKLENEN:
     * 1. AFK efektleri silinir
     * 2. Oyun modu orijinale döner
     * 3. Uçuş izni geri yüklenir
     * 4. Oyuncu listesi sıfırlanır
     * 5. Ölümsüzlük kaldırılır
     * 6. Başlangıç lokasyonuna veya spawn'a ışınlanır
     */
    private void restorePlayerState(Player player, AFKData data) {
        // Efektleri kaldır
        player.removePotionEffect(PotionEffectType.BLINDNESS);
        // Removes these effect types whatever their source, so any such effect the player had
        // before going AFK is lost too.
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.JUMP_BOOST);
        
        // Oyun modunu geri yükle
        player.setGameMode(data.getOriginalGameMode());
        player.setAllowFlight(data.isOriginalAllowFlight());
        // setFlying(true) is only called when flight is also allowed, because Bukkit rejects
        // flying without allow-flight.
        if (data.isOriginalFlying() && data.isOriginalAllowFlight()) {
            player.setFlying(true);
        }
        
        // Oyuncu listesini sıfırla
        player.setPlayerListName(player.getName());
        
        // Ölümsüzlüğü kaldır
        player.setInvulnerable(false);
        
        // Spawn lokasyonuna ışınla (config'e göre)
        if (plugin.getConfig().getBoolean("afk.teleport_to_spawn_on_exit", true)) {
            if (!Bukkit.getWorlds().isEmpty()) {
                // The first loaded world is the server's main world. Its spawn is the exit point
                // when afk.teleport_to_spawn_on_exit is true, which is the default.
                Location spawnLocation = Bukkit.getWorlds().get(0).getSpawnLocation();
                if (spawnLocation != null) {
                    // teleportAsync returns without waiting, so the message can arrive before the
                    // move completes.
                    player.teleportAsync(spawnLocation);
                    player.sendMessage(Component.text("AFK modundan çıktığın için spawn noktasına ışınlandın!").color(NamedTextColor.AQUA));
                }
            }
        } else {
            // Başlangıç lokasyonuna ışınla
            if (data.getOriginalLocation() != null) {
                // Without the spawn option, the player goes back to where they stood before setAFK
                // moved them.
                player.teleportAsync(data.getOriginalLocation());
            }
        }
    }
    
    /**
     * Oyuncuyu AFK listesinden sil
     */
    public void removePlayer(Player player) {
        // Only drops tracking. Effects, game mode, invulnerability and the list name are left as
        // they are.
        afkPlayers.remove(player.getUniqueId());
        afkLocations.remove(player.getUniqueId());
    }
    
    /**
     * AFK modundan sessizce çıkar
     */
    public void removeAFKSilent(Player player) {
        // Does the same restore as restorePlayerState but without the broadcast and without any
        // teleport, so the player stays where they are.
        UUID uuid = player.getUniqueId();
        AFKData data = afkPlayers.remove(uuid);
        afkLocations.remove(uuid);
        
        if (data != null) {
            // Efektleri kaldır
            player.removePotionEffect(PotionEffectType.BLINDNESS);
            player.removePotionEffect(PotionEffectType.SLOWNESS);
            player.removePotionEffect(PotionEffectType.JUMP_BOOST);
            
            // Oyun modunu geri yükle
            player.setGameMode(data.getOriginalGameMode());
            player.setAllowFlight(data.isOriginalAllowFlight());
            if (data.isOriginalFlying() && data.isOriginalAllowFlight()) {
                player.setFlying(true);
            }
            
            // Oyuncu listesini sıfırla
            player.setPlayerListName(player.getName());
            
            // Ölümsüzlüğü kaldır
            player.setInvulnerable(false);
        }
    }
    
    /**
     * AFK koruma görevini başlat - Her 30 saniyede bir AFK oyunculara bildirir
     */
    private void startAFKProtectionTask() {
        // 600 ticks is 30 seconds at 20 ticks per second. The first notice comes 30 seconds after
        // the manager is created.
        SchedulerCompat.runTimer(plugin, new Runnable() {
            @Override
            public void run() {
                for (UUID uuid : afkPlayers.keySet()) {
                    Player player = Bukkit.getPlayer(uuid);
                    // Players who are offline stay in the maps and are only skipped here.
                    if (player != null && player.isOnline()) {
                        player.sendActionBar(Component.text("AFK koruması aktif").color(NamedTextColor.GRAY));
                    }
                }
            }
        }, 600L, 600L); // Her 30 saniyede bir
    }
}
