/*
 * Routes every plugin command to the handler for its group, using the lowercased command name;
 * TelaXUtils.registerCommands sets it as the executor of each command. The TPA, AFK and warp
 * handlers are created once in the constructor and reused for every call. The other handlers are
 * constructed anew on each invocation, so they share no instance between calls.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandManager implements CommandExecutor {
    
    private final TelaXUtils plugin;
    private final EnhancedTPACommand tpaCommand;
    private final AFKCommand afkCommand;
    private final WarpCommand warpCommand;
    
    /**
     * Built in registerCommands after onEnable has created the managers. AFKCommand reads the AFK
     * manager in its constructor, so building this earlier would leave that handler holding null.
     */
    public CommandManager(TelaXUtils plugin) {
        this.plugin = plugin;
        this.tpaCommand = new EnhancedTPACommand(plugin);
        this.afkCommand = new AFKCommand(plugin);
        this.warpCommand = new WarpCommand(plugin);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
        // Lowercasing lets the lowercase case labels match however the name is cased.
        switch (command.getName().toLowerCase()) {
            case "tpa":
            case "tpahere":
            case "tpaccept":
            case "tpdeny":
            case "tpcancel":
            case "tpalist":
            case "tpatoggle":
                return tpaCommand.onCommand(sender, command, label, args);
                
            case "test":
                return new TestCommand(plugin).onCommand(sender, command, label, args);
                
            case "sethome":
            case "home":
            case "delhome":
                return new HomeCommand(plugin).onCommand(sender, command, label, args);
                
            case "warp":
            case "setwarp":
            case "delwarp":
                return warpCommand.onCommand(sender, command, label, args);
                
            case "heal":
            case "feed":
            case "god":
            case "fly":
            case "speed":
            case "gm":
                return new EnhancedEssentialsCommand(plugin).onCommand(sender, command, label, args);
                
            case "reload":
                return new ReloadCommand(plugin).onCommand(sender, command, label, args);
                
            case "tealaxhelp":
                return new TelaXHelpCommand(plugin).onCommand(sender, command, label, args);
                
            case "ipcheck":
                return new IPCheckCommand(plugin).onCommand(sender, command, label, args);
                
            case "afk":
            case "setafk":
            case "delafk":
                return afkCommand.onCommand(sender, command, label, args);
                
            case "tpatimeout":
            case "warptimeout":
            case "reloadconfig":
                return new AdminCommand(plugin).onCommand(sender, command, label, args);
                
            // Unknown names return false, and Bukkit answers with the command's usage text.
            default:
                return false;
        }
    }
}
