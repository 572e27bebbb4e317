package download.stuta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import catalog.CatalogServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Work that ends on another thread (Volley, Glide, AsyncTask) comes back through the main looper.
 */
public final class Waits {

    /** Points the JVM's HTTP proxy at a catalog stand-in serving the given folder. */
    public static CatalogServer startCatalog(File root) throws IOException {
        CatalogServer catalog = new CatalogServer(root);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(catalog.port()));
        return catalog;
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
