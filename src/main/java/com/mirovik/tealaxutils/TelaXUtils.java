/*
 * Starts and stops the plugin. onEnable writes the default config, builds each manager in a fixed
 * order, sets one shared CommandManager as the executor of every command, and then registers the
 * event listeners. onDisable saves the stored data and shuts the managers down. The managers are
 * kept in fields behind the getters, and other classes reach this object through the static
 * getInstance. Commands must be registered after the managers exist, because AFKCommand copies
 * getAFKManager() when CommandManager constructs it. Any exception during start-up disables the
 * plugin, so onDisable may run with only some of the managers created.
 */
package com.mirovik.tealaxutils;

import com.mirovik.tealaxutils.commands.CommandManager;
import com.mirovik.tealaxutils.listeners.AFKListener;
import com.mirovik.tealaxutils.listeners.AnvilColorListener;
import com.mirovik.tealaxutils.listeners.ConsoleCommandBlockListener;
import com.mirovik.tealaxutils.listeners.GodModeProtectionListener;
import com.mirovik.tealaxutils.listeners.HomeGUIListener;
import com.mirovik.tealaxutils.listeners.InventoryDragListener;
import com.mirovik.tealaxutils.listeners.OnePlayerSleepListener;
import com.mirovik.tealaxutils.listeners.PlayerListener;
import com.mirovik.tealaxutils.listeners.SleepListener;
import com.mirovik.tealaxutils.listeners.WarpGUIListener;
import com.mirovik.tealaxutils.managers.AFKManager;
import com.mirovik.tealaxutils.managers.CacheManager;
import com.mirovik.tealaxutils.managers.FileHomeManager;
import com.mirovik.tealaxutils.managers.FileWarpManager;
import com.mirovik.tealaxutils.managers.GodModeManager;
import com.mirovik.tealaxutils.managers.IPHistoryManager;
import com.mirovik.tealaxutils.managers.TPAManager;
import com.mirovik.tealaxutils.utils.ConfigManager;
import com.mirovik.tealaxutils.utils.PerformanceOptimizer;
import com.mirovik.tealaxutils.utils.PermissionManager;

import org.bukkit.plugin.java.JavaPlugin;

public class TelaXUtils extends JavaPlugin {
    
    /**
     * Static handle that is set at the start of onEnable and cleared at the end of onDisable, so
     * getInstance returns null outside that window.
     */
    private static TelaXUtils instance;
    private CacheManager cacheManager;
    private ConfigManager configManager;
    private FileHomeManager homeManager;
    private FileWarpManager warpManager;
    private TPAManager tpaManager;
    private GodModeManager godModeManager;
    private IPHistoryManager ipHistoryManager;
    private PermissionManager permissionManager;
    private AFKManager afkManager;
    
    @Override
    public void onEnable() {
        // Assigned before anything else, so the instance is already reachable while the managers
        // below are being constructed.
        instance = this;
        
        getLogger().info("TelaXUtils başlatılıyor...");
        
        // The whole start-up runs inside one try block, so a failure at any step stops the steps
        // after it. saveDefaultConfig only copies the bundled config.yml when none exists on disk,
        // so edited values survive restarts.
        try {
            // Config dosyasını yükle
            saveDefaultConfig();
            getLogger().info("Config dosyası yüklendi.");
            
            // Managers'ı başlat (sıralı)
            configManager = new ConfigManager(this);
            getLogger().info("ConfigManager başlatıldı.");
            
            cacheManager = new CacheManager();
            getLogger().info("CacheManager başlatıldı.");
            
            homeManager = new FileHomeManager(this);
            getLogger().info("FileHomeManager başlatıldı.");
            
            warpManager = new FileWarpManager(this);
            getLogger().info("FileWarpManager başlatıldı.");
            
            // TPAManager's constructor takes no plugin, so it is given this plugin afterwards
            // through setPlugin, before any command can reach it.
            tpaManager = new TPAManager();
            getLogger().info("TPAManager başlatıldı.");
            
            godModeManager = new GodModeManager();
            getLogger().info("GodModeManager başlatıldı.");
            
            ipHistoryManager = new IPHistoryManager(this);
            getLogger().info("IPHistoryManager başlatıldı.");
            
            permissionManager = new PermissionManager(this);
            getLogger().info("PermissionManager başlatıldı.");
            
            afkManager = new AFKManager(this);
            getLogger().info("AFKManager başlatıldı.");
            
            // Plugin referansını TPA Manager'a ver
            tpaManager.setPlugin(this);
            
            // Komutları kaydet
            registerCommands();
            getLogger().info("Komutlar kaydedildi.");
            
            // Event listener'ları kaydet
            registerListeners();
            getLogger().info("Listener'lar kaydedildi.");
            
            getLogger().info("TelaXUtils başarıyla aktif edildi!");
            
        } catch (Exception e) {
            // Disabling the plugin here leads into onDisable, which null-checks every manager
            // because the exception may have come before some of them were assigned.
            getLogger().severe("TelaXUtils başlatılırken hata oluştu: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }
    
    /**
     * Each save has its own try block, so one manager throwing only logs a warning and the later
     * saves still run. The cache is cleaned first, then IP history, homes and warps are written.
     */
    @Override
    public void onDisable() {
        // Cache manager'ı temizle
        if (cacheManager != null) {
            cacheManager.cleanup();
        }
        
        // IP history'yi kaydet ve manager'ı durdur
        if (ipHistoryManager != null) {
            // The save and shutdown share one try block, so if the synchronous save throws,
            // shutdown is not called and only the warning below is logged.
            try {
                ipHistoryManager.saveIPHistorySync(); // Blocking save
                ipHistoryManager.shutdown();
            } catch (Exception e) {
                getLogger().warning("IP history kaydedilirken hata oluştu: " + e.getMessage());
            }
        }
        
        // Save data and shutdown managers
        if (homeManager != null) {
            try {
                homeManager.shutdown();
            } catch (Exception e) {
                getLogger().warning("Ev verileri kaydedilirken hata oluştu: " + e.getMessage());
            }
        }
        
        // Warps are written explicitly through saveAllWarps, while homes are handled inside
        // homeManager.shutdown.
        if (warpManager != null) {
            try {
                warpManager.saveAllWarps();
            } catch (Exception e) {
                getLogger().warning("Warp verileri kaydedilirken hata oluştu: " + e.getMessage());
            }
        }
        
        // Cleanup performance optimizer
        PerformanceOptimizer.shutdown();
        
        // Cleared only after every save, so code running during those saves can still reach the
        // plugin through getInstance.
        instance = null;
        getLogger().info("TelaXUtils kapatıldı.");
    }
    
    /**
     * Registers every command name with the same CommandManager, which then dispatches on the
     * name.
     */
    private void registerCommands() {
        // Komut yöneticisini oluştur
        CommandManager commandManager = new CommandManager(this);
        
        // Tüm komutları kontrol et ve kaydet
        String[] commands = {
            "test", "tpa", "tpaccept", "tpdeny", "tpahere", "tpcancel", 
            "tpalist", "tpatoggle", "sethome", "home", "delhome", 
            "warp", "setwarp", "delwarp", "heal", "feed", "god", "fly", "speed", "gm",
            "reload", "tealaxhelp", "ipcheck", "afk", "setafk", "delafk",
            "tpatimeout", "warptimeout", "reloadconfig"
        };
        
        int registeredCount = 0;
        // getCommand returns null for any name not declared in plugin.yml. Such names are logged
        // and left out of the count, so two missing names would log "27/29".
        for (String cmd : commands) {
            if (getCommand(cmd) != null) {
                // A name added to this array also needs a case in CommandManager's switch;
                // otherwise its onCommand returns false and Bukkit shows the usage text from
                // plugin.yml.
                getCommand(cmd).setExecutor(commandManager);
                registeredCount++;
            } else {
                getLogger().warning("Komut bulunamadı: " + cmd + " (plugin.yml kontrol edin)");
            }
        }
        
        getLogger().info(registeredCount + "/" + commands.length + " komut başarıyla kaydedildi.");
    }
    
    /**
     * Every listener is constructed with this plugin and registered under it, so Bukkit removes
     * their handlers when the plugin is disabled.
     */
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new SleepListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new OnePlayerSleepListener(this), this);
        
        getServer().getPluginManager().registerEvents(new AnvilColorListener(this), this);
        getServer().getPluginManager().registerEvents(new WarpGUIListener(this), this);
        getServer().getPluginManager().registerEvents(new HomeGUIListener(this), this);
        
        // Inventory Drag & Drop listener
        getServer().getPluginManager().registerEvents(new InventoryDragListener(this), this);
        
        // GodMode protection listener
        getServer().getPluginManager().registerEvents(new GodModeProtectionListener(this), this);
        
        // Console Command Block listener
        getServer().getPluginManager().registerEvents(new ConsoleCommandBlockListener(this), this);
        
        // AFK Listener
        getServer().getPluginManager().registerEvents(new AFKListener(this), this);
    }
    
    /**
     * Returns null before onEnable and after onDisable.
     */
    public static TelaXUtils getInstance() {
        return instance;
    }
    
    /**
     * This getter and the ones below return null for any manager that onEnable had not created
     * when it failed.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public FileHomeManager getHomeManager() {
        return homeManager;
    }
    
    public FileWarpManager getWarpManager() {
        return warpManager;
    }
    
    public TPAManager getTpaManager() {
        return tpaManager;
    }
    
    public GodModeManager getGodModeManager() {
        return godModeManager;
    }
    
    public CacheManager getCacheManager() {
        return cacheManager;
    }
    
    public IPHistoryManager getIPHistoryManager() {
        return ipHistoryManager;
    }
    
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }
    
    public AFKManager getAFKManager() {
        return afkManager;
    }
}
