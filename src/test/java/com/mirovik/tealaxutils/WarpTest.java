/*
 * Checks warps end to end: /setwarp is limited to ops and writes warps.txt, and warps survive a
 * restart. It also checks that /warp counts down on the action bar and is cancelled by moving,
 * that the warp menu lists warps and teleports on click, and that /delwarp and /warp delete remove
 * them. Alice, the op, stands at 10 70 20, so the warps she sets get that position.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WarpTest extends TwoPlayerTest {
    @BeforeEach
    void start() {
        server.run("tp Alice 10 70 20");
    }

    String warps() throws Exception {
        return Files.readString(server.dataFile("warps.txt").toPath());
    }

    @Test
    void setWarpIsForOpsAndTheWarpSurvivesARestart() throws Exception {
        String out = server.run("Bob /setwarp x", "Alice /setwarp", "Alice /setwarp Market");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: Kullanım: /setwarp <isim>",
            "Alice: 'Market' adlı warp başarıyla oluşturuldu!");
        // Each saved warp is one line of name, world and coordinates with two decimals, separated
        // by semicolons.
        assertTrue(warps().contains("\nMarket;world;10.00;70.00;20.00;"), warps());
        assertFalse(warps().contains("\nx;"), warps());

        server.run("stop");
        server.start();
        // The lower-case name still finds Market, and 61 ticks cover one tick for the first second
        // plus 60 for the 3 second countdown.
        has(server.run("join Bob", "Bob /warp market", "tick 61", "status Bob"),
            "Bob: 'market' adlı warpa ışınlandın!", "Bob at world 10.00 70.00 20.00");
    }

    @Test
    void warpCountsDownOnTheActionBarAndMovingCancels() {
        server.run("Alice /setwarp Market", "tp Alice 0 64 0");
        // After one tick the first countdown second is already on the action bar.
        String out = server.run("Bob /warp nope", "Bob /warp Market", "tick 1");
        has(out, "Bob: 'nope' adında bir warp bulunamadı!", "Bob [action bar]: Işınlanma: 3 saniye");
        out = server.run("tick 40", "status Bob");
        has(out, "Işınlanma: 2 saniye", "Işınlanma: 1 saniye", "Bob at world 0.50 64.00 0.50");
        has(server.run("tick 20", "status Bob"), "Bob: 'Market' adlı warpa ışınlandın!", "Bob at world 10.00 70.00 20.00");

        // Alice moves after the first tick, so the next 80 ticks end in a cancellation and she
        // stays where she moved.
        out = server.run("Alice /warp market", "tick 1", "tp Alice 5 64 5", "tick 80", "status Alice");
        has(out, "Alice: Hareket ettiğin için ışınlanma iptal edildi!", "Alice at world 5.00 64.00 5.00");
    }

    @Test
    void warpMenuShowsANewWarpAndAClickTeleports() {
        has(server.run("Bob /warp"), "Bob: Henüz warp yok!");
        server.run("Alice /setwarp b", "Bob /warp", "tp Alice 30 70 40", "Alice /setwarp a");
        // The menu is ordered by name, a before b, not by the order of creation.
        has(server.run("Bob /warp", "status Bob"), "Bob has \"Warplar\" open: 0=\"a\" [aqua], 1=\"b\" [aqua]");

        // The click is cancelled so the item stays in the menu, the menu closes, and the teleport
        // still waits 61 ticks.
        String out = server.run("click Bob 1", "tick 61", "status Bob");
        has(out, "Bob click in slot 1 was cancelled", "Bob: b adlı warpa ışınlandın!", "Bob at world 10.00 70.00 20.00");
        assertFalse(out.contains("open:"), out);

        // These 53 warps make 55 in all, and slot 53 holding w8 means names sort as text: a, b,
        // w0, w1, w10 to w19, w2, and so on.
        for (int i = 0; i < 53; i++) {
            server.run("Alice /setwarp w" + i);
        }
        has(server.run("Bob /warp", "status Bob"), "Bob has \"Warplar\" open: 0=\"a\"", "53=\"w8\" [aqua]");
    }

    @Test
    void delWarpAndWarpDeleteRemoveWarps() throws Exception {
        server.run("Alice /setwarp a", "Alice /setwarp b", "Alice /warp");
        // Bob is refused both ways, A deletes a because names match in any case, and deleting b
        // twice reports the second try as not found.
        String out = server.run("Bob /delwarp a", "Bob /warp delete a", "Alice /delwarp", "Alice /delwarp A",
            "Alice /warp delete b", "Alice /warp delete b", "Alice /warp a", "Alice /warp");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: Kullanım: /warp delete <isim>",
            "Alice: 'A' adlı warp başarıyla silindi!", "Alice: 'b' adlı warp başarıyla silindi!",
            "Alice: 'b' adında bir warp bulunamadı!", "Alice: 'a' adında bir warp bulunamadı!", "Alice: Henüz warp yok!");
        // No warp lines remain after both deletions.
        assertFalse(warps().contains(";world;"), warps());
    }
}
