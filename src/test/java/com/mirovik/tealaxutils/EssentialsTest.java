/*
 * Checks the heal, feed, god, fly, speed and game mode commands on the two-player server. Each
 * test runs a script of commands and server actions, then matches fragments of the combined
 * output. Bob starts without permissions and is refused, while Alice applies each command to
 * herself and to Bob. perm lines grant Bob a single node to test the separate rule for acting on
 * other players.
 */
package com.mirovik.tealaxutils;

import org.junit.jupiter.api.Test;

class EssentialsTest extends TwoPlayerTest {
    @Test
    void heal() {
        // Damage and hunger are applied first so a successful /heal shows as health 20.0/20.0 and
        // food 20. Zed is not online, which exercises the player-not-found reply.
        String out = server.run("damage Alice 5", "hunger Alice 3", "damage Bob 7", "hunger Bob 2", "Bob /heal",
            "Alice /heal", "status Alice", "Alice /heal Zed", "Alice /heal Bob", "status Bob",
            "perm Bob tealaxutils.heal true", "Bob /heal Alice");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: Canın fuller!", "Alice: Oyuncu bulunamadı!",
            "Alice at world 0.50 64.00 0.50, SURVIVAL, flight allowed false, flying false, walk speed 0.2, fly speed 0.1, health 20.0/20.0, food 20",
            "Bob: Canın fuller!", "Alice: Bob adlı oyuncu iyileştirildi!", "health 20.0/20.0, food 20, invulnerable false, effects [], list name Bob",
            "Bob: Başkalarını iyileştirmek için iznin yok!");
    }

    @Test
    void feed() {
        String out = server.run("hunger Alice 3", "hunger Bob 2", "Bob /feed", "Alice /feed", "status Alice",
            "Alice /feed Bob", "status Bob");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: Açlığın doldu!", "Bob: Açlığın doldu!",
            "Alice: Bob adlı oyuncu doyuruldu!", "food 20, invulnerable false, effects [], list name Alice",
            "food 20, invulnerable false, effects [], list name Bob");
    }

    @Test
    void god() {
        // The cancelled damage and food events come from the god mode protection. After the second
        // /god the same 5 damage lands, leaving 15.0 of 20 health.
        String out = server.run("Bob /god", "Alice /god", "damage Alice 5", "hunger Alice 3", "Alice /god Bob", "status Bob",
            "Alice /god", "damage Alice 5");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: God modu aktif!", "Damage to Alice was cancelled",
            "Food change for Alice was cancelled", "Bob: God modu aktif!", "Alice: Bob adlı oyuncunun god modu aktif!",
            "invulnerable true, effects [], list name Bob", "Alice: God modu pasif!", "Alice took 5.0 damage, health 15.0");
    }

    @Test
    void fly() {
        String out = server.run("Bob /fly", "Alice /fly", "status Alice", "Alice /fly Bob", "status Bob", "Alice /fly");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: Uçma modu aktif!", "SURVIVAL, flight allowed true",
            "Bob: Uçma modu aktif!", "Alice: Bob adlı oyuncunun uçma modu aktif!", "Alice: Uçma modu pasif!");
    }

    @Test
    void speed() {
        // Level n sets walk speed to n/10, so 5 gives 0.5 and 7 gives 0.7. 0 and 11 fall outside
        // 1-10, "x" is not a number, and a bare /speed resets walk speed to 0.2. Bob holding only
        // tealaxutils.speed still cannot change Alice's speed.
        String out = server.run("Bob /speed 3", "Alice /speed 5", "status Alice", "Alice /speed 7 Bob", "status Bob",
            "Alice /speed 0", "Alice /speed 11", "Alice /speed x Bob", "Alice /speed", "status Alice",
            "Alice /speed 4", "perm Bob tealaxutils.speed true", "Bob /speed Alice", "status Alice");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: Hızın 5 olarak ayarlandı!", "walk speed 0.5",
            "Bob: Hızın 7 olarak ayarlandı!", "Alice: Bob adlı oyuncunun hızı 7 olarak ayarlandı!", "walk speed 0.7",
            "Alice: Hız 1-10 arasında olmalı!", "Alice: Hız bir sayı olmalı!", "Alice: Hızın normale döndü!",
            "walk speed 0.2, fly speed 0.1, health 20.0/20.0, food 20, invulnerable false, effects [], list name Alice",
            "Bob: Başkalarının hızını değiştirmek için iznin yok!", "walk speed 0.4");
    }

    @Test
    void gameMode() {
        // 4 is outside 0-3 and "creative" is refused as non-numeric. The bare "/gm 2 Bob" runs
        // from the console, which the Console prefix in the reply shows.
        String out = server.run("Bob /gm 1", "Alice /gm 1", "status Alice", "Alice /gm 3 Bob", "status Bob",
            "Alice /gm 4", "Alice /gm creative", "/gm 2 Bob", "status Bob");
        has(out, "Bob: Bu komutu kullanmak için iznin yok!", "Alice: Oyun modun Creative olarak ayarlandı!",
            "Alice at world 0.50 64.00 0.50, CREATIVE", "Bob: Oyun modun Spectator olarak ayarlandı!",
            "Alice: Bob adlı oyuncunun oyun modu Spectator olarak ayarlandı!", "Bob at world 0.50 64.00 0.50, SPECTATOR",
            "Alice: Oyun modu 0, 1, 2 veya 3 olmalı!", "Alice: Oyun modu bir sayı olmalı!",
            "Console: Bob adlı oyuncunun oyun modu Adventure olarak ayarlandı!", "Bob at world 0.50 64.00 0.50, ADVENTURE");
    }
}
