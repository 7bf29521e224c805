/*
 * Shared by the Robolectric tests. It holds one WebServiceStub per test JVM in a static field
 * behind synchronized methods, so all tests talk to the same server and see what earlier tests
 * stored until it is restarted. waitFor lets the main looper run while the app's background
 * threads work, and texts flattens a view tree into the strings it shows.
 */
package com.prisavan.sportapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.WebServiceStub;

/**
 * Runs the web-service replacement on this machine at the address that PRISAVAN_SERVER gives the
 * native library, waits for the app's background work, and reads what a screen shows.
 */
public final class AppTesting {
    /**
     * Null until the first start and again after stopServer; startServer checks it, so repeated
     * calls do nothing.
     */
    private static WebServiceStub server;

    private AppTesting() {
    }

    /** Starts the replacement once per test run, on the port of PRISAVAN_SERVER, with the data in stubs/data. */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            restartServer(new File("stubs/data"));
        }
    }

    /** Starts the replacement afresh (nothing stored) on the same port, with the data in dataDir. */
    public static synchronized void restartServer(File dataDir) throws Exception {
        if (server != null) {
            server.stop();
        }
        // Only the port of the address is used, and with no PRISAVAN_SERVER set the server listens
        // on 8088.
        String address = System.getenv().getOrDefault("PRISAVAN_SERVER", "http://127.0.0.1:8088");
        server = WebServiceStub.start(URI.create(address).getPort(), dataDir);
    }

    /** Stops the replacement; the next startServer starts it afresh (nothing stored). */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work on their threads. */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline uses wall-clock time, since background threads run in real time and not on
        // the looper's clock.
        long end = System.currentTimeMillis() + millis;
        // A do-while checks at least once, so even a zero timeout idles the looper and tests the
        // condition.
        do {
            // idle runs what the background threads posted to the main thread, such as
            // onPostExecute, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives the worker threads 50 ms before the next round.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting for the app");
    }

    /** The texts of the visible text views under the view, the rows of lists and grids included. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views hide their whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and typed text count; blank
        // texts are skipped and the rest are trimmed.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each row is built fresh from the adapter with no view to reuse, so every row
                // counts, not just those on screen, and building the last row runs whatever the
                // adapter does there. The AdapterView's own children are not walked.
                collect(adapter.getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
