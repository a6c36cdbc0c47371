// Stand-in for the Bukkit API: a player or the console. Adventure's Audience brings sendMessage(Component).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String name);
}
