package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerCommandEvent;

/**
 * Listener to block specific console commands like MCServerHost advertisement
 */
public class ConsoleCommandBlockListener implements Listener {

    private final TelaXUtils plugin;

    public ConsoleCommandBlockListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST priority runs after lower-priority listeners, so this decision overrides theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onServerCommand(ServerCommandEvent event) {
        String command = event.getCommand().toLowerCase();
        
        // Exact command matching for MCServerHost
        if (command.startsWith("tellraw @a")) {
            String fullCommand = event.getCommand();
            if (fullCommand.contains("Hosted by") && 
                fullCommand.contains("MCServerHost.com") && 
                fullCommand.contains("Free Minecraft Hosting") &&
                fullCommand.contains("https://mcserverhost.com")) {
                
                event.setCancelled(true);
            }
        }
    }
}
