/*
 * Checks that both status lists show an interstitial on the first row tap and again on the third,
 * with the second tap showing none. tapRows opens a list screen, waits for its single row, and
 * reads the adapter's interstitialAd field after each tap through a function, because the two
 * adapters are different types. The same ad object after the second tap means no new ad was made.
 * A different object after the third tap means a new one was.
 */
package download.stuta.adapter;

import static download.stuta.Waits.waitFor;
import static download.stuta.Waits.waitForBackgroundWork;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;

import download.stuta.Activity.MainActivity;
import download.stuta.Activity.SavedStories;
import download.stuta.R;

/**
 * Both lists show an interstitial on every other row tap, the first one included.
 */
@RunWith(RobolectricTestRunner.class)
public class RowInterstitialTest {

    /** The app's background loads and copies end within the test that started them. */
    @After
    public void endBackgroundWork() {
        waitForBackgroundWork();
    }

    private static <A extends RecyclerView.Adapter<?>> void tapRows(Class<? extends Activity> screen,
                                                                     Function<A, InterstitialAd> shown) {
        RecyclerView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.recyclerViewStatus);
        // One file is made in each folder, so each list has exactly one row.
        waitFor(() -> list.getChildCount() == 1);
        // This cast is unchecked; the caller's function fixes the adapter type.
        A adapter = (A) list.getAdapter();
        list.getChildAt(0).performClick();
        InterstitialAd first = shown.apply(adapter);
        assertNotNull(first);
        // The ad loads through the main looper, so it is loaded only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdLoaded());
        list.getChildAt(0).performClick();
        assertSame(first, shown.apply(adapter));
        list.getChildAt(0).performClick();
        assertNotSame(first, shown.apply(adapter));
    }

    @Test
    public void everyOtherRowTapShowsAnInterstitialInBothLists() throws IOException {
        // These are the folders the recent list and the saved list read from.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Status Downloader");
        statuses.mkdirs();
        saved.mkdirs();
        new File(statuses, "a.jpg").createNewFile();
        new File(saved, "b.jpg").createNewFile();

        // The same row is tapped three times, because the count goes by taps, not by rows.
        tapRows(MainActivity.class, (StatusAdapter adapter) -> adapter.interstitialAd);
        tapRows(SavedStories.class, (SavedAdapter adapter) -> adapter.interstitialAd);
    }
}
