/*
 * Runs six player-utility commands (game mode, flight, speed, heal, feed and god mode) on a
 * Bukkit/Paper server and replies with coloured Adventure messages in Turkish. onCommand first
 * checks a config switch, then dispatches on the registered command name to one private handler
 * per command. Each handler follows the same order: permission check, then resolving the target
 * player from an optional name argument or from the sender, then applying the change, then
 * messaging the target and, when different, the sender. The class holds no state of its own;
 * configuration, permission checks and god-mode state all come from the plugin instance.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EnhancedEssentialsCommand implements CommandExecutor {
    
    /**
     * Plugin instance used for three things: reading config flags, checking base permissions for
     * players through its permission manager, and reaching the god mode manager that owns god-mode
     * state.
     */
    private final TelaXUtils plugin;
    
    public EnhancedEssentialsCommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A missing key counts as enabled because the default is true. This check runs before
        // dispatch, so turning it off blocks all six commands, including god mode, which has its
        // own second flag.
        if (!plugin.getConfig().getBoolean("commands.essentials.enabled", true)) {
            sender.sendMessage(Component.text("Essentials komutları şu anda kapalı!").color(NamedTextColor.RED));
            return true;
        }
        
        // The switch uses the command's registered name rather than the label the player typed, so
        // an alias or the "plugin:command" form reaches the same case.
        switch (command.getName().toLowerCase()) {
            case "gm":
                return handleGameMode(sender, args);
            case "fly":
                return handleFly(sender, args);
            case "speed":
                return handleSpeed(sender, args);
            case "heal":
                return handleHeal(sender, args);
            case "feed":
                return handleFeed(sender, args);
            case "god":
                return handleGod(sender, args);
            // Returning false makes Bukkit send the command's usage text from the plugin
            // description; every handler returns true, even on errors, because each one sends its
            // own message.
            default:
                return false;
        }
    }
    
    /**
     * Handles /gm <0-3> [player]. It is the only handler that lets a non-player sender act,
     * provided it names a target, because hasGameModePermission accepts any kind of sender.
     */
    private boolean handleGameMode(CommandSender sender, String[] args) {
        if (!hasGameModePermission(sender)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        // With no arguments the sender gets the usage list instead of an error.
        if (args.length < 1) {
            sendGameModeUsage(sender);
            return true;
        }
        
        // Parse game mode
        int gameMode;
        try {
            gameMode = Integer.parseInt(args[0]);
            // The range is checked before GameMode.getByValue, so only the four known values reach
            // it. For example, "1" becomes CREATIVE, while "4" or "-1" is rejected here.
            if (gameMode < 0 || gameMode > 3) {
                sender.sendMessage(Component.text("Oyun modu 0, 1, 2 veya 3 olmalı!").color(NamedTextColor.RED));
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("Oyun modu bir sayı olmalı!").color(NamedTextColor.RED));
            return true;
        }
        
        // Get target player
        Player target = null;
        if (args.length >= 2) {
            // The permission for changing others is checked with the sender's plain Bukkit
            // permission, not the plugin's permission manager. It is only asked when a second
            // argument is given.
            if (!sender.hasPermission("tealaxutils.gm.others")) {
                sender.sendMessage(Component.text("Başkalarının oyun modunu değiştirmek için iznin yok!").color(NamedTextColor.RED));
                return true;
            }
            
            // Looks the name up among online players; an offline or unknown name gives null and is
            // reported instead of being used.
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Component.text("Konsol bir oyuncu belirtmelidir!").color(NamedTextColor.RED));
                return true;
            }
            target = (Player) sender;
        }
        
        // Set game mode
        GameMode gm = GameMode.getByValue(gameMode);
        target.setGameMode(gm);
        
        String gmName = getGameModeName(gm);
        // When the sender changed their own mode, one message is sent. Otherwise the target is
        // told and the sender gets a confirmation that includes the target's name.
        if (target == sender) {
            target.sendMessage(Component.text("Oyun modun ")
                .append(Component.text(gmName).color(NamedTextColor.GREEN))
                .append(Component.text(" olarak ayarlandı!"))
                .color(NamedTextColor.GREEN));
        } else {
            target.sendMessage(Component.text("Oyun modun ")
                .append(Component.text(gmName).color(NamedTextColor.GREEN))
                .append(Component.text(" olarak ayarlandı!"))
                .color(NamedTextColor.GREEN));
            
            sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.GREEN)
                .append(Component.text(" adlı oyuncunun oyun modu ").color(NamedTextColor.GREEN))
                .append(Component.text(gmName).color(NamedTextColor.GREEN))
                .append(Component.text(" olarak ayarlandı!"))
                .color(NamedTextColor.GREEN));
        }
        
        return true;
    }
    
    /**
     * Players are checked through the plugin's permission manager; any other sender, such as the
     * console, falls back to the Bukkit permission system.
     */
    private boolean hasGameModePermission(CommandSender sender) {
        if (sender instanceof Player player) {
            return plugin.getPermissionManager().hasPermission(player, "tealaxutils.gm");
        }
        return sender.hasPermission("tealaxutils.gm");
    }
    
    private void sendGameModeUsage(CommandSender sender) {
        sender.sendMessage(Component.text("Oyun Modu Kullanımı:").color(NamedTextColor.YELLOW));
        sender.sendMessage(Component.text("  /gm 0 - Survival").color(NamedTextColor.GRAY));
        sender.sendMessage(Component.text("  /gm 1 - Creative").color(NamedTextColor.GRAY));
        sender.sendMessage(Component.text("  /gm 2 - Adventure").color(NamedTextColor.GRAY));
        sender.sendMessage(Component.text("  /gm 3 - Spectator").color(NamedTextColor.GRAY));
        sender.sendMessage(Component.text("  /gm <mod> [oyuncu] - Başkasının modunu değiştir").color(NamedTextColor.GRAY));
    }
    
    /**
     * Handles /fly [player]. Only players may run it. The optional first argument names another
     * player, and the command toggles whether the target is allowed to fly.
     */
    private boolean handleFly(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.fly")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        // Get target player
        Player target = null;
        if (args.length >= 1) {
            if (!sender.hasPermission("tealaxutils.fly.others")) {
                sender.sendMessage(Component.text("Başkalarının uçma modunu değiştirmek için iznin yok!").color(NamedTextColor.RED));
                return true;
            }
            
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Component.text("Konsol bir oyuncu belirtmelidir!").color(NamedTextColor.RED));
                return true;
            }
            target = (Player) sender;
        }
        
        // Toggle fly mode
        boolean flyEnabled = !target.getAllowFlight();
        target.setAllowFlight(flyEnabled);
        
        if (flyEnabled) {
            target.sendMessage(Component.text("Uçma modu aktif!").color(NamedTextColor.GREEN));
            if (target != sender) {
                sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.GREEN)
                    .append(Component.text(" adlı oyuncunun uçma modu aktif!"))
                    .color(NamedTextColor.GREEN));
            }
        } else {
            target.sendMessage(Component.text("Uçma modu pasif!").color(NamedTextColor.RED));
            if (target != sender) {
                sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.RED)
                    .append(Component.text(" adlı oyuncunun uçma modu pasif!"))
                    .color(NamedTextColor.RED));
            }
        }
        
        return true;
    }
    
    /**
     * Handles four forms: no argument resets your own speed; one number sets your own speed; one
     * non-number resets that named player's speed; two or more arguments set speed args[0] on
     * player args[1].
     */
    private boolean handleSpeed(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.speed")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        // Get target player and speed
        Player target = null;
        boolean isResetCommand = false;
        
        if (args.length == 0) {
            // /speed without arguments - reset own speed
            target = player;
            isResetCommand = true;
        } else if (args.length == 1) {
            // Check if the argument is a number (speed) or a player name
            try {
                // Parses only to decide between a number and a name; the value is thrown away and
                // parsed again further down.
                Integer.parseInt(args[0]);
                // It's a number, so we're setting our own speed
                if (!(sender instanceof Player)) {
                    sender.sendMessage(Component.text("Konsol bir oyuncu belirtmelidir!").color(NamedTextColor.RED));
                    return true;
                }
                target = player;
            } catch (NumberFormatException e) {
                // Not a number, so it's a player name - reset that player's speed
                target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    sender.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
                    return true;
                }
                // Naming yourself skips the others permission, so "/speed <own name>" behaves like
                // a plain reset.
                if (target != player && !sender.hasPermission("tealaxutils.speed.others")) {
                    sender.sendMessage(Component.text("Başkalarının hızını değiştirmek için iznin yok!").color(NamedTextColor.RED));
                    return true;
                }
                isResetCommand = true;
            }
        } else {
            // 2+ arguments - first is speed, second is player name
            if (!sender.hasPermission("tealaxutils.speed.others")) {
                sender.sendMessage(Component.text("Başkalarının hızını değiştirmek için iznin yok!").color(NamedTextColor.RED));
                return true;
            }
            
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
                return true;
            }
        }
        
        if (isResetCommand) {
            // Reset speed using proper Bukkit methods
            target.setWalkSpeed(0.2f); // Default walk speed
            target.setFlySpeed(0.1f);  // Default fly speed
            target.sendMessage(Component.text("Hızın normale döndü!").color(NamedTextColor.GREEN));
            if (target != sender) {
                sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.GREEN)
                    .append(Component.text(" adlı oyuncunun hızı normale döndü!"))
                    .color(NamedTextColor.GREEN));
            }
            return true;
        }
        
        // Parse speed
        int speedInt;
        try {
            speedInt = Integer.parseInt(args[0]);
            // Values outside 1–10, such as "0" or "11", are rejected. In the two-argument form a
            // non-numeric args[0] ends up in the NumberFormatException branch.
            if (speedInt < 1 || speedInt > 10) {
                sender.sendMessage(Component.text("Hız 1-10 arasında olmalı!").color(NamedTextColor.RED));
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("Hız bir sayı olmalı!").color(NamedTextColor.RED));
            return true;
        }
        
        // Maps 1–10 onto 0.1–1.0, so for example 3 becomes 0.3f; 10 reaches 1.0, the top of the
        // range Bukkit accepts for walk and fly speed.
        float speed = speedInt / 10.0f;
        
        // Set speed based on whether target is flying or walking
        if (target.isFlying()) {
            target.setFlySpeed(speed);
        } else {
            target.setWalkSpeed(speed);
        }
        
        if (target == sender) {
            // The message echoes the argument exactly as typed, so "/speed 05" sets 0.5 but
            // reports "05".
            target.sendMessage(Component.text("Hızın ")
                .append(Component.text(args[0]).color(NamedTextColor.GREEN))
                .append(Component.text(" olarak ayarlandı!"))
                .color(NamedTextColor.GREEN));
        } else {
            target.sendMessage(Component.text("Hızın ")
                .append(Component.text(args[0]).color(NamedTextColor.GREEN))
                .append(Component.text(" olarak ayarlandı!"))
                .color(NamedTextColor.GREEN));
            
            sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.GREEN)
                .append(Component.text(" adlı oyuncunun hızı ").color(NamedTextColor.GREEN))
                .append(Component.text(args[0]).color(NamedTextColor.GREEN))
                .append(Component.text(" olarak ayarlandı!"))
                .color(NamedTextColor.GREEN));
        }
        
        return true;
    }
    
    /**
     * Handles /heal [player]. Only players may run it. It fills the target's health to their
     * maximum and their food bar to full.
     */
    private boolean handleHeal(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.heal")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        // Get target player
        Player target = null;
        if (args.length >= 1) {
            if (!sender.hasPermission("tealaxutils.heal.others")) {
                sender.sendMessage(Component.text("Başkalarını iyileştirmek için iznin yok!").color(NamedTextColor.RED));
                return true;
            }
            
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Component.text("Konsol bir oyuncu belirtmelidir!").color(NamedTextColor.RED));
                return true;
            }
            target = (Player) sender;
        }
        
        // Heal player
        double maxHealth = 20.0; // Default max health
        
        // Use the actual max health attribute when present
        if (target.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
            maxHealth = target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        }
        
        target.setHealth(maxHealth);
        // 20 is the full vanilla food bar; saturation and exhaustion are not changed.
        target.setFoodLevel(20);
        
        if (target == sender) {
            target.sendMessage(Component.text("Canın fuller!").color(NamedTextColor.GREEN));
        } else {
            target.sendMessage(Component.text("Canın fuller!").color(NamedTextColor.GREEN));
            sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.GREEN)
                .append(Component.text(" adlı oyuncu iyileştirildi!"))
                .color(NamedTextColor.GREEN));
        }
        
        return true;
    }
    
    /**
     * Handles /feed [player]. It uses the same permission and target rules as heal but only sets
     * the food level, leaving health unchanged.
     */
    private boolean handleFeed(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.feed")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        // Get target player
        Player target = null;
        if (args.length >= 1) {
            if (!sender.hasPermission("tealaxutils.feed.others")) {
                sender.sendMessage(Component.text("Başkalarını doyurmak için iznin yok!").color(NamedTextColor.RED));
                return true;
            }
            
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Component.text("Konsol bir oyuncu belirtmelidir!").color(NamedTextColor.RED));
                return true;
            }
            target = (Player) sender;
        }
        
        // Feed player
        target.setFoodLevel(20);
        
        if (target == sender) {
            target.sendMessage(Component.text("Açlığın doldu!").color(NamedTextColor.GREEN));
        } else {
            target.sendMessage(Component.text("Açlığın doldu!").color(NamedTextColor.GREEN));
            sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.GREEN)
                .append(Component.text(" adlı oyuncu doyuruldu!"))
                .color(NamedTextColor.GREEN));
        }
        
        return true;
    }
    
    /**
     * Handles /god [player]. It is gated by a second config flag, checked here after the shared
     * essentials flag already passed in onCommand.
     */
    private boolean handleGod(CommandSender sender, String[] args) {
        if (!plugin.getConfig().getBoolean("commands.godmode.enabled", true)) {
            sender.sendMessage(Component.text("God modu şu anda kapalı!").color(NamedTextColor.RED));
            return true;
        }
        
        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!plugin.getPermissionManager().hasPermission(player, "tealaxutils.god")) {
            sender.sendMessage(Component.text("Bu komutu kullanmak için iznin yok!").color(NamedTextColor.RED));
            return true;
        }
        
        // Get target player
        Player target = null;
        if (args.length >= 1) {
            if (!sender.hasPermission("tealaxutils.god.others")) {
                sender.sendMessage(Component.text("Başkalarının god modunu değiştirmek için iznin yok!").color(NamedTextColor.RED));
                return true;
            }
            
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Component.text("Konsol bir oyuncu belirtmelidir!").color(NamedTextColor.RED));
                return true;
            }
            target = (Player) sender;
        }
        
        // Toggle god mode - delegate to GodModeManager
        plugin.getGodModeManager().toggleGodMode(target);
        
        // Get the current state from the GodModeManager
        boolean godMode = plugin.getGodModeManager().isGodMode(target);
        
        if (godMode) {
            target.sendMessage(Component.text("God modu aktif!").color(NamedTextColor.GOLD));
            if (target != sender) {
                sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.GOLD)
                    .append(Component.text(" adlı oyuncunun god modu aktif!"))
                    .color(NamedTextColor.GOLD));
            }
        } else {
            target.sendMessage(Component.text("God modu pasif!").color(NamedTextColor.RED));
            if (target != sender) {
                sender.sendMessage(Component.text(target.getName()).color(NamedTextColor.RED)
                    .append(Component.text(" adlı oyuncunun god modu pasif!"))
                    .color(NamedTextColor.RED));
            }
        }
        
        return true;
    }
    
    /**
     * Turns the four standard modes into fixed English display names; any other constant falls
     * back to its enum name.
     */
    private String getGameModeName(GameMode gameMode) {
        switch (gameMode) {
            case SURVIVAL:
                return "Survival";
            case CREATIVE:
                return "Creative";
            case ADVENTURE:
                return "Adventure";
            case SPECTATOR:
                return "Spectator";
            default:
                return gameMode.name();
        }
    }
}
