package com.a720.flood;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.FloodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the server stand-in once on a free loopback port and points the app at it
 * (the flood.server setting read by UrlParamConts), and lets answers reach the paused main looper.
 */
public final class Backend {
    public static final FloodServer server = new FloodServer(0, new File("stubs/server/seed.json"));

    static {
        System.setProperty("flood.server", server.start());
    }

    /** Runs the main looper until the condition holds, while the HTTP calls finish on their threads. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in 10 s");
            }
            pause(20);
        }
    }

    /** Lets a screen's delayed work (refresh, load more) and the answers it asks for run. */
    public static void idleFor(long millis) {
        for (long waited = 0; waited < millis; waited += 100) {
            pause(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view under root showing exactly this text. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
