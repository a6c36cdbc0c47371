// Stand-in for the Bukkit API. standin.StandInPlayer implements it.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    String getName();

    InetSocketAddress getAddress();

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean isFlying();

    void setFlying(boolean value);

    void setWalkSpeed(float value);

    void setFlySpeed(float value);

    void setPlayerListName(String name);
}
