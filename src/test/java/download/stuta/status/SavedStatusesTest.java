/*
 * Drives the saved-statuses screen under Robolectric the way a user would. savedList() opens it
 * from the home screen's button, waits for the fragment's background reload and stores the
 * activity controller in screen. toggleDeleteMode() and the resume test need that controller, so
 * savedList() must run first. The tests then click rows, the delete menu and the saved viewer's
 * controls, and check the intents, files, toasts and icons that result. Every test starts from the
 * same three files made in @Before and ends by waiting out background work.
 */
package download.stuta.status;

import static download.stuta.Waits.holdBackgroundWork;
import static download.stuta.Waits.releaseAndWaitOffTheMainThread;
import static download.stuta.Waits.waitFor;
import static download.stuta.Waits.waitForBackgroundWork;
import static download.stuta.status.RecentStatusesTest.HOUR;
import static download.stuta.status.RecentStatusesTest.file;
import static download.stuta.status.RecentStatusesTest.idle;
import static download.stuta.status.RecentStatusesTest.names;
import static download.stuta.status.RecentStatusesTest.openedAtTheImageOne;
import static download.stuta.status.RecentStatusesTest.resourceOf;
import static download.stuta.status.RecentStatusesTest.row;
import static download.stuta.status.RecentStatusesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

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
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import download.stuta.Activity.SavedDetails;
import download.stuta.Activity.SavedStories;
import download.stuta.Activity.StatusStart;
import download.stuta.R;
import download.stuta.model.ModelSaved;

/**
 * The saved statuses list and the saved viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedStatusesTest {
    /**
     * The shadow of this application records every activity the app starts, and
     * getNextStartedActivity() takes them off in order; that is how the tests read the share
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the saved list shows; tests add, delete and empty files here directly to change
     * what the list finds.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Status Downloader");
    /**
     * Null until savedList() runs, so any helper that uses it must come after that call.
     */
    private ActivityController<SavedStories> screen;

    @Before
    public void makeSavedFiles() throws Exception {
        // FileProvider keeps its roots in a static cache, while each test has a new external storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        saved.mkdirs();
        file(saved, "x.jpg", 2 * HOUR);
        file(saved, "y.mp4", HOUR);
        // The list order follows the third argument: w.jpg made with 0 lists before y.mp4 (HOUR),
        // which lists before x.jpg (2 * HOUR). z.txt is never listed, which is why savedList(2)
        // expects two rows from three files.
        file(saved, "z.txt", 0);
    }

    /** The app's background loads and copies end within the test that started them. */
    @After
    public void endBackgroundWork() {
        waitForBackgroundWork();
    }

    /** Opens the saved list from the home screen's button, as a user does. */
    private SavedStatusFragment savedList(int rows) {
        // Granted before the home screen is built, so the permission is already held when that
        // activity starts.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        StatusStart home = Robolectric.buildActivity(StatusStart.class).setup().get();
        home.findViewById(R.id.saved).performClick();
        // The click only records the intent in the shadow, so the test builds SavedStories from
        // that intent itself.
        screen = Robolectric.buildActivity(SavedStories.class, shadowOf(app).getNextStartedActivity()).setup();
        SavedStatusFragment fragment = (SavedStatusFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewStatus);
        // The rows come from the reload that the resume started.
        waitForBackgroundWork();
        // Both counts must match: the data alone is not enough, because row() looks up views among
        // the RecyclerView's laid-out children.
        waitFor(() -> fragment.statuses.size() == rows && list.getChildCount() == rows);
        return fragment;
    }

    /** A share within a second of another is dropped: let that second pass. */
    private static void afterShare() {
        // Moves the main looper's clock on by one second and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Uri sharedUri(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser; the inner ACTION_SEND intent sits in EXTRA_INTENT and
        // carries the file's URI in EXTRA_STREAM.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private void toggleDeleteMode() {
        shadowOf(screen.get()).clickMenuItem(R.id.menuDelete);
        // Runs the main-thread work the menu click posted, so the icon and the row buttons have
        // changed before the test checks them.
        idle();
    }

    @Test
    public void savedStatusesAreListedSharedAndDeleted() {
        SavedStatusFragment fragment = savedList(2);
        // Row 0 is y.mp4 and row 1 is x.jpg in every test that uses savedList(2).
        assertEquals(Arrays.asList("y.mp4", "x.jpg"), names(fragment.statuses));
        assertEquals(View.GONE, row(fragment, 0, R.id.imgDeleteSavedStatus).getVisibility());

        row(fragment, 1, R.id.imgDownloadShare).performClick();
        Uri shared = sharedUri(shadowOf(app).getNextStartedActivity());
        // The file is shared through the FileProvider authority as a content URI, not as a file
        // path.
        assertEquals("content", shared.getScheme());
        assertEquals("download.stuta.myfileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/x.jpg"));
        // Without this pause, the next share would fall within the same second and be dropped.
        afterShare();

        row(fragment, 0, R.id.imgShareSavedWhatsApp).performClick();
        Intent toWhatsApp = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toWhatsApp.getAction());
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        // Row 0 is y.mp4, hence the video type.
        assertEquals("video/*", toWhatsApp.getType());
        assertEquals("content", toWhatsApp.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        afterShare();

        toggleDeleteMode();
        assertEquals(R.drawable.ic_menu_delete_abort, shadowOf(SavedStatusFragment.deleteMenuItem.getIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(fragment, 0, R.id.imgDeleteSavedStatus).getVisibility());
        // Deleting removes both the file and the list entry; x.jpg then becomes row 0.
        row(fragment, 0, R.id.imgDeleteSavedStatus).performClick();
        waitFor(() -> fragment.statuses.size() == 1);
        assertFalse(new File(saved, "y.mp4").exists());
        assertEquals("Status deleted", ShadowToast.getTextOfLatestToast());
        // Lets the main thread finish its pending work before row 0, now x.jpg, is clicked.
        idle();
        row(fragment, 0, R.id.imgDeleteSavedStatus).performClick();
        waitFor(() -> fragment.statuses.isEmpty());
        // Deleting the last status ends delete mode by itself, so the icon is back to
        // ic_menu_delete.
        assertEquals(R.drawable.ic_menu_delete, shadowOf(SavedStatusFragment.deleteMenuItem.getIcon()).getCreatedFromResId());
    }

    @Test
    public void deleteModeSwitchesOffAgain() {
        SavedStatusFragment fragment = savedList(2);
        toggleDeleteMode();
        // A second toggle restores the normal icon and hides the delete buttons again.
        toggleDeleteMode();
        assertEquals(R.drawable.ic_menu_delete, shadowOf(SavedStatusFragment.deleteMenuItem.getIcon()).getCreatedFromResId());
        assertEquals(View.GONE, row(fragment, 0, R.id.imgDeleteSavedStatus).getVisibility());
        row(fragment, 0, R.id.imgDownloadShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        afterShare();
    }

    @Test
    public void theListReloadsOnResume() throws Exception {
        SavedStatusFragment fragment = savedList(2);
        file(saved, "w.jpg", 0);
        // The latch keeps background work from finishing until it is released, so the test can
        // look at the list between the reload's two halves.
        CountDownLatch held = holdBackgroundWork();
        screen.pause().resume();
        // The reload empties the shown list, and only the main thread refills it.
        releaseAndWaitOffTheMainThread(held);
        // Background work is done but the main thread has not run yet, so the list is empty at
        // this point.
        assertTrue(fragment.statuses.isEmpty());
        waitFor(() -> fragment.statuses.size() == 3);
        // w.jpg, made with 0, lists first.
        assertEquals(Arrays.asList("w.jpg", "y.mp4", "x.jpg"), names(fragment.statuses));

        // Removes the files but keeps the folder, so this reload finds an existing, empty folder.
        FileUtils.cleanDirectory(saved);
        screen.pause().resume();
        waitForBackgroundWork();
        assertTrue(fragment.statuses.isEmpty());
        // With no rows left, the fragment shows its empty layout.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void aSavedFolderThatCannotBeMadeGivesAnEmptyList() throws IOException {
        File pictures = saved.getParentFile();
        FileUtils.deleteDirectory(pictures);
        // A plain file now stands where the Pictures folder was, so the saved folder inside it
        // can't be made, and the list must still load, with no rows.
        assertTrue(pictures.createNewFile());
        assertTrue(savedList(0).statuses.isEmpty());
    }

    @Test
    public void typeFiveListsTheRecentStatusesNotYetSaved() throws IOException {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        file(statuses, "x.jpg", HOUR);
        file(statuses, "s.jpg", HOUR);
        // x.jpg is in both the statuses folder and the saved folder, so type 5 returns only s.jpg.
        assertEquals(Arrays.asList("s.jpg"), names(SavedStatusFragment.loadStatuses(5, new ArrayList<ModelSaved>())));
    }

    @Test
    public void theSavedViewerOpensAtTheTappedRowPagesAndShares() {
        SavedStatusFragment fragment = savedList(2);
        ((View) row(fragment, 1, R.id.imgStatus).getParent()).performClick();
        SavedDetails viewer = Robolectric.buildActivity(SavedDetails.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = openedAtTheImageOne(viewer);
        tap(viewer, R.id.clickLeft);
        // Item 0 is y.mp4, as the shared path below confirms.
        assertEquals(0, pager.getCurrentItem());
        ImageView button = viewer.findViewById(R.id.fabDownloadStatus);
        // In the saved viewer this button shows the share image, and clicking it shares the
        // current item.
        assertEquals(R.drawable.share_big_select, resourceOf(button));
        button.performClick();
        assertTrue(sharedUri(shadowOf(app).getNextStartedActivity()).getPath().endsWith("/y.mp4"));
        afterShare();
        tap(viewer, R.id.clickRight);
        assertEquals(1, pager.getCurrentItem());
    }
}
