package com.lanratix.android;

import com.github.shadowsocks.Core;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;

import app.remote.server.ConfigServer;
import app.settings.Settings2;

/** For each test: the config server stand-in on 127.0.0.1 with the app's setting pointed at it; the engine stopped after. */
public final class StandInServer extends ExternalResource {
    ConfigServer server;

    @Override
    protected void before() throws IOException {
        // start() must come before address(), which reads the port of the socket that start()
        // opens.
        server = new ConfigServer();
        server.start();
        Settings2.getInstance().setConfigServer(server.address());
    }

    @Override
    protected void after() {
        Core.INSTANCE.stopService();
        try {
            server.stop();
        } catch (IOException e) {
            // after() cannot throw checked exceptions, so a failed stop is wrapped and still fails
            // the test.
            throw new UncheckedIOException(e);
        }
    }
}
