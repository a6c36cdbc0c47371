/*
 * Gives each subclass test a new server in its own temporary folder, with Alice as op and Bob
 * online, and stops it after the test. has checks several expected texts against one output and
 * prints the whole output when one is missing.
 */
package com.mirovik.tealaxutils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A fresh server for each test, with Alice (op) and Bob online. */
abstract class TwoPlayerTest {
    @TempDir
    File folder;
    ServerHarness server;

    @BeforeEach
    void startServer() throws Exception {
        server = new ServerHarness(folder);
        server.run("join Alice", "op Alice", "join Bob");
    }

    @AfterEach
    void stopServer() {
        server.close();
    }

    static void has(String out, String... texts) {
        for (String text : texts) {
            assertTrue(out.contains(text), () -> "missing \"" + text + "\" in:\n" + out);
        }
    }
}
