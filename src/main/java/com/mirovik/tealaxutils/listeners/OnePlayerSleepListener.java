package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;

/**
 * Moves time forward by 100 ticks every server tick while anyone in the world sleeps. The set
 * keeps it to one running timer per world, keyed by world UID.
 */
public class OnePlayerSleepListener implements Listener {

    private final TelaXUtils plugin;
    private final Set<UUID> sleepingWorlds;

    public OnePlayerSleepListener(TelaXUtils plugin) {
        this.plugin = plugin;
        this.sleepingWorlds = ConcurrentHashMap.newKeySet();
    }

    /**
     * MONITOR handlers get cancelled events unless ignoreCancelled is set, hence the explicit
     * check below.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
        // With one-player sleep turned off, SleepListener's percentage rule decides alone.
        if (event.isCancelled() || !plugin.getConfig().getBoolean("oneplayersleep.enabled", true)) {
            return;
        }

        Player player = event.getPlayer();
        World world = player.getWorld();
        
        // Check if it's night time
        if (world.getTime() <= 12500 || world.getTime() >= 24000) {
            return;
        }

        UUID worldUid = world.getUID();
        // A second sleeper in the same world does not start another timer.
        if (sleepingWorlds.contains(worldUid)) {
            return;
        }

        sleepingWorlds.add(worldUid);
        
        // Calculate how many time advances are needed until morning
        final long advanceAmount = 100;
        long nightDuration = 24000 - world.getTime();
        // For example, time 13000 leaves 11000 ticks, which makes 110 steps of 100, about 5.5
        // seconds at one step per tick.
        final int totalTicks = (int) (nightDuration / advanceAmount);
        
        SchedulerCompat.runTimer(plugin, new SchedulerCompat.TimerTask() {
            int elapsed = 0;
            
            @Override
            public void run(SchedulerCompat.Cancellable cancel) {
                // The timer stops after the computed steps, or without morning as soon as nobody in
                // the world is sleeping.
                if (elapsed < totalTicks && world.getPlayers().stream().anyMatch(p -> p.isSleeping())) {
                    world.setTime(world.getTime() + advanceAmount);
                    elapsed++;
                } else {
                    if (elapsed < totalTicks) {
                        // Nobody sleeps any more before morning: stop without ending the night
                        sleepingWorlds.remove(worldUid);
                        cancel.cancel();
                        return;
                    }
                    
                    // Clear weather
                    world.setStorm(false);
                    world.setThundering(false);
                    
                    // Notify players
                    world.getPlayers().forEach(p -> 
                        p.sendMessage(Component.text(player.getName() + " uyudu! Sabah oldu...")
                            .color(NamedTextColor.YELLOW)));
                    
                    // Remove world from sleeping set
                    sleepingWorlds.remove(worldUid);
                    cancel.cancel();
                }
            }
        }, 0L, 1L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerBedLeave(PlayerBedLeaveEvent event) {
        World world = event.getPlayer().getWorld();
        // Outside the night window the entry is left alone; the timer removes it when it finishes.
        if (world.getTime() <= 12500 || world.getTime() >= 24000) {
            return;
        }
        
        // This frees the world for a new timer once nobody in it sleeps; the running timer then
        // stops on its next run.
        if (world.getPlayers().stream().noneMatch(p -> p.isSleeping())) {
            sleepingWorlds.remove(world.getUID());
        }
    }
}
