package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;

/**
 * A bed handler keyed by world name that ends the night at once instead of stepping time.
 */
public class SleepListener implements Listener {

    private final TelaXUtils plugin;
    private final Set<String> sleepingWorlds;

    public SleepListener(TelaXUtils plugin) {
        this.plugin = plugin;
        this.sleepingWorlds = ConcurrentHashMap.newKeySet();
    }

    @EventHandler
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
        if (event.isCancelled()) {
            return;
        }

        Player player = event.getPlayer();
        World world = player.getWorld();
        
        // Only overworld-type worlds are handled; nether and end beds are ignored.
        if (world.getEnvironment() != World.Environment.NORMAL) {
            return;
        }

        boolean onePlayerSleepEnabled = plugin.getConfig().getBoolean("oneplayersleep.enabled", true);
        
        if (onePlayerSleepEnabled) {
            skipNight(world);
            
            Bukkit.getOnlinePlayers().forEach(onlinePlayer -> {
                onlinePlayer.sendMessage(ChatColor.GREEN + player.getName() + " uyudu! Tek kişi sleep modu aktif, gece bitiriliyor...");
            });
        } else {
            double percentage = plugin.getConfig().getDouble("oneplayersleep.percentage", 0.1);
            int onlinePlayers = Bukkit.getOnlinePlayers().size();
            // Online players across all worlds set the target, but only sleepers in this world
            // count toward it. For example, 15 online at 0.1 gives ceil(1.5) = 2.
            int neededPlayers = (int) Math.ceil(onlinePlayers * percentage);
            
            // Every sleeper is checked, so the one who completes the count ends the night. The
            // entering player is not sleeping yet during this event, so it is counted with + 1.
            sleepingWorlds.add(world.getName());
            
            if (getSleepingPlayersCount(world) + 1 >= neededPlayers) {
                skipNight(world);
            } else {
                int remaining = neededPlayers - getSleepingPlayersCount(world) - 1;
                if (remaining > 0) {
                    Bukkit.getOnlinePlayers().forEach(onlinePlayer -> {
                        onlinePlayer.sendMessage(ChatColor.YELLOW + player.getName() + " uyudu! Geceyi bitirmek için " + remaining + " oyuncu daha uyumalı.");
                    });
                }
            }
        }
    }

    @EventHandler
    public void onPlayerBedLeave(PlayerBedLeaveEvent event) {
        Player player = event.getPlayer();
        World world = player.getWorld();
        
        // The entry is cleared only when no one in the world is still sleeping.
        if (getSleepingPlayersCount(world) == 0) {
            sleepingWorlds.remove(world.getName());
        }
    }

    private int getSleepingPlayersCount(World world) {
        int count = 0;
        for (Player player : world.getPlayers()) {
            if (player.isSleeping()) {
                count++;
            }
        }
        return count;
    }

    private void skipNight(World world) {
        // World.setTime keeps the day count, so this moves to 1000 within the same day.
        world.setTime(1000);
        world.setStorm(false);
        world.setThundering(false);
        
        Bukkit.getOnlinePlayers().forEach(player -> {
            // This counts the players sleeping at the moment it runs, not the total for the night.
            // skipNight runs from the bed-enter event, before the entering player sleeps: + 1.
            player.sendMessage(ChatColor.GREEN + "Gün geldi! " + ChatColor.YELLOW + 
                (getSleepingPlayersCount(world) + 1) + " oyuncu uyuyarak geceyi bitirdi.");
        });
        
        // If one player sleep is enabled, reset time to next day
        boolean onePlayerSleepEnabled = plugin.getConfig().getBoolean("oneplayersleep.enabled", true);
        if (onePlayerSleepEnabled) {
            // This rounds full time up to the start of the next day. For example, 73000 gives day
            // 3 and a new full time of 96000, so the time of day ends at 0.
            long currentDay = world.getFullTime() / 24000;
            long newTime = (currentDay + 1) * 24000;
            world.setFullTime(newTime);
            
            Bukkit.getOnlinePlayers().forEach(player -> {
                player.sendMessage(ChatColor.AQUA + "Gün sıfırlandı! Yeni gün başlıyor...");
            });
        }
        
        // Clearing the entry lets the next night be checked again.
        sleepingWorlds.remove(world.getName());
    }
}
