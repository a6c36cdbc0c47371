/*
 * Checks the teleport-request commands between Alice and Bob: sending with /tpa and /tpahere,
 * accepting at once or after a countdown that moving cancels, and expiry after the configured
 * timeout. It also covers denying, withdrawing, listing and blocking requests. Time moves only
 * through tick console lines, twenty ticks to the second, so each countdown is stepped and
 * asserted in ticks.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Teleport requests between Alice (op, at spawn) and Bob (at 100 70 100). */
class TpaTest extends TwoPlayerTest {
    @BeforeEach
    void start() {
        // Moving Bob away from spawn lets the status lines show which player was teleported.
        server.run("tp Bob 100 70 100");
    }

    @Test
    void requestExpiresAfterTheConfiguredTimeout() {
        // 10 seconds is 200 ticks, so the request is still pending after 199 ticks and expires on
        // the 200th.
        server.setConfig("tpa.timeout", 10);
        has(server.run("Alice /tpa Bob"), "Alice: Bob adlı oyuncuya ışınlanma isteği gönderildi!",
            "Bob: Alice adlı oyuncu sana ışınlanmak istiyor!", "İstek 10 saniye sonra geçersiz olacak.");
        assertFalse(server.run("tick 199").contains("süresi doldu"));
        has(server.run("tick 1"), "Bob: Işınlanma isteğinin süresi doldu!",
            "Alice: Bob adlı oyuncunun isteğinin süresi doldu!");
        // Expiry removes the request, so a later accept finds nothing to accept.
        has(server.run("Bob /tpaccept"), "Bob: Bekleyen ışınlanma isteğin yok!");
    }

    @Test
    void tpahereBringsTheTargetToTheSender() {
        has(server.run("Alice /tpahere Bob"), "Alice: Bob adlı oyuncuya kendine ışınlanma isteği gönderildi!",
            "Bob: Alice adlı oyuncu seni yanına ışınlanmak istiyor!");
        // With /tpahere the target moves, so Bob ends at Alice's spawn position.
        has(server.run("Bob /tpaccept", "status Bob"), "Bob: Alice adlı oyuncunun yanına ışınlandın!",
            "Alice: Bob adlı oyuncu yanına ışınlandı!", "[status] Bob at world 0.50 64.00 0.50,");
    }

    @Test
    void tpacceptTeleportsAtOnceOrAfterACountdownThatMovingCancels() {
        server.run("Alice /tpa Bob");
        // With the default delay, accepting teleports Alice in the same step.
        has(server.run("Bob /tpaccept", "status Alice"), "Alice: Bob adlı oyuncunun yanına ışınlandın!",
            "Bob: Alice adlı oyuncu yanına ışınlandı!", "[status] Alice at world 100.00 70.00 100.00,");

        // A 3 second delay turns acceptance into a countdown of 60 ticks.
        server.setConfig("tpa.teleport_delay", 3);
        server.run("tp Alice 0 64 0", "Alice /tpa Bob");
        has(server.run("Bob /tpaccept"), "Alice: Işınlanmaya 3 saniye içinde başlanacak... Hareket etme!",
            "Bob: Alice 3 saniye içinde yanına ışınlanacak...");
        // After 41 ticks the action bar has shown 3, 2 and 1 while Alice stays put, and the next
        // 20 ticks complete the teleport.
        has(server.run("tick 41", "status Alice"), "Alice [action bar]: Işınlanma: 3 saniye",
            "Alice [action bar]: Işınlanma: 2 saniye", "Alice [action bar]: Işınlanma: 1 saniye",
            "[status] Alice at world 0.00 64.00 0.00,");
        has(server.run("tick 20", "status Alice"), "Alice: Bob adlı oyuncunun yanına ışınlandın!",
            "[status] Alice at world 100.00 70.00 100.00,");

        // Alice moves 21 ticks into the countdown, so it is cancelled and the further 60 ticks
        // leave her where she moved.
        server.run("tp Alice 0 64 0", "Alice /tpa Bob", "Bob /tpaccept", "tick 21", "tp Alice 5 64 5");
        has(server.run("tick 20"), "Alice: Hareket ettiğin için ışınlanma iptal edildi!",
            "Bob: Alice hareket ettiği için ışınlanma iptal oldu!");
        has(server.run("tick 60", "status Alice"), "[status] Alice at world 5.00 64.00 5.00,");
    }

    @Test
    void tpdenyRefusesAndClearsTheRequest() {
        server.run("Alice /tpa Bob");
        has(server.run("Bob /tpdeny"), "Bob: Işınlanma isteğini reddettin!",
            "Alice: Bob adlı oyuncu ışınlanma isteğini reddetti!");
        // Denying clears the request, so it cannot be accepted afterwards.
        has(server.run("Bob /tpaccept"), "Bob: Bekleyen ışınlanma isteğin yok!");
    }

    @Test
    void tpcancelWithdrawsTheSendersRequests() {
        server.run("Alice /tpa Bob");
        has(server.run("Alice /tpcancel"), "Bob: Alice adlı oyuncu ışınlanma isteğini iptal etti!",
            "Alice: Tüm ışınlanma isteklerin iptal edildi!");
        // After /tpcancel neither side has a pending request left.
        has(server.run("Bob /tpaccept", "Alice /tpcancel"), "Bob: Bekleyen ışınlanma isteğin yok!",
            "Alice: İptal edilecek bekleyen isteğin yok!");
    }

    @Test
    void tpalistShowsPendingRequests() {
        has(server.run("Bob /tpalist"), "Bob: Aktif ışınlanma istekleri:", "Bob:   Aktif ışınlanma isteği yok.");
        server.run("Alice /tpahere Bob");
        // A /tpahere entry lists sender then target, followed by its request type.
        has(server.run("Bob /tpalist"), "Bob:   Alice → Bob (Çağırma, ");
    }

    @Test
    void tpatoggleBlocksAndReopensRequests() {
        // Toggling off shows the refusal to the sender, and toggling again lets requests through
        // once more.
        has(server.run("Bob /tpatoggle"), "Bob: TPA istekleri alma pasif!");
        has(server.run("Alice /tpa Bob"), "Alice: Bob adlı oyuncu TPA isteklerini kapattı!");
        has(server.run("Bob /tpatoggle"), "Bob: TPA istekleri alma aktif!");
        has(server.run("Alice /tpa Bob"), "Alice: Bob adlı oyuncuya ışınlanma isteği gönderildi!");
    }
}
