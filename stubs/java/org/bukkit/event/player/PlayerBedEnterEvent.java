// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * This event carries no bed or enter result, unlike Bukkit's.
 */
public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    public PlayerBedEnterEvent(Player player) {
        super(player);
    }
}
