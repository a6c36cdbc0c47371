/*
 * Keeps, for each player name, the most recent IP address together with a country/city/ISP
 * description, and persists the map as JSON in ip_history.json in the plugin data folder. The
 * constructor loads the file once. recordPlayerIP then resolves a description through
 * getCountryInfo. That method answers private ranges at once and otherwise queries a configurable
 * HTTP API on an async task. When the description arrives, the record is put into the map and an
 * async save is scheduled. getIPInfo answers from stored records by IP before falling back to the
 * same lookup. Every save writes a temp file and moves it over the data file.
 */
package com.mirovik.tealaxutils.managers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mirovik.tealaxutils.TelaXUtils;
import com.mirovik.tealaxutils.utils.SchedulerCompat;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.bukkit.entity.Player;

public class IPHistoryManager {
    private final TelaXUtils plugin;
    private final File dataFile;
    /**
     * Keyed by lowercased player name; it is written from async lookup callbacks and read by other
     * methods, hence the concurrent map.
     */
    private final Map<String, IPRecord> ipHistory;
    private final OkHttpClient httpClient;
    private final Gson gson;

    /**
     * One player's last seen address; Gson writes and rebuilds these fields by name in the JSON
     * file.
     */
    public static class IPRecord {
        private final String playerName;
        private final String ip;
        private final String countryInfo;
        private final long timestamp;

        public IPRecord(String playerName, String ip, String countryInfo, long timestamp) {
            this.playerName = playerName;
            this.ip = ip;
            this.countryInfo = countryInfo;
            this.timestamp = timestamp;
        }

        public String getPlayerName() { return playerName; }
        public String getIp() { return ip; }
        public String getCountryInfo() { return countryInfo; }
        public long getTimestamp() { return timestamp; }
        
        /**
         * A new SimpleDateFormat is built on each call because its instances must not be shared
         * across threads; the date is always shown in Europe/Istanbul time.
         */
        public String getFormattedDate() {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul"));
                return sdf.format(new Date(timestamp));
            } catch (Exception e) {
                return "Tarih hatası";
            }
        }
    }

    /**
     * onResult also receives the fallback records marked "Bilinmiyor"; there is no separate
     * failure path.
     */
    public interface IPInfoCallback {
        void onResult(IPRecord record);
    }
    
    public interface CountryCallback {
        void onResult(String country);
    }

    /**
     * loadIPHistory runs last because it needs gson and the map already built; both HTTP timeouts
     * bound a single lookup to about 10 seconds per phase.
     */
    public IPHistoryManager(TelaXUtils plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "ip_history.json");
        this.ipHistory = new ConcurrentHashMap<>();
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        this.gson = new Gson();
        loadIPHistory();
    }

    public void recordPlayerIP(Player player) {
        if (player == null) {
            return;
        }
        
        InetSocketAddress address = player.getAddress();
        if (address == null || address.getAddress() == null) {
            return;
        }
        
        String ip = address.getAddress().getHostAddress();
        if (ip == null || ip.isEmpty() || ip.equals("127.0.0.1")) {
            return;
        }
        
        String playerName = player.getName();
        if (playerName == null || playerName.isEmpty()) {
            return;
        }
        
        // Taken before the lookup, so the record keeps the join time rather than the time the API
        // answered.
        long timestamp = System.currentTimeMillis();
        // The country comes from getCountryInfo: "Yerel Ağ" at once for a private address, else
        // the record is stored when the lookup answers.
        getCountryInfo(ip, country -> {
            IPRecord record = new IPRecord(playerName, ip, country, timestamp);
            // Lowercasing makes "Steve" and "steve" share one entry, matching the lowercase lookup
            // in getPlayerIPRecord.
            ipHistory.put(playerName.toLowerCase(), record);
            saveIPHistory();
        });
    }

    /**
     * Returns null when the player has no record; a null name throws NullPointerException from
     * toLowerCase.
     */
    public IPRecord getPlayerIPRecord(String playerName) {
        return ipHistory.get(playerName.toLowerCase());
    }

    /**
     * When the IP is not cached, onResult is called from an async task rather than the main
     * thread.
     */
    public void getIPInfo(String ip, IPInfoCallback callback) {
        if (ip == null || ip.isEmpty() || callback == null) {
            if (callback != null) {
                callback.onResult(new IPRecord("Bilinmeyen", ip, "Bilinmiyor", System.currentTimeMillis()));
            }
            return;
        }
        
        // Önce cache'den kontrol et
        for (IPRecord record : ipHistory.values()) {
            if (record != null && record.getIp() != null && record.getIp().equals(ip)) {
                callback.onResult(record);
                return;
            }
        }
        
        // IP bilgisi yoksa yeni bir kayıt oluşturup callback'i çağır
        getCountryInfo(ip, country -> {
                    IPRecord record = new IPRecord("Bilinmeyen", ip, country != null ? country : "Bilinmiyor", System.currentTimeMillis());
                    callback.onResult(record);
        });
    }
    
    /**
     * Every path ends in a callback call. Empty input and private ranges answer synchronously on
     * the caller's thread, while public addresses answer later from an async task.
     */
    private void getCountryInfo(String ip, CountryCallback callback) {
        if (ip == null || ip.isEmpty() || callback == null) {
            if (callback != null) {
                callback.onResult("Bilinmiyor");
            }
            return;
        }
        
        if (ip.startsWith("127.") || ip.startsWith("10.") || ip.startsWith("192.168.") || isPrivate172(ip)) {
            callback.onResult("Yerel Ağ");
            return;
        }
        
        String url = plugin.getConfig().getString("ipcheck.api_url", "https://ip-api.com/json/") + ip + "?fields=status,message,country,countryCode,city,isp";
        
        SchedulerCompat.runAsync(plugin, () -> {
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("User-Agent", "TelaXUtils/1.0")
                        .addHeader("Accept", "application/json")
                        .build();

                try (Response response = httpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // A 403 is reported as a rate limit with its own label; any other non-2xx
                        // status gets the plain fallback.
                        if (response.code() == 403) {
                            plugin.getLogger().info("IP API rate limited, using fallback for IP: " + ip);
                            callback.onResult("Bilinmiyor (Rate Limit)");
                        } else {
                            plugin.getLogger().warning("IP API request failed: " + response.code() + " for IP: " + ip);
                            callback.onResult("Bilinmiyor");
                        }
                        return;
                    }

                    String responseBody = "";
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    
                    if (responseBody.isEmpty()) {
                        plugin.getLogger().warning("Empty response from IP API for IP: " + ip);
                        callback.onResult("Bilinmiyor");
                        return;
                    }
                    
                    JsonObject json = gson.fromJson(responseBody, JsonObject.class);

                    // On success the parts are joined as "country (code) - city [isp]", skipping
                    // empty ones; country "Germany", code "DE", city "Berlin" and an empty isp
                    // give "Germany (DE) - Berlin".
                    if (json.has("status") && "success".equals(json.get("status").getAsString())) {
                        String country = json.has("country") ? json.get("country").getAsString() : "Bilinmiyor";
                        // "??" marks a missing code so the parenthesised part is left out.
                        String countryCode = json.has("countryCode") ? json.get("countryCode").getAsString() : "??";
                        String city = json.has("city") && !json.get("city").getAsString().isEmpty() ? json.get("city").getAsString() : "";
                        String isp = json.has("isp") && !json.get("isp").getAsString().isEmpty() ? json.get("isp").getAsString() : "";
                        
                        StringBuilder fullInfo = new StringBuilder(country);
                        if (countryCode != null && !countryCode.equals("??")) {
                            fullInfo.append(" (").append(countryCode).append(")");
                        }
                        if (!city.isEmpty()) {
                            fullInfo.append(" - ").append(city);
                        }
                        if (!isp.isEmpty()) {
                            fullInfo.append(" [").append(isp).append("]");
                        }
                        
                        callback.onResult(fullInfo.toString());
                    } else {
                        String message = json.has("message") ? json.get("message").getAsString() : "Bilinmeyen hata";
                        plugin.getLogger().warning("IP API error for " + ip + ": " + message);
                        callback.onResult("Bilinmiyor");
                    }
                }
            } catch (Exception e) {
                // Reached on network errors, timeouts or a body Gson cannot parse; the caller
                // still gets a result.
                plugin.getLogger().log(Level.SEVERE, "Error getting country info for IP: " + ip, e);
                callback.onResult("Bilinmiyor");
            }
        });
    }

    // Yalnızca 172.16.0.0 - 172.31.255.255 özel ağ aralığı
    private static boolean isPrivate172(String ip) {
        if (!ip.startsWith("172.")) {
            return false;
        }
        String[] parts = ip.split("\\.");
        if (parts.length < 2) {
            return false;
        }
        try {
            int second = Integer.parseInt(parts[1]);
            return second >= 16 && second <= 31;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void loadIPHistory() {
        // A missing file is created empty and nothing is loaded; the null check on the parsed map
        // also covers a document that yields no map.
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create IP history file: " + e.getMessage());
            }
            return;
        }

        try (FileReader reader = new FileReader(dataFile)) {
            Type type = new TypeToken<HashMap<String, IPRecord>>(){}.getType();
            Map<String, IPRecord> loaded = gson.fromJson(reader, type);

            if (loaded != null) {
                for (Map.Entry<String, IPRecord> entry : loaded.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        // Keys are lowercased again so entries written with other casing still
                        // match lookups.
                        ipHistory.put(entry.getKey().toLowerCase(), entry.getValue());
                    }
                }
            plugin.getLogger().info("IP history loaded: " + ipHistory.size() + " records");
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error loading IP history", e);
            
            try {
                // The unreadable file is copied under a timestamped name and left in place, so the
                // next save overwrites it while the copy survives.
                Files.copy(dataFile.toPath(), 
                    new File(plugin.getDataFolder(), "ip_history_corrupted_" + System.currentTimeMillis() + ".json").toPath());
            } catch (Exception backupEx) {
                plugin.getLogger().warning("Failed to backup corrupted IP history file: " + backupEx.getMessage());
            }
        }
    }

    private void saveIPHistory() {
        // Skipping an empty map means the file on disk is never replaced by an empty history.
        if (ipHistory.isEmpty()) {
            return;
        }

        // The same write as saveIPHistorySync, run off the main thread.
        SchedulerCompat.runAsync(plugin, this::saveIPHistorySync);
    }

    public void shutdown() {
        // The save here is only scheduled; saveIPHistorySync is the variant that finishes the
        // write before returning.
        saveIPHistory();
        if (httpClient != null) {
            httpClient.dispatcher().executorService().shutdown();
            httpClient.connectionPool().evictAll();
        }
    }

    /**
     * Writes the history on the calling thread and returns when it is done; saveIPHistory runs it
     * on an async task.
     */
    public void saveIPHistorySync() {
        if (ipHistory.isEmpty()) {
            return;
        }

        // The temp file sits in the same directory as the data file, so the move stays within one
        // file system.
        File tempFile = new File(dataFile.getParent(), dataFile.getName() + ".tmp");

        try (FileWriter writer = new FileWriter(tempFile)) {
            gson.toJson(ipHistory, writer);
            writer.close();

            // The closed temp file replaces the old one in a single move, so a failed move keeps
            // the old history.
            Files.move(tempFile.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Error saving IP history", e);
        }
    }
}
