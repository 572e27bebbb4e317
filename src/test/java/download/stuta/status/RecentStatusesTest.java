/*
 * Robolectric tests of the recent-status list and the StatusDetails viewer. Each test writes small
 * files into the WhatsApp status folder and the app's saved folder, setting their ages through the
 * last-modified time. It then opens the list the way a user would, from the home screen's recent
 * button with storage granted. Loading, saving and deleting all finish on the main thread, so the
 * tests wait with waitFor and drain AsyncTask work at the end of each test. The static helpers are
 * package-private and keep no state.
 */
package download.stuta.status;

import static download.stuta.Waits.holdBackgroundWork;
import static download.stuta.Waits.releaseAndWaitOffTheMainThread;
import static download.stuta.Waits.waitFor;
import static download.stuta.Waits.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.VideoView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import download.stuta.Activity.MainActivity;
import download.stuta.Activity.StatusDetails;
import download.stuta.Activity.StatusStart;
import download.stuta.R;
import download.stuta.model.ModelStatus;

/**
 * The recent statuses list and the status viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentStatusesTest {
    /**
     * One hour in milliseconds: 60 * 60 * 1000.
     */
    static final long HOUR = 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Status Downloader");

    @Before
    public void makeFolders() {
        statuses.mkdirs();
        saved.mkdirs();
    }

    /** The app's background loads and copies end within the test that started them. */
    @After
    public void endBackgroundWork() {
        waitForBackgroundWork();
    }

    /**
     * Writes the file's own name as its content, so the file is not empty, then moves its modified
     * time back by age; an age of 0 gives a file modified now.
     */
    static File file(File folder, String name, long age) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the recent list from the home screen's button, as a user does. */
    private WhatsAppStatusFragment recentList() {
        // Granted, so the recent button opens MainActivity instead of asking for the permission.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        StatusStart home = Robolectric.buildActivity(StatusStart.class).setup().get();
        home.findViewById(R.id.recent).performClick();
        // The intent the button queued is used to build MainActivity by hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WhatsAppStatusFragment fragment = (WhatsAppStatusFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = activity.findViewById(R.id.recyclerViewStatus);
        // Waits until every loaded status has a bound row; with no statuses this is true at once.
        waitFor(() -> list.getChildCount() == fragment.statuses.size());
        return fragment;
    }

    static List<String> names(List<? extends Object> models) {
        List<String> names = new ArrayList<>();
        for (Object model : models) {
            // Takes filePath from either model type; any other object fails the cast.
            names.add(new File(model instanceof ModelStatus ? ((ModelStatus) model).filePath
                    : ((download.stuta.model.ModelSaved) model).filePath).getName());
        }
        return names;
    }

    static ImageView row(Fragment fragment, int position, int id) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewStatus);
        // getChildAt counts attached rows, so a position is valid only while all rows fit on
        // screen.
        return list.getChildAt(position).findViewById(id);
    }

    static int resourceOf(ImageView view) {
        // The resource id the drawable was inflated from, as Robolectric records it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recentStatusesAreListedNewestFirstAndOneIsSaved() throws IOException {
        // The ages put b at 1 h, c at 2 h and a at 3 h, which gives newest first. old.jpg at 25 h
        // is past a day, notes.txt has an extension the list skips, and kept.jpg is already in the
        // saved folder, so all three are left out.
        file(statuses, "a.jpg", 3 * HOUR);
        file(statuses, "b.mp4", HOUR);
        file(statuses, "c.jpg", 2 * HOUR);
        file(statuses, "old.jpg", 25 * HOUR);
        file(statuses, "notes.txt", HOUR);
        file(statuses, "kept.jpg", HOUR);
        file(saved, "kept.jpg", HOUR);

        WhatsAppStatusFragment fragment = recentList();
        assertEquals(Arrays.asList("b.mp4", "c.jpg", "a.jpg"), names(fragment.statuses));
        // Row 0 is b.mp4 and gets the video mark; row 1 is c.jpg and gets the photo mark.
        assertEquals(R.drawable.video, resourceOf(row(fragment, 0, R.id.txtVideoImage)));
        assertEquals(R.drawable.photo, resourceOf(row(fragment, 1, R.id.txtVideoImage)));

        // Saving c.jpg copies it and drops its row, while the original stays in the status folder.
        row(fragment, 1, R.id.imgDownloadShare).performClick();
        waitFor(() -> fragment.statuses.size() == 2);
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(saved, "c.jpg").exists());
        assertTrue(new File(statuses, "c.jpg").exists());
        assertEquals(Arrays.asList("b.mp4", "a.jpg"), names(fragment.statuses));
    }

    @Test
    public void deleteRemovesTheStatusFileAndItsRow() throws IOException {
        file(statuses, "a.jpg", HOUR);
        file(statuses, "b.jpg", 2 * HOUR);
        WhatsAppStatusFragment fragment = recentList();

        // Row 0 is a.jpg, the newer of the two files.
        row(fragment, 0, R.id.imgDeleteSavedStatus).performClick();
        waitFor(() -> fragment.statuses.size() == 1);
        assertEquals("Status deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(statuses, "a.jpg").exists());
        assertEquals(Arrays.asList("b.jpg"), names(fragment.statuses));
    }

    @Test
    public void pullToRefreshPicksUpANewStatus() throws Exception {
        file(statuses, "a.jpg", HOUR);
        WhatsAppStatusFragment fragment = recentList();
        // Holding the serial executor makes the refresh's load start only after new.jpg exists.
        CountDownLatch held = holdBackgroundWork();
        // The refresh listener is called directly, in place of a pull gesture.
        fragment.new WhatsAppRefreshListener().onRefresh();
        file(statuses, "new.jpg", 0);
        // The background load finds the new status, but the shown list changes on the main thread.
        releaseAndWaitOffTheMainThread(held);
        // The main looper has not run yet, so the shown list still holds one item.
        assertEquals(Arrays.asList("a.jpg"), names(fragment.statuses));
        waitFor(() -> fragment.statuses.size() == 2);
        assertEquals(Arrays.asList("new.jpg", "a.jpg"), names(fragment.statuses));
    }

    @Test
    public void aSavedFolderThatCannotBeMadeLeavesTheStatusesListed() throws IOException {
        file(statuses, "a.jpg", HOUR);
        File pictures = saved.getParentFile();
        // Putting a plain file where the Pictures folder should be means the saved folder cannot
        // be created.
        FileUtils.deleteDirectory(pictures);
        assertTrue(pictures.createNewFile());
        assertEquals(Arrays.asList("a.jpg"), names(recentList().statuses));
    }

    @Test
    public void onlyStatusesOfTheLastTwentyFourHoursAreListed() throws IOException {
        long day = 24 * HOUR;
        // The two files sit 5 s either side of 24 h: inside.jpg is 23 h 59 m 55 s old and
        // outside.jpg is 24 h 0 m 5 s old. loadStatuses is called directly with type 5.
        file(statuses, "inside.jpg", day - 5000);
        file(statuses, "outside.jpg", day + 5000);
        assertEquals(Arrays.asList("inside.jpg"), names(WhatsAppStatusFragment.loadStatuses(5, new ArrayList<ModelStatus>())));
    }

    @Test
    public void openWhatsAppStartsItOnlyWhenItIsInstalled() {
        WhatsAppStatusFragment fragment = recentList();
        // No package has a launcher entry yet, so the button only shows a toast.
        fragment.getView().findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());

        // Registers an activity with a MAIN/LAUNCHER filter so the package manager can resolve the
        // WhatsApp launch intent.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        fragment.getView().findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals(whatsApp, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** The fragment of the page on screen. */
    static Fragment page(FragmentActivity viewer) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            // The pager marks only the current page with a true user-visible hint.
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Checks that the viewer opened at the image at position 1 and that Glide has drawn it. */
    static ViewPager openedAtTheImageOne(FragmentActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pagerStatus);
        assertEquals(1, pager.getCurrentItem());
        ImageView image = page(viewer).getView().findViewById(R.id.imgStatus);
        // Glide's drawable arrives through the main looper, and waitFor idles until it has landed.
        waitFor(() -> image.getDrawable() != null);
        return pager;
    }

    /** Taps a tap zone of the page on screen. */
    static void tap(FragmentActivity viewer, int zone) {
        page(viewer).getView().findViewById(zone).performClick();
        // Idling runs the page change and the fragment callbacks it triggers.
        idle();
    }

    private ActivityController<StatusDetails> viewerFromRow(int position) throws IOException {
        // The same three files as the list test, listed as b.mp4, c.jpg, a.jpg, so position 1 is
        // c.jpg, an image.
        file(statuses, "a.jpg", 3 * HOUR);
        file(statuses, "b.mp4", HOUR);
        file(statuses, "c.jpg", 2 * HOUR);
        WhatsAppStatusFragment fragment = recentList();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewStatus);
        list.getChildAt(position).performClick();
        // Builds StatusDetails from the intent the row tap started.
        ActivityController<StatusDetails> viewer = Robolectric.buildActivity(StatusDetails.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return viewer;
    }

    @Test
    public void theViewerOpensAtTheTappedRowPagesAndSaves() throws IOException {
        StatusDetails viewer = viewerFromRow(1).get();
        ViewPager pager = openedAtTheImageOne(viewer);
        // Going left from 1 reaches 0, which is b.mp4, the video; two taps right then reach 2,
        // which is a.jpg.
        tap(viewer, R.id.clickLeft);
        assertEquals(0, pager.getCurrentItem());
        VideoView video = page(viewer).getView().findViewById(R.id.video_view);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("b.mp4"));
        tap(viewer, R.id.clickRight);
        tap(viewer, R.id.clickRight);
        assertEquals(2, pager.getCurrentItem());

        ImageView button = viewer.findViewById(R.id.fabDownloadStatus);
        // The recent viewer shows the download icon.
        assertEquals(R.drawable.download_big_select, resourceOf(button));
        button.performClick();
        waitFor(() -> "Status saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(saved, "a.jpg").exists());
        // A second save of the same page finds the file by name and reports it as already
        // downloaded.
        button.performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        // The up arrow finishes the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aVideoOpenedFirstIsStartedWhenShown() throws IOException {
        StatusDetails viewer = viewerFromRow(0).get();
        VideoView video = page(viewer).getView().findViewById(R.id.video_view);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("b.mp4"));
        // Robolectric does not prepare media by itself, so the prepared callback is fired by hand;
        // the page's listener then starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }

    @Test
    public void aRestoredViewerKeepsItsListPositionAndType() throws IOException {
        ActivityController<StatusDetails> first = viewerFromRow(2);
        Bundle state = new Bundle();
        // Runs the viewer's onSaveInstanceState into the bundle.
        first.saveInstanceState(state);
        // An empty intent shows that the list, position and type come from the bundle alone.
        StatusDetails restored = Robolectric.buildActivity(StatusDetails.class, new Intent()).setup(state).get();
        assertEquals(2, ((ViewPager) restored.findViewById(R.id.pagerStatus)).getCurrentItem());
        assertEquals(R.drawable.download_big_select, resourceOf(restored.findViewById(R.id.fabDownloadStatus)));
        // Three pages means the whole list came back, not only the item on screen.
        assertEquals(3, ((ViewPager) restored.findViewById(R.id.pagerStatus)).getAdapter().getCount());
    }
}
