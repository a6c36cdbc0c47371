package com.mirovik.tealaxutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import standin.ConsoleServer;

/**
 * Runs the plug-in in the stand-in console server, as the README's start does, and returns what
 * the given console lines print.
 */
public class ServerHarness implements AutoCloseable {
    private final File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;
    private boolean running;
    /** What the first start printed. */
    public final String started;

    public ServerHarness(File folder) throws Exception {
        this.folder = folder;
        started = start();
    }

    /** Starts the server again on the same folder, as after a restart. */
    public String start() throws Exception {
        output.reset();
        server = new ConsoleServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        running = true;
        return output.toString(StandardCharsets.UTF_8);
    }

    public String run(String... lines) {
        output.reset();
        for (String line : lines) {
            running &= server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    public File dataFile(String name) {
        return new File(folder, "plugins/TelaXUtils/" + name);
    }

    /** Sets a config.yml value as an admin would by editing the file and reloading. */
    public void setConfig(String path, Object value) {
        TelaXUtils.getInstance().getConfig().set(path, value);
        TelaXUtils.getInstance().saveConfig();
    }

    public long listenerCount() {
        return server.listenerCount();
    }

    @Override
    public void close() {
        if (running) {
            run("stop");
        }
    }
}
