/*
 * Tracks pending teleport requests and a per-player opt-out. The request map keeps at most one
 * request per target, keyed by the target's UUID. createRequest returns null when the target has
 * opted out, when the target is AFK (checked only once a plugin is set), or when the same sender's
 * request is already pending. A request from a different sender replaces the stored one. Requests
 * stay until removed or cleared; isExpired only reports age against a given timeout.
 */
package com.mirovik.tealaxutils.managers;

import com.mirovik.tealaxutils.TelaXUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class TPAManager {
    /**
     * Keyed by the target's UUID, so a target holds only the latest request.
     */
    private final Map<UUID, TPARequest> tpaRequests;
    /**
     * True means requests to that player are refused; a player with no entry counts as false.
     */
    private final Map<UUID, Boolean> tpaToggle;
    /**
     * Null after the no-argument constructor until setPlugin is called, and while null the AFK
     * check is skipped.
     */
    private TelaXUtils plugin;

    public static class TPARequest {
        private final Player sender;
        private final Player target;
        private final boolean isHere;
        private final long timestamp;

        public TPARequest(Player sender, Player target, boolean isHere) {
            this.sender = sender;
            this.target = target;
            this.isHere = isHere;
            this.timestamp = System.currentTimeMillis();
        }

        public Player getSender() { return sender; }
        public Player getTarget() { return target; }
        public boolean isHere() { return isHere; }
        public long getTimestamp() { return timestamp; }

        public boolean isExpired(int timeoutSeconds) {
            // With timeoutSeconds 60, a request expires after more than 60000 ms; the long
            // multiply keeps large timeouts from overflowing int.
            return (System.currentTimeMillis() - timestamp) > (timeoutSeconds * 1000L);
        }
    }

    public TPAManager() {
        this.tpaRequests = new ConcurrentHashMap<>();
        this.tpaToggle = new ConcurrentHashMap<>();
    }

    public TPAManager(TelaXUtils plugin) {
        this.tpaRequests = new ConcurrentHashMap<>();
        this.tpaToggle = new ConcurrentHashMap<>();
        this.plugin = plugin;
    }

    public void setPlugin(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    public TPARequest createRequest(Player sender, Player target, boolean isHere) {
        if (isTPADisabled(target.getUniqueId())) {
            return null;
        }

        if (plugin != null && plugin.getAFKManager().isAFK(target)) {
            return null;
        }

        // Only the single stored request is compared, so a repeat from the same sender is refused.
        TPARequest existingRequest = tpaRequests.get(target.getUniqueId());
        if (existingRequest != null && existingRequest.getSender().getUniqueId().equals(sender.getUniqueId())) {
            return null;
        }

        TPARequest request = new TPARequest(sender, target, isHere);
        tpaRequests.put(target.getUniqueId(), request);
        return request;
    }

    public TPARequest getRequest(Player player) {
        return tpaRequests.get(player.getUniqueId());
    }

    public void removeRequest(Player player) {
        tpaRequests.remove(player.getUniqueId());
    }

    public boolean hasRequest(Player player) {
        return tpaRequests.containsKey(player.getUniqueId());
    }

    public void setTPAToggle(UUID playerUUID, boolean disabled) {
        tpaToggle.put(playerUUID, disabled);
    }

    public boolean isTPADisabled(UUID playerUUID) {
        return tpaToggle.getOrDefault(playerUUID, false);
    }

    /**
     * Returns the new state: true means requests are now refused.
     */
    public boolean toggleTPA(UUID playerUUID) {
        boolean current = isTPADisabled(playerUUID);
        boolean newValue = !current;
        tpaToggle.put(playerUUID, newValue);
        return newValue;
    }

    public void clearAllRequests() {
        tpaRequests.clear();
    }
}
