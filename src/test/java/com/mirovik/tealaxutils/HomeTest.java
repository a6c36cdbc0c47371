/*
 * Covers Alice's homes: /sethome with optional number, name and description, the homes.txt data it
 * writes, the Evlerim menu, numbered teleports, deletion by /delhome and /home delete, and the
 * menu-click countdown that moving cancels. homes() reads the saved file, so tests can check what
 * was persisted as well as what was said in chat.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Homes of Alice: set, listed in the "Evlerim" menu, teleported to, deleted. */
class HomeTest extends TwoPlayerTest {
    private String homes() throws Exception {
        return Files.readString(server.dataFile("homes.txt").toPath());
    }

    @Test
    void sethomeTakesNumberNameAndDescriptionUpToTheMaximum() throws Exception {
        // With a maximum of 3, home 3 is set explicitly. The next two calls take numbers 1 and 2,
        // a non-numeric first word being read as the name. After that, any further home, including
        // numbers 4 and 0, is refused.
        server.setConfig("home.max_homes", 3);
        has(server.run("tp Alice 10 70 10", "Alice /sethome 3 Base big house"), "Alice: Ev #3 (Base) başarıyla ayarlandı!");
        // The saved line carries the home number, world, two-decimal coordinates and angles, then
        // the name.
        assertTrue(homes().contains(";3;world;10.00;70.00;10.00;0.00;0.00;Base"), homes());
        has(server.run("Alice /sethome Mine deep"), "Alice: Ev #1 (Mine) başarıyla ayarlandı!");
        has(server.run("Alice /sethome"), "Alice: Ev #2 (Ev 2) başarıyla ayarlandı!");
        has(server.run("Alice /sethome"), "Alice: En fazla 3 ev belirleyebilirsin!");
        has(server.run("Alice /sethome 4 Extra"), "Alice: En fazla 3 ev belirleyebilirsin!");
        has(server.run("Alice /sethome 0 Zero"), "Alice: En fazla 3 ev belirleyebilirsin!");
        assertFalse(homes().contains(";4;") || homes().contains(";0;"), homes());
    }

    @Test
    void homeOpensTheMenuOrTeleportsToANumber() {
        has(server.run("Alice /home"), "Alice: Henüz evin yok! /sethome komutu ile ev belirle.");
        server.run("Alice /sethome", "tp Alice 10 70 10 world_nether", "Alice /sethome 2 Base", "tp Alice 5 64 5 world");
        // Slot 0 shows home 1 under its default name "Ev 1", and slot 1 shows home 2 as "Base".
        has(server.run("Alice /home", "status Alice"), "[status] Alice has \"Evlerim\" open: 0=\"Ev 1\" [green], 1=\"Base\" [green]");
        has(server.run("Alice /home 2", "status Alice"), "Alice: Ev #2'a ışınlandın!",
            "[status] Alice at world_nether 10.00 70.00 10.00,");
        has(server.run("Alice /home 7"), "Alice: Ev #7 bulunamadı!");
    }

    @Test
    void delhomeAndHomeDeleteRemoveAHome() throws Exception {
        server.run("Alice /sethome", "Alice /sethome 2");
        has(server.run("Alice /delhome 1"), "Alice: Ev #1 başarıyla silindi!");
        has(server.run("Alice /home delete 2"), "Alice: Ev #2 başarıyla silindi!");
        has(server.run("Alice /home delete 2"), "Alice: Ev bulunamadı veya silinirken bir hata oluştu!");
        assertFalse(homes().contains(";world;"), homes());
        has(server.run("Alice /home"), "Alice: Henüz evin yok!");
    }

    @Test
    void menuClickTeleportsAfterTheCountdownUnlessThePlayerMoves() {
        server.run("tp Alice 10 70 10", "Alice /sethome", "tp Alice 0 64 0", "Alice /home");
        // The menu click itself is cancelled, and a 3 second countdown starts instead of an
        // immediate teleport.
        has(server.run("click Alice 0"), "Alice: Eve ışınlanmaya 3 saniye içinde başlanacak... Hareket etme!",
            "[server] Alice click in slot 0 was cancelled");
        // After 41 ticks the countdown has shown 3 down to 1 on the action bar, but Alice has not
        // moved yet.
        has(server.run("tick 41", "status Alice"), "Alice [action bar]: Işınlanma: 3 saniye",
            "Alice [action bar]: Işınlanma: 1 saniye", "[status] Alice at world 0.00 64.00 0.00,");
        // 20 more ticks pass the 60-tick mark, which completes the teleport and closes the menu.
        String done = server.run("tick 20", "status Alice");
        has(done, "Alice: Ev #1'a ışınlandın!", "[status] Alice at world 10.00 70.00 10.00,");
        assertFalse(done.contains("open:"), done);

        // Moving one tick into the countdown cancels it, so Alice stays at 3 64 3.
        server.run("Alice /home", "click Alice 0", "tick 1", "tp Alice 3 64 3");
        has(server.run("tick 20", "tick 60", "status Alice"), "Alice: Hareket ettiğin için ışınlanma iptal edildi!",
            "[status] Alice at world 3.00 64.00 3.00,");
    }
}
