/*
 * Exercises AFK mode on the two-player server. Alice stores the AFK point at 50 80 50 through
 * setAfk, and Bob goes AFK and comes back. The tests check that going AFK moves the player there
 * with adventure mode, invulnerability, effects and an [AFK] list name. They also check that
 * returning or quitting restores the earlier state.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class AfkTest extends TwoPlayerTest {
    /**
     * Status prefix for Bob standing on the point that setAfk stores.
     */
    static final String AT_AFK_SPOT = "Bob at world 50.00 80.00 50.00, ";

    String setAfk() {
        // Returns the command output so tests can combine it with other runs and assert on
        // messages.
        return server.run("tp Alice 50 80 50", "Alice /setafk", "tp Alice 0 64 0");
    }

    @Test
    void afkNeedsAPointAndRestoresThePlayerOnReturn() {
        has(server.run("Bob /afk"), "Bob: AFK noktası ayarlanmamış! Önce /setafk ile bir AFK noktası belirleyin.");
        setAfk();
        String out = server.run("Bob /afk yemek yiyorum", "status Bob");
        has(out, "Alice: Bob AFK moduna geçti (Sebep: yemek yiyorum)", "Bob: AFK moduna geçtin (Sebep: yemek yiyorum)",
            AT_AFK_SPOT + "ADVENTURE", "invulnerable true, effects [BLINDNESS 255, SLOWNESS 255, JUMP_BOOST 250], list name Bob [AFK]");
        out = server.run("Bob /afk", "status Bob");
        has(out, "Alice: Bob AFK modundan çıktı", "Bob: AFK modundan çıktın",
            "Bob at world 0.50 64.00 0.50, SURVIVAL", "invulnerable false, effects [], list name Bob,");
    }

    @Test
    void setAfkIsForOpsAndStoresThePoint() {
        String out = server.run("Bob /setafk") + setAfk();
        has(out, "Bob: AFK noktası belirlemek için iznin yok!", "Alice: AFK noktası başarıyla ayarlandı!");
        assertEquals("world", TelaXUtils.getInstance().getConfig().getString("afk.location.world"));
        assertEquals(80.0, TelaXUtils.getInstance().getConfig().getDouble("afk.location.y"));
    }

    @Test
    void delAfkRemovesThePoint() {
        String out = server.run("Alice /delafk") + setAfk() + server.run("Bob /delafk", "Alice /delafk", "Bob /afk");
        has(out, "Alice: AFK noktası zaten ayarlanmamış!", "Bob: AFK noktasını silmek için iznin yok!",
            "Alice: AFK noktası başarıyla silindi!", "Bob: AFK noktası ayarlanmamış!");
    }

    @Test
    void afkPlayersGetANoticeEveryThirtySeconds() {
        setAfk();
        // 599 ticks is just under 30 seconds, so no notice has been sent yet.
        String out = server.run("Bob /afk", "tick 599");
        assertFalse(out.contains("AFK koruması aktif"), out);
        // The next tick reaches 600 for the first notice, and another 600 gives the second; after
        // Bob leaves AFK, the last 600 ticks add none, so the total is two.
        out = server.run("tick 1", "tick 600", "Bob /afk", "tick 600");
        assertEquals(2, out.split("Bob \\[action bar\\]: AFK koruması aktif").length - 1, out);
        assertFalse(out.contains("Alice [action bar]"), out);
    }

    @Test
    void quittingWhileAfkRestoresThePlayerSilently() {
        setAfk();
        server.run("Alice /gm 1 Bob", "Bob /afk");
        // Bob rejoins still at the AFK spot in creative with flight allowed, so quitting restores
        // mode, effects and list name but not position, and no broadcast or notice appears.
        String out = server.run("quit Bob", "join Bob", "status Bob", "tick 600");
        has(out, AT_AFK_SPOT + "CREATIVE, flight allowed true", "invulnerable false, effects [], list name Bob,");
        assertFalse(out.contains("AFK modundan"), out);
        assertFalse(out.contains("AFK koruması"), out);
    }
}
