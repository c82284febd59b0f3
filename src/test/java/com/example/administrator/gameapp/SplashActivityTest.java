/*
 * Tests where the splash screen goes after it asks the config server, started through
 * Start.configServer, for JSON. An id of 1 with a url opens WWWActivity with that url and finishes
 * the splash, and any other id opens MainActivity. An id of 1 without a url opens nothing, and
 * leaving during the request opens nothing either. Being offline shows a snackbar and sends no
 * request. The snackbar ids come from the design library's R, not the app's.
 */
package com.example.administrator.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.R.id;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void retriesUntilTheServerAnswersThenOpensTheWebScreen() throws Exception {
        // The server is not up yet: the first requests are refused and retried.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Process server = Start.configServer("{\"id\":1,\"url\":\"https://example.com/page\"}");
        try {
            Intent next = Start.awaitStarted(splash, 20);
            assertEquals(WWWActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://example.com/page", next.getStringExtra("url"));
            assertTrue(splash.isFinishing());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void otherIdOpensTheMainScreen() throws Exception {
        Process server = Start.configServer("{\"id\":0,\"url\":\"https://example.com/page\"}");
        try {
            Intent next = Start.awaitStarted(Robolectric.setupActivity(SplashActivity.class), 20);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void idOneWithoutUrlStaysWithoutCrashing() throws Exception {
        Throwable[] crash = new Throwable[1];
        // Records an exception that escapes on this thread instead of letting it end the run; the
        // finally block removes the handler again.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Process server = Start.configServer("{\"id\":1}");
        try {
            // Three seconds without a started activity count as staying on the splash.
            assertNull(Start.awaitStarted(Robolectric.setupActivity(SplashActivity.class), 3));
            assertNull(crash[0]);
        } finally {
            server.destroy();
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void leavingDuringTheRequestOpensNothing() throws Exception {
        // Listens by hand on the port that ConfigServer uses by default, so the test decides when
        // the answer goes out.
        try (ServerSocket server = new ServerSocket(18080)) {
            // accept gives up with SocketTimeoutException after 20 seconds if the splash never
            // asks.
            server.setSoTimeout(20000);
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            try (Socket request = server.accept()) {
                BufferedReader headers = new BufferedReader(new InputStreamReader(request.getInputStream()));
                // Reads header lines up to the blank line that ends them; a closed connection
                // makes readLine return null and fail here.
                while (!headers.readLine().isEmpty()) { }
                // The activity is destroyed before any byte of the answer is sent, so the reply
                // reaches a screen that is already gone.
                splash.pause().stop().destroy();
                // An HTTP/1.0 reply with no length header; the body ends when the socket closes at
                // the end of this block.
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"id\":0}".getBytes(StandardCharsets.UTF_8));
            }
            assertNull(Start.awaitStarted(splash.get(), 2));
        }
    }

    @Test
    public void offlineShowsRetrySnackbarWithoutAsking() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ((ShadowConnectivityManager) Shadow.extract(cm)).setActiveNetworkInfo(null);
        Process server = Start.configServer("{\"id\":0}");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(Start.awaitStarted(splash, 1));
        // available gives only what the server has printed so far. configServer already read up to
        // "serving", so any "GET" here could only come from the line the server logs for each
        // request.
        byte[] output = new byte[server.getInputStream().available()];
        server.getInputStream().read(output);
        server.destroy();
        String requests = new String(output, StandardCharsets.UTF_8);

        assertFalse(requests, requests.contains("GET"));
        assertEquals("No Internet Connection!", MainActivityTest.text(splash, id.snackbar_text));
        assertEquals("Retry", MainActivityTest.text(splash, id.snackbar_action));
    }
}
