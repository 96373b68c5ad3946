/*
 * Shared base for the Robolectric screen tests. Before each test it starts a Backend on a free
 * port and routes the app's https requests to it; after each test it stops it. Static helpers save
 * the id the way MainActivity does, and build a screen through its whole setup lifecycle. They
 * also tap a view and drain the main looper, and wait until a Volley request has been answered.
 */
package com.weldazo.customer_care;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import backend.Backend;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the backend stand-in for each test, points the JVM's https proxy setting at it and trusts its key. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, which port() reads back.
        backend = new Backend(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        // Without this, the HTTPS handshake with the Backend's own key would fail. It sets the
        // default factory for every later HttpsURLConnection in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(Backend.tls().getSocketFactory());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Keeps the software id as the app does, in the default preferences. */
    public static void swid(String swid) {
        // commit rather than apply, so the value is on disk before the next screen is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("swid", swid).commit();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Idles the main looper until the request in flight is answered (its ProgressDialog is gone). */
    public static void awaitAnswer() throws InterruptedException {
        // Real sleeping is needed because Volley answers on its own threads, and idling only runs
        // what they have already posted. Each of the 500 rounds advances 20 ms of looper time and
        // sleeps 10 ms. So the test fails after at least 5 s of real waiting.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // This also returns when no dialog was ever shown, so a call with no request pending
            // ends at once.
            if (!(dialog instanceof ProgressDialog && dialog.isShowing())) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the backend did not answer");
    }

    public static void tap(View view) {
        view.performClick();
        // Idling runs what the click posted to the main looper, such as dialogs and activity
        // starts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
