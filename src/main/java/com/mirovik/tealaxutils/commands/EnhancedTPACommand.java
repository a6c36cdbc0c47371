/*
 * Handles the player teleport-request commands: one executor dispatches by command name to
 * handlers that create, answer, cancel, list and toggle requests held by the plugin's TPA manager,
 * which stores them per receiving player. /tpa and /tpahere validate the target, create a request
 * and schedule an expiry task that removes it only if it is still the same request. /tpaccept
 * removes the request first and then teleports, either at once or after a once-per-second
 * countdown that stops on movement or logout. The timeout and teleport delay are read from config
 * in seconds on every use, defaulting to 60 and 0.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.managers.TPAManager.TPARequest;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EnhancedTPACommand implements CommandExecutor {
    
    /**
     * Shared entry point for the config, the logger, the TPA manager and the owner passed to every
     * scheduled task.
     */
    private final TelaXUtils plugin;
    
    public EnhancedTPACommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get a message and true, so Bukkit does not also
        // print the usage text.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Bu komutu sadece oyuncular kullanabilir!");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Dispatch uses the registered command name, ignoring case. An unknown command returns
        // false so Bukkit shows the command usage.
        switch (command.getName().toLowerCase()) {
            case "tpa":
                return handleTPA(player, args);
                
            case "tpahere":
                return handleTPAHere(player, args);
                
            case "tpaccept":
                return handleTPAccept(player);
                
            case "tpdeny":
                return handleTPDeny(player);
                
            case "tpcancel":
                return handleTPCancel(player);
                
            case "tpalist":
                return handleTPAList(player);
                
            case "tpatoggle":
                return handleTPAToggle(player);
                
            default:
                return false;
        }
    }
    
    /**
     * The sender asks to travel to the target. Checks run in order (exactly one argument, target
     * online, not the sender, target has not switched requests off), and each failure sends a
     * message and returns true.
     */
    private boolean handleTPA(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(ChatColor.YELLOW + "Kullanım: /tpa <oyuncu>");
            return true;
        }
        
        // Resolves an online player by name; a null result covers both unknown and offline names.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Oyuncu bulunamadı!");
            return true;
        }
        
        if (target == player) {
            player.sendMessage(ChatColor.RED + "Kendine ışınlanma isteği gönderemezsin!");
            return true;
        }
        
        if (plugin.getTpaManager().isTPADisabled(target.getUniqueId())) {
            player.sendMessage(ChatColor.RED + target.getName() + " adlı oyuncu TPA isteklerini kapattı!");
            return true;
        }
        
        // Read once so the number shown in the message and the expiry delay match, e.g. 60 seconds
        // shown and 60 * 20 = 1200 ticks scheduled.
        int timeout = plugin.getConfig().getInt("tpa.timeout", 60);
        // False marks a plain /tpa, where the sender moves; handleTPAccept reads this back through
        // isHere(). A null result gets the same message as the toggle check above.
        TPARequest request = plugin.getTpaManager().createRequest(player, target, false);
        
        if (request == null) {
            player.sendMessage(ChatColor.RED + target.getName() + " adlı oyuncu TPA isteklerini kapattı!");
            return true;
        }
        
        player.sendMessage(ChatColor.GREEN + target.getName() + " adlı oyuncuya ışınlanma isteği gönderildi!");
        
        // Clickable messages for target
        try {
            // The target gets one combined message whose buttons run /tpaccept or /tpdeny as the
            // target, so those commands find this request by the target's own entry.
            Component message = Component.text(player.getName() + " adlı oyuncu sana ışınlanmak istiyor!\n")
                .color(NamedTextColor.YELLOW);
            
            Component accept = Component.text("[KABUL ET]")
                .color(NamedTextColor.GREEN)
                .clickEvent(ClickEvent.runCommand("/tpaccept"))
                .hoverEvent(HoverEvent.showText(Component.text("İsteği kabul et")
                    .color(NamedTextColor.GREEN)));
            
            Component space = Component.text(" ").color(NamedTextColor.WHITE);
            
            Component deny = Component.text("[REDDET]")
                .color(NamedTextColor.RED)
                .clickEvent(ClickEvent.runCommand("/tpdeny"))
                .hoverEvent(HoverEvent.showText(Component.text("İsteği reddet")
                    .color(NamedTextColor.RED)));
            
            Component info = Component.text("\nİstek " + timeout + " saniye sonra geçersiz olacak.")
                .color(NamedTextColor.GRAY);
            
            target.sendMessage(message.append(accept).append(space).append(deny).append(info));
            
        } catch (Exception e) {
            // Fallback to text-only if components fail
            target.sendMessage(Component.text(player.getName() + " adlı oyuncu sana ışınlanmak istiyor!")
                .color(NamedTextColor.YELLOW));
            target.sendMessage(Component.text("Kabul etmek: ").color(NamedTextColor.YELLOW)
                .append(Component.text("/tpaccept").color(NamedTextColor.GREEN)));
            target.sendMessage(Component.text("Reddetmek: ").color(NamedTextColor.YELLOW)
                .append(Component.text("/tpdeny").color(NamedTextColor.RED)));
            target.sendMessage(Component.text("İstek " + timeout + " saniye sonra geçersiz olacak.")
                .color(NamedTextColor.GRAY));
        }
        
        // Schedule timeout
        SchedulerCompat.runLater(plugin, new Runnable() {
            @Override
            public void run() {
                // Runs after timeout * 20 ticks (20 ticks per second). The request is removed only
                // if the target's current entry has this request's timestamp; if it was accepted,
                // denied or replaced by a newer one, the entry is missing or differs and nothing
                // happens.
                try {
                    TPARequest currentRequest = plugin.getTpaManager().getRequest(target);
                    if (currentRequest != null && currentRequest.getTimestamp() == request.getTimestamp()) {
                        plugin.getTpaManager().removeRequest(target);
                        // Either player may have logged out during the wait, so each notice goes
                        // only to a player who is still online.
                        if (target.isOnline()) {
                            target.sendMessage(ChatColor.RED + "Işınlanma isteğinin süresi doldu!");
                        }
                        if (player.isOnline()) {
                            player.sendMessage(ChatColor.RED + target.getName() + " adlı oyuncunun isteğinin süresi doldu!");
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged as warnings instead of escaping into the scheduler.
                    plugin.getLogger().warning("TPA timeout cleanup error: " + e.getMessage());
                }
            }
        }, timeout * 20L);
        
        return true;
    }
    
    /**
     * Same checks, messages and expiry as handleTPA, but the request is created with the here flag
     * set, so on acceptance the target is moved to the sender.
     */
    private boolean handleTPAHere(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(ChatColor.YELLOW + "Kullanım: /tpahere <oyuncu>");
            return true;
        }
        
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Oyuncu bulunamadı!");
            return true;
        }
        
        if (target == player) {
            player.sendMessage(ChatColor.RED + "Kendine ışınlanma isteği gönderemezsin!");
            return true;
        }
        
        if (plugin.getTpaManager().isTPADisabled(target.getUniqueId())) {
            player.sendMessage(ChatColor.RED + target.getName() + " adlı oyuncu TPA isteklerini kapattı!");
            return true;
        }
        
        int timeout = plugin.getConfig().getInt("tpa.timeout", 60);
        // True marks /tpahere: the receiver, not the sender, is the one teleported.
        TPARequest request = plugin.getTpaManager().createRequest(player, target, true);
        
        if (request == null) {
            player.sendMessage(ChatColor.RED + target.getName() + " adlı oyuncu TPA isteklerini kapattı!");
            return true;
        }
        
        player.sendMessage(ChatColor.GREEN + target.getName() + " adlı oyuncuya kendine ışınlanma isteği gönderildi!");
        
        try {
            Component message = Component.text(player.getName() + " adlı oyuncu seni yanına ışınlanmak istiyor!\n")
                .color(NamedTextColor.YELLOW);
            
            Component accept = Component.text("[KABUL ET]")
                .color(NamedTextColor.GREEN)
                .clickEvent(ClickEvent.runCommand("/tpaccept"))
                .hoverEvent(HoverEvent.showText(Component.text("İsteği kabul et")
                    .color(NamedTextColor.GREEN)));
            
            Component space = Component.text(" ").color(NamedTextColor.WHITE);
            
            Component deny = Component.text("[REDDET]")
                .color(NamedTextColor.RED)
                .clickEvent(ClickEvent.runCommand("/tpdeny"))
                .hoverEvent(HoverEvent.showText(Component.text("İsteği reddet")
                    .color(NamedTextColor.RED)));
            
            Component info = Component.text("\nİstek " + timeout + " saniye sonra geçersiz olacak.")
                .color(NamedTextColor.GRAY);
            
            target.sendMessage(message.append(accept).append(space).append(deny).append(info));
            
        } catch (Exception e) {
            target.sendMessage(Component.text(player.getName() + " adlı oyuncu seni yanına ışınlanmak istiyor!")
                .color(NamedTextColor.YELLOW));
            target.sendMessage(Component.text("Kabul etmek: ").color(NamedTextColor.YELLOW)
                .append(Component.text("/tpaccept").color(NamedTextColor.GREEN)));
            target.sendMessage(Component.text("Reddetmek: ").color(NamedTextColor.YELLOW)
                .append(Component.text("/tpdeny").color(NamedTextColor.RED)));
            target.sendMessage(Component.text("İstek " + timeout + " saniye sonra geçersiz olacak.")
                .color(NamedTextColor.GRAY));
        }
        
        // Schedule timeout
        SchedulerCompat.runLater(plugin, new Runnable() {
            @Override
            public void run() {
                // Same expiry rule as for /tpa: remove only if the target's entry still carries
                // this request's timestamp.
                try {
                    TPARequest currentRequest = plugin.getTpaManager().getRequest(target);
                    if (currentRequest != null && currentRequest.getTimestamp() == request.getTimestamp()) {
                        plugin.getTpaManager().removeRequest(target);
                        if (target.isOnline()) {
                            target.sendMessage(ChatColor.RED + "Işınlanma isteğinin süresi doldu!");
                        }
                        if (player.isOnline()) {
                            player.sendMessage(ChatColor.RED + target.getName() + " adlı oyuncunun isteğinin süresi doldu!");
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("TPA timeout cleanup error: " + e.getMessage());
                }
            }
        }, timeout * 20L);
        
        return true;
    }
    
    /**
     * The caller is the receiver; the request is looked up by the caller, so only the request
     * addressed to them can be accepted.
     */
    private boolean handleTPAccept(Player player) {
        if (!plugin.getTpaManager().hasRequest(player)) {
            player.sendMessage(ChatColor.RED + "Bekleyen ışınlanma isteğin yok!");
            return true;
        }
        
        TPARequest request = plugin.getTpaManager().getRequest(player);
        Player sender = request.getSender();
        
        // An offline sender makes the request useless, so it is dropped without any teleport.
        if (!sender.isOnline()) {
            player.sendMessage(ChatColor.RED + "İstek gönderen oyuncu çevrimdışı!");
            plugin.getTpaManager().removeRequest(player);
            return true;
        }
        
        // Removed before teleporting, so a second /tpaccept or the expiry task finds nothing; a
        // countdown that is later cancelled does not restore the request.
        plugin.getTpaManager().removeRequest(player);
        
        // Delay in seconds; zero or a negative value takes the immediate branch below.
        int delay = plugin.getConfig().getInt("tpa.teleport_delay", 0);
        
        if (delay > 0) {
            // With the here flag the receiver moves to the sender, otherwise the sender moves to
            // the receiver; teleporter is always the one who moves.
            Player teleporter = request.isHere() ? player : sender;
            Player target = request.isHere() ? sender : player;
            
            teleporter.sendMessage(ChatColor.YELLOW + "Işınlanmaya " + delay + " saniye içinde başlanacak... Hareket etme!");
            target.sendMessage(ChatColor.YELLOW + teleporter.getName() + " " + delay + " saniye içinde yanına ışınlanacak...");
            
            // First run at once, then every 20 ticks. Trace with delay 3: runs at 0, 1 and 2
            // seconds show 3, 2, 1 and count down to 0, and the run at 3 seconds teleports.
            SchedulerCompat.runTimer(plugin, new SchedulerCompat.TimerTask() {
                int countdown = delay;
                // Position captured when the task is created, i.e. at the moment of acceptance,
                // and compared on every run.
                Location startLoc = teleporter.getLocation();
                boolean isTeleporting = false;
                
                @Override
                public void run(SchedulerCompat.Cancellable cancel) {
                    // The countdown stops if the teleporting player or the other player has left.
                    if (!teleporter.isOnline() || !target.isOnline()) {
                        cancel.cancel();
                        return;
                    }
                    
                    if (!isTeleporting) {
                        try {
                            // distance compares only x, y and z, so turning the head does not
                            // cancel. Across worlds Bukkit's Location.distance throws, and the
                            // empty catch lets the countdown go on.
                            double distance = startLoc.distance(teleporter.getLocation());
                            // Any move of more than a tenth of a block cancels the timer; the
                            // request was already removed, so it is gone.
                            if (distance > 0.1) {
                                teleporter.sendMessage(ChatColor.RED + "Hareket ettiğin için ışınlanma iptal edildi!");
                                target.sendMessage(ChatColor.RED + teleporter.getName() + " hareket ettiği için ışınlanma iptal oldu!");
                                cancel.cancel();
                                return;
                            }
                        } catch (Exception e) {
                            // Location check failed, continue
                        }
                    }
                    
                    // The action bar shows the seconds left before the decrement, so the last
                    // number shown is 1.
                    if (countdown > 0) {
                        teleporter.sendActionBar(Component.text("Işınlanma: " + countdown + " saniye")
                            .color(NamedTextColor.YELLOW));
                        countdown--;
                    } else {
                        isTeleporting = true;
                        // Uses the other player's location at the final tick, so if they moved
                        // during the countdown the teleporter lands at the new spot.
                        if (request.isHere()) {
                            player.teleport(sender.getLocation());
                            player.sendMessage(ChatColor.GREEN + sender.getName() + " adlı oyuncunun yanına ışınlandın!");
                            sender.sendMessage(ChatColor.GREEN + player.getName() + " adlı oyuncu yanına ışınlandı!");
                        } else {
                            sender.teleport(player.getLocation());
                            sender.sendMessage(ChatColor.GREEN + player.getName() + " adlı oyuncunun yanına ışınlandın!");
                            player.sendMessage(ChatColor.GREEN + sender.getName() + " adlı oyuncu yanına ışınlandı!");
                        }
                        // Stops the repeating timer once the teleport is done.
                        cancel.cancel();
                    }
                }
            }, 0L, 20L);
        } else {
            // No delay: the same teleport and messages as the final countdown step, run at once
            // with no movement check.
            if (request.isHere()) {
                player.teleport(sender.getLocation());
                player.sendMessage(ChatColor.GREEN + sender.getName() + " adlı oyuncunun yanına ışınlandın!");
                sender.sendMessage(ChatColor.GREEN + player.getName() + " adlı oyuncu yanına ışınlandı!");
            } else {
                sender.teleport(player.getLocation());
                sender.sendMessage(ChatColor.GREEN + player.getName() + " adlı oyuncunun yanına ışınlandın!");
                player.sendMessage(ChatColor.GREEN + sender.getName() + " adlı oyuncu yanına ışınlandı!");
            }
        }
        
        return true;
    }
    
    /**
     * Only the caller's own pending request can be denied; the sender is told only if still
     * online, and the entry is removed last, after its data has been read.
     */
    private boolean handleTPDeny(Player player) {
        if (!plugin.getTpaManager().hasRequest(player)) {
            player.sendMessage(ChatColor.RED + "Bekleyen ışınlanma isteğin yok!");
            return true;
        }
        
        TPARequest request = plugin.getTpaManager().getRequest(player);
        Player sender = request.getSender();
        
        player.sendMessage(ChatColor.RED + "Işınlanma isteğini reddettin!");
        
        if (sender.isOnline()) {
            sender.sendMessage(ChatColor.RED + player.getName() + " adlı oyuncu ışınlanma isteğini reddetti!");
        }
        
        plugin.getTpaManager().removeRequest(player);
        return true;
    }
    
    /**
     * Requests are stored per receiver, so this walks every online player as a possible receiver
     * and matches the sender by UUID. Requests whose receiver is offline are not visited.
     */
    private boolean handleTPCancel(Player player) {
        // Cancel every pending request sent by this player
        boolean cancelled = false;
        
        try {
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                TPARequest request = plugin.getTpaManager().getRequest(onlinePlayer);
                // UUIDs are compared rather than Player objects, so a match holds even if the
                // sender rejoined after sending.
                if (request != null && request.getSender().getUniqueId().equals(player.getUniqueId())) {
                    plugin.getTpaManager().removeRequest(onlinePlayer);
                    onlinePlayer.sendMessage(ChatColor.RED + player.getName() + " adlı oyuncu ışınlanma isteğini iptal etti!");
                    cancelled = true;
                }
            }
            
            if (cancelled) {
                player.sendMessage(ChatColor.GREEN + "Tüm ışınlanma isteklerin iptal edildi!");
            } else {
                player.sendMessage(ChatColor.YELLOW + "İptal edilecek bekleyen isteğin yok!");
            }
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "İstek iptal edilirken hata oluştu!");
            plugin.getLogger().warning("TPCancel error: " + e.getMessage());
        }
        
        return true;
    }
    
    /**
     * Prints every request whose receiver is online, one line per receiver in the form sender →
     * receiver (type, time left), or a single "none" line.
     */
    private boolean handleTPAList(Player player) {
        player.sendMessage(ChatColor.YELLOW + "Aktif ışınlanma istekleri:");
        
        boolean hasRequests = false;
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            TPARequest request = plugin.getTpaManager().getRequest(onlinePlayer);
            if (request != null) {
                hasRequests = true;
                String timeLeft = getTimeLeft(request);
                // The here flag picks the summon label; otherwise the label is for a normal
                // teleport request.
                String requestType = request.isHere() ? "Çağırma" : "Işınlanma";
                player.sendMessage(ChatColor.GRAY + "  " + request.getSender().getName() + " → " + 
                    onlinePlayer.getName() + " (" + requestType + ", " + timeLeft + ")");
            }
        }
        
        if (!hasRequests) {
            player.sendMessage(ChatColor.GRAY + "  Aktif ışınlanma isteği yok.");
        }
        
        return true;
    }
    
    /**
     * The manager stores a disabled flag, so the new state is its negation and true means requests
     * are now blocked; the same value is passed to setTPAToggle.
     */
    private boolean handleTPAToggle(Player player) {
        boolean isCurrentlyDisabled = plugin.getTpaManager().isTPADisabled(player.getUniqueId());
        boolean newState = !isCurrentlyDisabled;
        
        plugin.getTpaManager().setTPAToggle(player.getUniqueId(), newState);
        
        if (newState) {
            player.sendMessage(ChatColor.RED + "TPA istekleri alma pasif!");
            player.sendMessage(ChatColor.YELLOW + "Artık kimse sana ışınlanma isteği gönderemez.");
        } else {
            player.sendMessage(ChatColor.GREEN + "TPA istekleri alma aktif!");
            player.sendMessage(ChatColor.YELLOW + "Artık oyuncular sana ışınlanma isteği gönderebilir.");
        }
        
        return true;
    }
    
    /**
     * Turns a request's age into the time left, with the timestamp in milliseconds as
     * System.currentTimeMillis uses.
     */
    private String getTimeLeft(TPARequest request) {
        long elapsed = System.currentTimeMillis() - request.getTimestamp();
        int timeout = plugin.getConfig().getInt("tpa.timeout", 60);
        // Example with timeout 60 and 15,500 ms elapsed: 60,000 - 15,500 = 44,500 ms, shown as 44
        // seconds after integer division.
        long remaining = (timeout * 1000) - elapsed;
        
        // Zero or less can appear when the expiry task has not yet run and removed the entry.
        if (remaining <= 0) {
            return "Süresi doldu";
        } else if (remaining < 60000) {
            return (remaining / 1000) + " saniye";
        } else {
            // At least a minute left is shown in whole minutes, truncated: timeout 300 and 10,000
            // ms elapsed leaves 290,000 ms, shown as 4 minutes.
            return (remaining / 60000) + " dakika";
        }
    }
}
