/*
 * Helpers for waiting on the app's work off the main thread under Robolectric. waitFor polls a
 * condition, idles the main looper between polls, and fails after ten seconds. The AsyncTask
 * helpers all rely on the serial executor, where a queued runnable runs only after every earlier
 * one. So holdBackgroundWork blocks later tasks behind a waiting runnable, and the latch from
 * endOfBackgroundWork opens once the earlier tasks finish. startCatalog points plain-HTTP requests
 * that follow the JVM proxy properties at the local server.
 */
package download.stuta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import catalog.CatalogServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Work that ends on another thread (Volley, Glide, AsyncTask) comes back through the main looper.
 */
public final class Waits {

    /** Points the JVM's HTTP proxy at a catalog stand-in serving the given folder. */
    public static CatalogServer startCatalog(File root) throws IOException {
        CatalogServer catalog = new CatalogServer(root);
        // Only the http properties are set, so https requests are not routed through it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(catalog.port()));
        return catalog;
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The check runs before the deadline, so a condition that is already true never times
            // out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to run between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until every AsyncTask started so far has ended and its result has reached the main
     * thread. The app's tasks run one after another on AsyncTask's serial executor, so a marker
     * queued behind them runs once they are done. A test that leaves them running lets them ask for
     * external storage after Robolectric has cleared it, which then puts the next test in this
     * test's folder.
     */
    public static void waitForBackgroundWork() {
        CountDownLatch ended = endOfBackgroundWork();
        waitFor(() -> ended.getCount() == 0);
        // One last idle delivers anything the final task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the app's AsyncTasks from starting until the returned latch is counted down. */
    public static CountDownLatch holdBackgroundWork() {
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The wait is bounded, so a test that never releases still frees the executor
                // after ten seconds.
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return held;
    }

    /**
     * Lets the held tasks run and waits until they have ended, without running the main looper, so
     * what they hand to the main thread has not arrived yet.
     */
    public static void releaseAndWaitOffTheMainThread(CountDownLatch held) throws InterruptedException {
        held.countDown();
        // Awaits the marker directly and never touches the main looper.
        assertTrue("timed out", endOfBackgroundWork().await(10, TimeUnit.SECONDS));
    }

    /** A marker queued behind the tasks started so far: it is counted down once they have ended. */
    private static CountDownLatch endOfBackgroundWork() {
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        return ended;
    }
}
