package com.mirovik.tealaxutils.utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * ZAMANLAYICI YARDIMCISI (SchedulerCompat)
 * 
 * - Bukkit zamanlayıcısı üzerinde kısa yardımcı metotlar
 * - Gecikmeler ve periyotlar tick cinsindendir (20 tick = 1 saniye)
 * - TimerTask kendi görevini Cancellable ile durdurabilir
 */
public final class SchedulerCompat {
    
    private SchedulerCompat() {
    }
    
    /**
     * Her çalışmada kendi görevini durdurabilen zamanlayıcı görevi
     */
    public interface TimerTask {
        void run(Cancellable cancel);
    }
    
    /**
     * Çağrıldığında zamanlayıcıyı durdurur
     */
    public interface Cancellable {
        void cancel();
    }
    
    /**
     * Görevi ana thread'de gecikmeli çalıştır
     */
    public static void runLater(Plugin plugin, Runnable task, long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }
    
    /**
     * Görevi ana thread'de tekrarlı çalıştır (görev kendini durdurabilir)
     */
    public static void runTimer(Plugin plugin, TimerTask task, long delay, long period) {
        Bukkit.getScheduler().runTaskTimer(plugin, bukkitTask -> task.run(bukkitTask::cancel), delay, period);
    }
    
    /**
     * Görevi ana thread'de tekrarlı çalıştır
     */
    public static void runTimer(Plugin plugin, Runnable task, long delay, long period) {
        Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }
    
    /**
     * Görevi ana thread dışında (async) çalıştır
     */
    public static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }
}
