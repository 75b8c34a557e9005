package com.eltedex.skinalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import salonstub.SalonBackend;

/** Test helpers: the backend stand-in, waiting for the app's background work, following started screens. */
public final class Flow {
    private Flow() {
    }

    /** Starts a fresh backend stand-in (seed state) and points the app's one setting at it. */
    public static SalonBackend backend() throws Exception {
        SalonBackend backend = SalonBackend.start(0);
        System.setProperty("salon.backend", backend.baseUrl());
        return backend;
    }

    /** Points the app at a server that answers every SOAP call with an empty result, as a failing server may. */
    public static HttpServer emptyResults() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            byte[] body = ("<Envelope><Body><" + action.substring(action.lastIndexOf('/') + 1, action.length() - 1)
                    + "Result/></Body></Envelope>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("salon.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (background threads of AsyncTasks run for real); the app's
     * clock moves on with the real one, so delayed posts run too.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Waits until {@code from} starts a screen, checks it is {@code cls} and starts it with that intent. */
    public static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** The message of the dialog shown last (progress dialogs aside), once one shows. */
    public static String dialogMessage() throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = (TextView) d.findViewById(android.R.id.message);
        if (message == null) {
            message = (TextView) d.findViewById(R.id.message);
        }
        assertNotNull(message);
        return message.getText().toString();
    }
}
