/*
 * Tracks god mode per player UUID and applies it to the player directly. Enabling makes the player
 * invulnerable, sets food to 20 and health to the max-health attribute value (20 if the attribute
 * is absent), and records whether flight was allowed. Disabling removes invulnerability, restores
 * the recorded allow-flight value (false if none was recorded) and stops flying.
 */
package com.mirovik.tealaxutils.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

/**
 * GOD MODE MANAGER (TANRI MODU YÖNETİMİ)
 * 
 * TANRI MODU AÇILINCA:
 * - Ölümsüzlük: Hasar alamaz
 * - Sağlık ve yemek barı doldurulur
 */
public class GodModeManager {
    private final Map<UUID, Boolean> godModePlayers = new HashMap<>();
    /**
     * Filled on enable and emptied on disable or removePlayer. Enabling doesn't change flight
     * itself, so this holds the allow-flight value at that moment.
     */
    private final Map<UUID, Boolean> prevFlightStates = new HashMap<>();

    /**
     * Tanrı modunu aç/kapat
     */
    public void setGodMode(Player player, boolean enabled) {
        godModePlayers.put(player.getUniqueId(), enabled);
        
        if (enabled) {
            prevFlightStates.put(player.getUniqueId(), player.getAllowFlight());
            player.setInvulnerable(true);
            player.setFoodLevel(20);
            // MAX_HEALTH attribute yoksa 20 kullanılır
            double maxHealth = 20.0;
            if (player.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            }
            player.setHealth(maxHealth);
        } else {
            player.setInvulnerable(false);
            Boolean prevFlight = prevFlightStates.remove(player.getUniqueId());
            player.setAllowFlight(prevFlight != null ? prevFlight : false);
            player.setFlying(false);
        }
    }

    /**
     * Tanrı modunda mı?
     */
    public boolean isGodMode(Player player) {
        // A player who was never set is reported as not in god mode.
        return godModePlayers.getOrDefault(player.getUniqueId(), false);
    }

    /**
     * Tanrı modunu değiştir (toggle)
     */
    public void toggleGodMode(Player player) {
        boolean current = isGodMode(player);
        setGodMode(player, !current);
    }

    /**
     * Oyuncuyu listeden sil
     */
    public void removePlayer(Player player) {
        godModePlayers.remove(player.getUniqueId());
        prevFlightStates.remove(player.getUniqueId());
    }
}
