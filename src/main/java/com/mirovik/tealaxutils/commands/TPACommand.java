/*
 * Handles the four teleport-request commands by dispatching on the registered command name to one
 * handler per action, all working through the request store from the plugin's TPA manager. /tpa
 * and /tpahere check the target, create a request looked up by the target (a boolean marks the
 * "here" direction), message both players and schedule an expiry task. /tpaccept and /tpdeny look
 * up the caller's pending request, act on it and remove it. The request's timestamp lets an expiry
 * task tell whether the request stored for a target is still the one it was scheduled for.
 */
package com.mirovik.tealaxutils.commands;

import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.managers.TPAManager;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

// TPA komutları sınıfı
public class TPACommand implements CommandExecutor {

    /**
     * Plugin instance that gives access to the config and the shared TPA manager. Handlers read
     * both through it on every call.
     */
    private final TelaXUtils plugin;

    public TPACommand(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The enabled flag defaults to true when the key is absent. It is checked before the
        // player check, so console senders also get the disabled message.
        if (!plugin.getConfig().getBoolean("commands.tpa.enabled", true)) {
            sender.sendMessage(Component.text("TPA sistemi şuan kapalı!").color(NamedTextColor.RED));
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage(Component.text("Bu komutu sadece oyuncular kullanabilir!").color(NamedTextColor.RED));
            return true;
        }

        Player player = (Player) sender;

        // Dispatches on the registered command name, not the typed label, so aliases reach the
        // same handler. Returning false for an unknown name makes Bukkit print the command's usage
        // text.
        switch (command.getName().toLowerCase()) {
            case "tpa":
                return handleTPA(player, args);
            case "tpahere":
                return handleTPAHere(player, args);
            case "tpaccept":
                return handleTPAccept(player);
            case "tpdeny":
                return handleTPDeny(player);
            default:
                return false;
        }
    }

    /**
     * Sends a request for the caller to teleport to the target (here flag false), then schedules
     * its expiry. Every path returns true, so errors are reported only through this handler's own
     * messages.
     */
    private boolean handleTPA(Player player, String[] args) {
        // Exactly one argument is required; zero or extra arguments print the usage line instead.
        if (args.length != 1) {
            player.sendMessage(Component.text("Kullanım: /tpa <oyuncu>").color(NamedTextColor.YELLOW));
            return true;
        }

        // Null when no online player matches the given name.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
            return true;
        }

        // Identity comparison: a name that resolves to the caller gives back the caller's own
        // Player object.
        if (target == player) {
            player.sendMessage(Component.text("Kendine ışınlanma isteği gönderemezsin!").color(NamedTextColor.RED));
            return true;
        }

        // Timeout is in seconds, default 60, and one value feeds both the message and the
        // scheduled delay. The delay is timeout * 20L ticks at 20 ticks per second, so 60 seconds
        // becomes 1200 ticks; the long literal keeps the product in long arithmetic.
        int timeout = plugin.getConfig().getInt("tpa.timeout", 60);
        TPAManager.TPARequest request = plugin.getTpaManager().createRequest(player, target, false);

        // A null result is reported as an existing pending request to this target. No messages go
        // to the target and no expiry task is scheduled.
        if (request == null) {
            player.sendMessage(Component.text("Bu oyuncuya zaten bekleyen bir isteğin var!").color(NamedTextColor.RED));
            return true;
        }

        // İsteği gönderen oyuncuya mesaj
        player.sendMessage(Component.text(target.getName() + " adlı oyuncuya ışınlanma isteği gönderildi!")
                .color(NamedTextColor.GREEN));

        // Hedef oyuncuya mesaj
        target.sendMessage(Component.text(player.getName() + " adlı oyuncu sana ışınlanmak istiyor!")
                .color(NamedTextColor.YELLOW));
        
        target.sendMessage(Component.text("Kabul etmek için: ")
                .color(NamedTextColor.YELLOW)
                .append(Component.text("/tpaccept").color(NamedTextColor.GREEN)));
        
        target.sendMessage(Component.text("Reddetmek için: ")
                .color(NamedTextColor.YELLOW)
                .append(Component.text("/tpdeny").color(NamedTextColor.RED)));

        target.sendMessage(Component.text("İstek " + timeout + " saniye sonra geçersiz olacak.")
                .color(NamedTextColor.GRAY));

        // Timeout kontrolü için scheduler
        SchedulerCompat.runLater(plugin, new Runnable() {
            @Override
            public void run() {
                // Runs after the delay. If the request was already accepted, denied or removed,
                // hasRequest is false and nothing happens.
                if (plugin.getTpaManager().hasRequest(target)) {
                    TPAManager.TPARequest currentRequest = plugin.getTpaManager().getRequest(target);
                    // Matching timestamps show that the stored request is the one this timer was
                    // created for; if they differ, the stored request is left alone. Example: if
                    // request A made at t is followed in the store by B made at t+30s, A's timer
                    // fires at t+60s, sees B's timestamp and does nothing.
                    if (currentRequest.getTimestamp() == request.getTimestamp()) {
                        plugin.getTpaManager().removeRequest(target);
                        // Either player may have left during the wait, so each is checked before
                        // being messaged. The removal above happens regardless.
                        if (target.isOnline()) {
                            target.sendMessage(Component.text("Işınlanma isteğinin süresi doldu!")
                                    .color(NamedTextColor.RED));
                        }
                        if (player.isOnline()) {
                            player.sendMessage(Component.text(target.getName() + " adlı oyuncunun isteğinin süresi doldu!")
                                    .color(NamedTextColor.RED));
                        }
                    }
                }
            }
        }, timeout * 20L);

        return true;
    }

    /**
     * Same flow as the /tpa handler, but the request is created with the here flag set.
     */
    private boolean handleTPAHere(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(Component.text("Kullanım: /tpahere <oyuncu>").color(NamedTextColor.YELLOW));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(Component.text("Oyuncu bulunamadı!").color(NamedTextColor.RED));
            return true;
        }

        if (target == player) {
            player.sendMessage(Component.text("Kendine ışınlanma isteği gönderemezsin!").color(NamedTextColor.RED));
            return true;
        }

        int timeout = plugin.getConfig().getInt("tpa.timeout", 60);
        // true marks a summon: on accept, the target is teleported to the caller.
        TPAManager.TPARequest request = plugin.getTpaManager().createRequest(player, target, true);

        if (request == null) {
            player.sendMessage(Component.text("Bu oyuncuya zaten bekleyen bir isteğin var!").color(NamedTextColor.RED));
            return true;
        }

        // İsteği gönderen oyuncuya mesaj
        player.sendMessage(Component.text(target.getName() + " adlı oyuncuya kendine ışınlanma isteği gönderildi!")
                .color(NamedTextColor.GREEN));

        // Hedef oyuncuya mesaj
        target.sendMessage(Component.text(player.getName() + " adlı oyuncu seni yanına ışınlanmak istiyor!")
                .color(NamedTextColor.YELLOW));
        
        target.sendMessage(Component.text("Kabul etmek için: ")
                .color(NamedTextColor.YELLOW)
                .append(Component.text("/tpaccept").color(NamedTextColor.GREEN)));
        
        target.sendMessage(Component.text("Reddetmek için: ")
                .color(NamedTextColor.YELLOW)
                .append(Component.text("/tpdeny").color(NamedTextColor.RED)));

        target.sendMessage(Component.text("İstek " + timeout + " saniye sonra geçersiz olacak.")
                .color(NamedTextColor.GRAY));

        // Timeout kontrolü için scheduler
        SchedulerCompat.runLater(plugin, new Runnable() {
            @Override
            public void run() {
                if (plugin.getTpaManager().hasRequest(target)) {
                    TPAManager.TPARequest currentRequest = plugin.getTpaManager().getRequest(target);
                    if (currentRequest.getTimestamp() == request.getTimestamp()) {
                        plugin.getTpaManager().removeRequest(target);
                        if (target.isOnline()) {
                            target.sendMessage(Component.text("Işınlanma isteğinin süresi doldu!")
                                    .color(NamedTextColor.RED));
                        }
                        if (player.isOnline()) {
                            player.sendMessage(Component.text(target.getName() + " adlı oyuncunun isteğinin süresi doldu!")
                                    .color(NamedTextColor.RED));
                        }
                    }
                }
            }
        }, timeout * 20L);

        return true;
    }

    /**
     * The caller is the request's target, and getSender identifies who asked. The request is
     * removed on success or when the sender is offline.
     */
    private boolean handleTPAccept(Player player) {
        if (!plugin.getTpaManager().hasRequest(player)) {
            player.sendMessage(Component.text("Bekleyen ışınlanma isteğin yok!").color(NamedTextColor.RED));
            return true;
        }

        TPAManager.TPARequest request = plugin.getTpaManager().getRequest(player);
        Player sender = request.getSender();

        // If the sender has gone offline, the request is removed and nobody is moved.
        if (!sender.isOnline()) {
            player.sendMessage(Component.text("İstek gönderen oyuncu çevrimdışı!").color(NamedTextColor.RED));
            plugin.getTpaManager().removeRequest(player);
            return true;
        }

        // Işınlanma işlemi
        if (request.isHere()) {
            // İstekte bulunan oyuncu hedefi yanına çağırıyor
            player.teleport(sender.getLocation());
            player.sendMessage(Component.text(sender.getName() + " adlı oyuncunun yanına ışınlandın!")
                    .color(NamedTextColor.GREEN));
            sender.sendMessage(Component.text(player.getName() + " adlı oyuncu yanına ışınlandın!")
                    .color(NamedTextColor.GREEN));
        } else {
            // İsteği gönderen oyuncu hedefin yanına ışınlanıyor
            sender.teleport(player.getLocation());
            sender.sendMessage(Component.text(player.getName() + " adlı oyuncunun yanına ışınlandın!")
                    .color(NamedTextColor.GREEN));
            player.sendMessage(Component.text(sender.getName() + " adlı oyuncu yanına ışınlandın!")
                    .color(NamedTextColor.GREEN));
        }

        // Removal comes after the teleport and messages. Without it, the request would stay stored
        // and a second /tpaccept would find it again.
        plugin.getTpaManager().removeRequest(player);
        return true;
    }

    /**
     * Rejects the caller's pending request. The caller is always told and the sender only if still
     * online; the request is removed in both cases.
     */
    private boolean handleTPDeny(Player player) {
        if (!plugin.getTpaManager().hasRequest(player)) {
            player.sendMessage(Component.text("Bekleyen ışınlanma isteğin yok!").color(NamedTextColor.RED));
            return true;
        }

        TPAManager.TPARequest request = plugin.getTpaManager().getRequest(player);
        Player sender = request.getSender();

        player.sendMessage(Component.text("Işınlanma isteğini reddettin!").color(NamedTextColor.RED));
        
        if (sender.isOnline()) {
            sender.sendMessage(Component.text(player.getName() + " adlı oyuncu ışınlanma isteğini reddetti!")
                    .color(NamedTextColor.RED));
        }

        plugin.getTpaManager().removeRequest(player);
        return true;
    }
}
