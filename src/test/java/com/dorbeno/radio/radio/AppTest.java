/*
 * Base for Robolectric tests that drive the real MainActivity against a local HTTP station server.
 * Before each test it resets DBHelperLocal's singleton, writes a UA.json catalogue into a fresh
 * temporary directory and starts StationServer on the port named by the stations_url resource.
 * After each test it stops any foreground service and then the server. The static helpers start
 * activities, pump the main looper, route every started-service intent into one ForegroundService
 * controller, and read what the grid, the views and the foreground notification show.
 */
package com.dorbeno.radio.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.service.ForegroundService;
import com.dorbeno.radio.radio.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stationserver.StationServer;

/**
 * Runs the app as Android joins it: MainActivity started as the launcher starts it, the intents
 * that it sends to ForegroundService handed to one service instance, and the station server of
 * stubs/ serving four stations (one with a stream that answers 404).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so the static helpers can share it. It is null whenever no service is running, and
     * tests check for that to see that playback ended and the service stopped itself.
     */
    static ServiceController<ForegroundService> service;
    HttpServer server;
    File data;
    String base;

    @Before
    public void startServer() throws Exception {
        // Clears the private static instance by reflection, so each test gets a fresh database
        // helper instead of one bound to an earlier test's application.
        Field instance = DBHelperLocal.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The app builds this URL with its database language. Only the port is taken here, so the
        // server listens exactly where the app will ask.
        URL url = new URL(app().getString(R.string.stations_url, "UA"));
        // Catalogue stream URLs are built on this base, so the streams are served by the same test
        // server.
        base = "http://localhost:" + url.getPort();
        data = Files.createTempDirectory("stations").toFile();
        writeStations();
        server = StationServer.start(url.getPort(), data);
    }

    @After
    public void stopAll() {
        // Sends the stop action before destroying the service so it leaves the foreground first.
        // The static field is reset because otherwise the next test would reuse the instance.
        if (service != null) {
            service.withIntent(new Intent(app(), ForegroundService.class).setAction("action.stopforeground")).startCommand(0, 0);
            service.destroy();
            service = null;
        }
        server.stop(0);
    }

    /**
     * Extra station JSON strings are appended after the fixed four. For example,
     * writeStations(station(5, ...)) yields a five-element array.
     */
    void writeStations(String... more) throws Exception {
        StringBuilder json = new StringBuilder("[")
                .append(station(1, "Alpha Rock", base + "/stream/alpha", "Rock")).append(',')
                .append(station(2, "Beta Jazz", base + "/stream/beta", "Jazz")).append(',')
                .append(station(3, "Gamma Rock", base + "/stream/gamma", "Rock")).append(',')
                .append(station(4, "Delta Jazz", base + "/missing/delta", "Jazz"));
        for (String s : more) {
            json.append(',').append(s);
        }
        Files.write(new File(data, "UA.json").toPath(), json.append(']').toString().getBytes("UTF-8"));
    }

    /**
     * Values are concatenated without escaping, so names and URLs must not contain quotes or
     * backslashes.
     */
    static String station(int id, String name, String stream, String category) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"stream\":\"" + stream
                + "\",\"description\":\"" + category + "\",\"image\":\"\"}";
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity as the launcher does and waits until its list is built. */
    static MainActivity start() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    /** Runs the main thread for a moment and hands each started service intent to the service. */
    static void pump() {
        // idleFor also advances the looper clock by 20 ms, which lets delayed work due within that
        // window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        // Robolectric only records startService calls. Each recorded intent is replayed on one
        // controller here, so every command reaches the same service instance.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(ForegroundService.class).create();
            }
            service.withIntent(intent).startCommand(0, 0);
            // A service that called stopSelf is destroyed and forgotten, so the next intent
            // creates a new one.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            // Idles again after each command, so work the service posts, including further
            // startService calls, is caught by the next round of the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Pumps until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        // Uses wall-clock time because the download and the streams run on real threads that the
        // looper does not control.
        long end = System.currentTimeMillis() + 10000;
        pump();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            pump();
        }
    }

    static GridView list(MainActivity activity) {
        return (GridView) activity.findViewById(R.id.lvContant);
    }

    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++) {
            names.add(((Radio) list(activity).getItemAtPosition(i)).getName());
        }
        return names;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** True when the view's background is the given drawable resource. */
    static boolean shows(View view, int drawable) {
        // Compares constant states because each getDrawable call returns a new Drawable object,
        // while drawables of the same resource share one constant state.
        return view.getBackground().getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
    }

    static Notification notification() {
        return service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    static String state() {
        Notification n = notification();
        // The notification's text line carries the playback state, which tests compare with
        // strings such as R.string.playing. The result is null when no service is running.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
