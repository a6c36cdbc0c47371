/*
 * Drives the admin commands on the shared two-player test server, where Alice is op and Bob is
 * not, and matches the chat output. edit() changes config.yml on disk like a manual admin edit.
 * The reload tests use it to show that a new value only applies after a reload command. The
 * timeout tests confirm the saved value through the behaviour of later /tpa and /warp commands.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** /test, /tealaxhelp and the admin settings, with Alice (op) and Bob. */
class AdminTest extends TwoPlayerTest {
    /** Edits config.yml on disk, as an admin would. */
    private void edit(String from, String to) throws Exception {
        Path config = server.dataFile("config.yml").toPath();
        String text = Files.readString(config);
        // Failing here when the expected text is absent keeps a test from silently editing
        // nothing.
        assertTrue(text.contains(from), text);
        Files.writeString(config, text.replace(from, to));
    }

    @Test
    void testReportsVersionAndTogglesGodModeWithTheGodPermission() {
        // Bob's run reports status only, while Alice's run also toggles god mode, shown as
        // invulnerable true.
        String bob = server.run("Bob /test", "status Bob");
        has(bob, "Bob: TelaXUtils çalışıyor!", "Bob: Plugin version: 1.0", "Bob: Oyuncu: Bob", "Bob: God mode: false",
            "invulnerable false");
        assertFalse(bob.contains("God mode değiştirildi"), bob);
        has(server.run("Alice /test", "status Alice"), "Alice: God mode değiştirildi: true", "invulnerable true");
    }

    @Test
    void reloadPicksUpEditedDefaultPermissions() throws Exception {
        // Bob first gets past the permission check, through permissions.default, and fails only on
        // the missing AFK point. After the edit and Alice's /reload he is refused outright.
        has(server.run("Bob /afk"), "Bob: AFK noktası ayarlanmamış!");
        edit("- tealaxutils.afk", "- tealaxutils.none");
        has(server.run("Bob /reload"), "Bob: Bu komutu kullanmak için iznin yok!");
        has(server.run("Alice /reload"), "Alice: TelaXUtils yapılandırması başarıyla yeniden yüklendi!");
        has(server.run("Bob /afk"), "Bob: Bu komutu kullanmak için iznin yok!");
    }

    @Test
    void tealaxhelpListsTheCommands() {
        has(server.run("Bob /tealaxhelp"), "Bob: === TelaXUtils Komutları ===", "Bob: /tpa <oyuncu> - ",
            "Bob: /home delete <numara> - Ev sil", "Bob: /warp delete <isim> - Warp sil", "Bob: Plugin version: 1.0");
    }

    @Test
    void tpatimeoutSetsTheRequestTimeout() throws Exception {
        has(server.run("Bob /tpatimeout 30"), "Bob: Bu komutu kullanmak için admin izni gerekli!");
        // 5 falls below the accepted 10-300 second range.
        has(server.run("Alice /tpatimeout 5"), "Alice: Timeout 10-300 saniye arasında olmalı!");
        has(server.run("Alice /tpatimeout 30"), "Alice: TPA timeout 30 saniye olarak ayarlandı!");
        assertTrue(Files.readString(server.dataFile("config.yml").toPath()).contains("timeout: 30"));
        has(server.run("Alice /tpa Bob"), "Bob: Alice adlı oyuncu sana ışınlanmak istiyor!",
            "İstek 30 saniye sonra geçersiz olacak.");
        // 30 seconds is 600 ticks at 20 ticks per second, so the request expires during this run.
        has(server.run("tick 600"), "Bob: Işınlanma isteğinin süresi doldu!");
    }

    @Test
    void warptimeoutSetsTheWarpDelay() {
        has(server.run("Alice /warptimeout 61"), "Alice: Timeout 1-60 saniye arasında olmalı!");
        has(server.run("Alice /warptimeout 1"), "Alice: Warp timeout 1 saniye olarak ayarlandı!");
        server.run("Alice /setwarp spawn", "tp Alice 5 64 5");
        // The warp was saved at Alice's start before she moved to 5 64 5, so finding her back at
        // 0.50 64.00 0.50 after 21 ticks shows the 1 second delay took effect.
        has(server.run("Alice /warp spawn", "tick 21", "status Alice"),
            "Alice: Işınlanmaya 1 saniye içinde başlanacak... Hareket etme!", "[status] Alice at world 0.50 64.00 0.50,");
    }

    @Test
    void reloadconfigRereadsTheFile() throws Exception {
        // The file now says 45, and the later /tpa reporting 45 shows that /reloadconfig reread
        // it.
        edit("timeout: 60", "timeout: 45");
        has(server.run("Bob /reloadconfig"), "Bob: Bu komutu kullanmak için admin izni gerekli!");
        has(server.run("Alice /reloadconfig"), "Alice: Config dosyası yeniden yüklendi!");
        has(server.run("Alice /tpa Bob"), "İstek 45 saniye sonra geçersiz olacak.");
    }
}
