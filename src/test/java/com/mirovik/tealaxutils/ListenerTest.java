/*
 * Drives the plug-in's event listeners through console lines and checks what they print. It covers
 * sleeping with the one-player mode on and off, and a console tellraw hosting advert being
 * cancelled while other tellraw gets through. It also covers drags being cancelled in the warp and
 * home menus, god mode keeping health and food, and anvil names coloured by ampersand codes. Each
 * test gets a fresh server in its own temporary folder.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListenerTest {
    @TempDir
    File folder;

    @Test
    void oneSleeperBringsMorningOtherwiseTheSetShareOfPlayersMust() throws Exception {
        try (ServerHarness server = new ServerHarness(folder)) {
            // Time 14000 puts the world at night, so a sleeper has a night to end.
            server.run("join Alice", "join Bob", "time world 14000");
            String slept = server.run("bed Alice enter");
            assertTrue(slept.contains("Bob: Alice uyudu! Tek kişi sleep modu aktif"), slept);
            assertTrue(slept.contains("Bob: Gün geldi! 1 oyuncu uyuyarak geceyi bitirdi."), slept);
            // Time of day 0 shows the clock was advanced as soon as Alice entered the bed.
            assertTrue(slept.contains("Alice is in bed; time in world is 0\n"), slept);

            // With one-player mode off and the share at 1.0, every online player must sleep, here
            // two of two.
            server.setConfig("oneplayersleep.enabled", false);
            server.setConfig("oneplayersleep.percentage", 1.0);
            World world = Bukkit.getServer().getWorld("world");
            // Fifty ticks pass with only Alice asleep, and the clock must stay at 14000 because
            // one more sleeper is needed.
            String night = server.run("bed Alice leave", "time world 14000", "bed Alice enter", "tick 50");
            assertTrue(night.contains("Bob: Alice uyudu! Geceyi bitirmek için 1 oyuncu daha uyumalı."), night);
            assertEquals(14000, world.getTime());
            String morning = server.run("bed Bob enter");
            assertTrue(morning.contains("Alice: Gün geldi! 2 oyuncu uyuyarak geceyi bitirdi."), morning);
            // In this mode morning is time 1000, not the 0 seen with one-player mode on.
            assertEquals(1000, world.getTime());
        }
    }

    @Test
    void consoleHostingAdvertIsBlockedOtherTellrawIsNot() throws Exception {
        try (ServerHarness server = new ServerHarness(folder)) {
            server.run("join Alice");
            String advert = server.run("/tellraw @a [\"\",{\"text\":\"Hosted by \"},{\"text\":\"MCServerHost.com\","
                + "\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://mcserverhost.com\"}},"
                + "{\"text\":\" - Free Minecraft Hosting\"}]");
            // The advert, matched on its exact JSON, is cancelled before any player receives it.
            assertTrue(advert.contains("Console command was cancelled"), advert);
            assertFalse(advert.contains("Alice:"), advert);
            // A tellraw starting with the same words but not matching the advert still reaches
            // Alice.
            String other = server.run("/tellraw @a {\"text\":\"Hosted by us\"}");
            assertTrue(other.contains("Alice: Hosted by us"), other);
        }
    }

    @Test
    void dragInWarpAndHomeMenusIsCancelled() throws Exception {
        try (ServerHarness server = new ServerHarness(folder)) {
            server.run("join Alice", "op Alice", "Alice /sethome", "Alice /setwarp spawn");
            String drags = server.run("Alice /warp", "drag Alice 0", "Alice /home", "drag Alice 0");
            // split gives one more piece than there are matches, so subtracting one counts the
            // cancelled drags: one in the warp menu and one in the home menu.
            assertEquals(2, drags.split("Alice drag in slot 0 was cancelled").length - 1, drags);
        }
    }

    @Test
    void godModeKeepsHealthAndFood() throws Exception {
        try (ServerHarness server = new ServerHarness(folder)) {
            // Bob is joined as a control who never turns god mode on.
            server.run("join Alice", "op Alice", "join Bob", "Alice /god");
            String god = server.run("damage Alice 5", "hunger Alice 3", "status Alice");
            assertTrue(god.contains("Damage to Alice was cancelled"), god);
            assertTrue(god.contains("health 20.0/20.0, food 20,"), god);
            String mortal = server.run("damage Bob 5", "hunger Bob 3", "status Bob");
            // Bob loses 5 of his 20 health and keeps food 3, so the unchanged values for Alice
            // come from god mode.
            assertTrue(mortal.contains("health 15.0/20.0, food 3,"), mortal);
        }
    }

    @Test
    void anvilAmpersandCodesColourTheName() throws Exception {
        try (ServerHarness server = new ServerHarness(folder)) {
            server.run("join Alice");
            String named = server.run("anvil Alice &cRed", "anvil Alice plain");
            // The &c code is removed from the text and shown as red, while a name without codes
            // has no colour.
            assertTrue(named.contains("Anvil result for Alice: \"Red\" [red]\n"), named);
            assertTrue(named.contains("Anvil result for Alice: \"plain\"\n"), named);
        }
    }
}
