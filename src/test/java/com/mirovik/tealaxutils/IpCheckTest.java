/*
 * Checks the /ipcheck command end to end through ServerHarness. A local HTTP service from
 * IpInfoServer answers country lookups, and its URL is written into ipcheck.api_url. Console lines
 * then join players, op one of them and run the command as them, and each assertion is matched
 * against the printed output. A second test stops and restarts the server on the same temporary
 * folder to show that a joined player's address is read back from disk.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.IpInfoServer;

class IpCheckTest {
    @TempDir
    File folder;

    @Test
    void ipcheckShowsPlayersAndAddressesToOpsOnly() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back through getAddress to
        // build the config URL.
        HttpServer service = IpInfoServer.start(0);
        try (ServerHarness server = new ServerHarness(folder)) {
            server.setConfig("ipcheck.api_url", "http://127.0.0.1:" + service.getAddress().getPort() + "/json/");
            // Alice is op and online, Bob leaves so only his recorded address remains, and Carol
            // joins with no address given and is not op.
            server.run("join Alice 198.51.100.7", "op Alice", "join Bob 203.0.113.5", "quit Bob", "join Carol");

            String online = server.run("Alice /ipcheck Alice");
            assertTrue(online.contains("Alice: Durum: Çevrimiçi\n"), online);
            assertTrue(online.contains("Alice: Mevcut IP: 198.51.100.7\nAlice: Port: 50001\n"), online);

            String offline = server.run("Alice /ipcheck Bob");
            assertTrue(offline.contains("Alice: Durum: Çevrimdışı\n"), offline);
            assertTrue(offline.contains("Alice: Son Kaydedilen IP: 203.0.113.5\nAlice: Ülke Bilgisi: Turkey (TR)"), offline);
            // The second command names only a prefix of Alice, and the test expects it reported
            // under the typed name as offline rather than resolved to the online Alice.
            String recorded = server.run("Alice /ipcheck 198.51.100.7", "Alice /ipcheck Ali");
            assertTrue(recorded.contains("Alice: Ülke Bilgisi: Germany (DE) - Berlin [Example Net GmbH]\n"), recorded);
            assertTrue(recorded.contains("Alice: Oyuncu: Ali\nAlice: Durum: Çevrimdışı\n"), recorded);
            String never = server.run("Alice /ipcheck Nobody");
            assertTrue(never.contains("Alice: Bu oyuncunun IP kaydı bulunamadı!"), never);

            // This address belongs to no joined player, yet it is still expected to get a country
            // from the service.
            String lookedUp = server.run("Alice /ipcheck 203.0.113.77");
            assertTrue(lookedUp.contains("Alice: Ülke Bilgisi: Turkey (TR) - Istanbul [Example Telekom]\n"), lookedUp);
            String unknown = server.run("Alice /ipcheck 8.8.8.8");
            assertTrue(unknown.contains("Alice: Ülke Bilgisi: Bilinmiyor\n"), unknown);

            // Carol is not op, so she gets only the permission message and no lookup output.
            String refused = server.run("Carol /ipcheck 203.0.113.77");
            assertTrue(refused.contains("Carol: Bu komutu kullanmak için iznin yok!"), refused);
            assertFalse(refused.contains("Ülke Bilgisi"), refused);

            // With the service gone, a private address is still answered: it is never asked.
            service.stop(0);
            String local = server.run("Alice /ipcheck 192.168.1.5", "Alice /ipcheck 172.20.0.1");
            assertTrue(local.matches("(?s).*Ülke Bilgisi: Yerel Ağ\n.*Ülke Bilgisi: Yerel Ağ\n.*"), local);
        } finally {
            // Runs even when an earlier assertion fails, so the service is shut down on every path
            // out of the test.
            service.stop(0);
        }
    }

    @Test
    void joinRecordsTheAddressKeptAcrossARestart() throws Exception {
        try (ServerHarness server = new ServerHarness(folder)) {
            // Both players quit before the stop, so after the restart their records can only come
            // from the data saved on disk.
            server.run("join Alice 10.0.0.7", "quit Alice", "join Carol", "quit Carol");
            server.run("stop");
            // start reuses the same folder, so only what the plug-in wrote there survives into the
            // new server.
            server.start();
            server.run("join Bob", "op Bob");
            String shown = server.run("Bob /ipcheck Alice", "Bob /ipcheck Carol");
            assertTrue(shown.contains("Bob: Son Kaydedilen IP: 10.0.0.7\n"), shown);
            // 127.0.0.1 is not recorded.
            assertTrue(shown.contains("Bob: Bu oyuncunun IP kaydı bulunamadı!"), shown);
        }
    }
}
