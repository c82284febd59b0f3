/*
 * Holds the helpers that the splash tests share, plus a test that is started by hand. configServer
 * runs stubs/ConfigServer.java as a single-file Java program in a child process and returns once
 * the server has announced itself. awaitStarted runs the main looper while it polls the activity's
 * shadow for a started Intent. The caller owns the returned Process and must destroy it.
 */
package com.example.administrator.gameapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, as the host starts it: SplashActivity under Robolectric, with stubs/ConfigServer.java
 * serving the JSON given as -Dconfig. Prints the screen it went to. Not part of the test run:
 * mvn -B -q test -Dtest=Start -Dconfig='{"id":1,"url":"https://example.com"}'
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the stand-in config server on the port that R.string.url names, once it serves. */
    static Process configServer(String json) throws IOException {
        // Runs the JDK that runs the tests, with a path relative to the working directory. No port
        // is passed, so the server takes its default, and stderr is merged so a startup error ends
        // up in the IOException text.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ConfigServer.java", json).redirectErrorStream(true).start();
        InputStream out = server.getInputStream();
        StringBuilder line = new StringBuilder();
        // Reads one byte at a time as a char, which holds for ASCII output; whatever follows
        // "serving" stays unread in the pipe for the caller.
        while (!line.toString().contains("serving")) {
            int c = out.read();
            if (c == -1) throw new IOException("config server did not start: " + line);
            line.append((char) c);
        }
        return server;
    }

    /** Runs the main looper until the activity starts another one, or the seconds pass. */
    static Intent awaitStarted(Activity activity, int seconds) throws InterruptedException {
        ShadowActivity shadow = Shadow.extract(activity);
        // Ten polls of 100 ms per second, so 20 seconds makes 200 rounds; 0 seconds returns null
        // at once.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadow.getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        String json = System.getProperty("config");
        assertNotNull("give the config server's answer as -Dconfig=JSON", json);
        Process server = configServer(json);
        try {
            Intent next = awaitStarted(Robolectric.setupActivity(SplashActivity.class), 20);
            System.out.println(next == null ? "SplashActivity went to no screen"
                    : "SplashActivity went to " + next.getComponent().getShortClassName()
                    + (next.hasExtra("url") ? " with url " + next.getStringExtra("url") : ""));
        } finally {
            server.destroy();
        }
    }
}
