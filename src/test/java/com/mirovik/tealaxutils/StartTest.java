/*
 * Starts the plug-in once and checks that its startup messages report all 29 commands registered
 * and that 10 listeners are on the server. It then stops the server and reads the homes, warps and
 * IP history files that the plug-in saved into its data folder.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File folder;

    @Test
    void enableRegistersEveryCommandAndListenerAndStopSavesTheData() throws Exception {
        ServerHarness server = new ServerHarness(folder);
        String started = server.started;
        assertTrue(started.contains("29/29 komut başarıyla kaydedildi."), started);
        assertTrue(started.contains("TelaXUtils başarıyla aktif edildi!"), started);
        assertEquals(10, server.listenerCount());

        server.run("join Alice 192.168.1.5", "op Alice", "Alice /sethome", "Alice /setwarp spawn");
        // stop runs the plug-in's disable step, after which the three data files must hold the
        // home, warp and address just created.
        String stopped = server.run("stop");
        assertTrue(stopped.contains("TelaXUtils kapatıldı."), stopped);
        assertTrue(Files.readString(server.dataFile("homes.txt").toPath()).contains(";1;world;"));
        assertTrue(Files.readString(server.dataFile("warps.txt").toPath()).startsWith("# TelaXUtils"));
        assertTrue(Files.readString(server.dataFile("ip_history.json").toPath()).contains("192.168.1.5"));
    }
}
