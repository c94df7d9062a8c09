/*
 * Runs TaskService against a server and looks at the file "1" in the app's files directory. A
 * served Ack with v of 1 must be written there, and a subclass with the same v must not be. The
 * custom runner keeps Ack out of Robolectric's instrumentation, so both sides of the serialization
 * see the same class. runService() blocks until the service has stopped itself.
 */
package com.lanratix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Ack;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

import app.remote.server.ConfigServer;

@RunWith(TaskServiceTest.Runner.class)
public class TaskServiceTest {
    // Robolectric instruments every android.* class, which changes Ack's serialized form: Ack is loaded as the plain class
    // it is on a device
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass(Ack.class.getName()).build();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    // Runs the service on the servers given and waits until it has handled the intent
    private void runService(String server) throws InterruptedException {
        // A single-element server array; startCommand passes flags 0 and start id 1.
        TaskService service = Robolectric.buildService(TaskService.class,
                TaskService.createIntent(context, new String[]{server})).create().startCommand(0, 1).get();
        // The service does its work on another thread, so this polls for up to 400 × 50 ms, 20 s
        // of real time.
        for (int i = 0; i < 400 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        // A timeout fails the test rather than letting the file checks run too early.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void storesTheObjectTheServerSendsUnderItsVersion() throws Exception {
        ConfigServer server = new ConfigServer();
        server.start();
        try {
            runService(server.address());
        } finally {
            server.stop();
        }

        // The test expects the file to be named after the object's v, so the Ack with v of 1 is
        // read back from "1".
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "1")))) {
            assertEquals(1, ((Ack) in.readObject()).v);
        }
    }

    // An Ack in form, of a class that is not among the allowed ones
    static class Foreign extends Ack {
        /**
         * Setting v to 1 makes this object differ from a storable Ack only in its class, so its
         * file name would also be "1".
         */
        Foreign() {
            v = 1;
        }
    }

    @Test
    public void refusesAClassOutsideTheAllowedOnes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Foreign());
        }
        // The body is a JSON string: the serialized object in Base64, inside quotes.
        byte[] answer = ("\"" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "\"").getBytes();
        // One answer to one request (the app's hidden header names are empty, so a strict server would refuse it)
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Skips the request line and headers up to the blank line; any request body is
                // left unread.
                while (!in.readLine().isEmpty()) {
                }
                // Content-Length is the byte count of the quoted Base64 answer.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + answer.length
                        + "\r\nConnection: close\r\n\r\n").getBytes());
                client.getOutputStream().write(answer);
            } catch (IOException e) {
                // closed by the test
            }
        }).start();
        try {
            runService("http://127.0.0.1:" + server.getLocalPort());
        } finally {
            // Closing the socket in finally makes an accept that is still waiting throw, and the
            // thread's catch swallows that.
            server.close();
        }

        // With no "1" file, the object was not stored even though its v is 1.
        assertFalse(new File(context.getFilesDir(), "1").exists());
    }
}
