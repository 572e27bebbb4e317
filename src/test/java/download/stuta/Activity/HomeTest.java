/*
 * Robolectric tests of the entry screens. They cover the splash timing, the home screen's three
 * buttons under each storage-permission state, the how-to screen, the promo list served by a local
 * catalog server, the offline and error cases, and the native ad. Each test builds a fresh
 * StatusStart and reads what the app started from the shadow application's queue of started
 * intents, one intent at a time. A permission request shows up in that queue as the
 * REQUEST_PERMISSIONS action. The storage flag is cleared before each test, and a catalog server
 * started by a test is stopped after it.
 */
package download.stuta.Activity;

import static download.stuta.Waits.startCatalog;
import static download.stuta.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import catalog.CatalogServer;
import download.stuta.R;
import download.stuta.utility.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Also serves as the key of the AppPreferences flag that forgetEarlierRequests clears.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * The action Robolectric records as a started intent when an activity requests permissions.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Left empty, so a server rooted here gives the error case.
     */
    @Rule
    public TemporaryFolder emptyCatalog = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the promo tests and null in the others, which is why stopCatalog checks it.
     */
    private CatalogServer catalog;

    @Before
    public void forgetEarlierRequests() {
        // The preferences are static in the app, so a flag set by another test would stay.
        new AppPreferences(app).setFlag(STORAGE, false);
    }

    @After
    public void stopCatalog() {
        if (catalog != null) {
            catalog.stop();
        }
    }

    private StatusStart home() {
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(StatusStart.class).setup().get();
    }

    private String nextStartedActivity() {
        // Pops one intent. An explicit intent gives its class name, an implicit one such as the
        // permission request gives its action, and an empty queue gives null.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private void grantInTheDialog() {
        // Takes the most recent dialog and checks that it is the storage dialog before pressing
        // its positive button; idling the main looper then runs the work the click posted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Need Storage Permission", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        // The real launch intent is passed in as the splash's starting intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("download.stuta");
        StatusSplash splash = Robolectric.buildActivity(StatusSplash.class, launch).setup().get();
        // After 2900 ms nothing has started yet; another 100 ms reaches 3000 ms, and the home
        // screen is started and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(StatusStart.class.getName(), nextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withPermissionTheButtonsOpenTheirScreensAndTheInterstitialIsLoaded() {
        // Granted up front, so each click goes straight to its screen with no request and no
        // dialog.
        shadowOf(app).grantPermissions(STORAGE);
        StatusStart home = home();
        assertTrue(home.interstitialAd.isLoaded());
        home.findViewById(R.id.recent).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity());
        home.findViewById(R.id.saved).performClick();
        assertEquals(SavedStories.class.getName(), nextStartedActivity());
        home.findViewById(R.id.how_to).performClick();
        assertEquals(Howtouse.class.getName(), nextStartedActivity());
    }

    @Test
    public void howToUseShowsItsHelp() {
        Howtouse howTo = Robolectric.buildActivity(Howtouse.class).setup().get();
        assertEquals("How to use", howTo.getSupportActionBar().getTitle());
        // The first child of the content frame is the layout root, and its second child is taken
        // as the help text.
        LinearLayout screen = (LinearLayout) ((ViewGroup) howTo.findViewById(android.R.id.content)).getChildAt(0);
        TextView help = (TextView) screen.getChildAt(1);
        assertTrue(help.isShown());
        assertTrue(help.getText().toString().startsWith("1. Open WhatsApp"));
    }

    @Test
    public void withoutPermissionTheFirstTapAsksDirectly() {
        StatusStart home = home();
        home.findViewById(R.id.recent).performClick();
        // A first request goes straight to the system with request code 100, with no rationale
        // dialog before it.
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // Exactly one intent is queued: the permission request, not the recent screen.
        assertEquals(REQUEST, nextStartedActivity());
        assertNull(nextStartedActivity());
    }

    @Test
    public void afterADenialTheDialogsGrantAsksAgain() {
        // Asking for a rationale marks an earlier denial, so a click has to show the dialog before
        // any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        StatusStart home = home();
        home.findViewById(R.id.saved).performClick();
        // Nothing has been requested yet, because the dialog comes first.
        assertNull(shadowOf(home).getLastRequestedPermission());
        grantInTheDialog();
        assertEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(REQUEST, nextStartedActivity());
        assertNull(nextStartedActivity());
    }

    @Test
    public void refusedForGoodTheDialogsGrantOpensTheAppSettings() {
        StatusStart home = home();
        // The first click requests the permission and sets the asked flag; with the flag set and
        // no rationale wanted, the second click shows the dialog.
        home.findViewById(R.id.how_to).performClick();
        // Asked once and refused with "don't ask again": no rationale is wanted any more.
        home.findViewById(R.id.how_to).performClick();
        // Only the first click's request is in the queue.
        assertEquals(REQUEST, nextStartedActivity());
        grantInTheDialog();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:download.stuta", settings.getDataString());
        assertEquals("Go to Permissions to Grant Storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promosAreListedAndATapOpensTheStorePage() throws Exception {
        // The list waits for three rows from this folder.
        catalog = startCatalog(new File("stubs/catalog"));
        RecyclerView promos = home().findViewById(R.id.recyclerView);
        // Promos load off the main thread; waitFor keeps idling the looper until the three rows
        // are bound.
        waitFor(() -> promos.getChildCount() == 3);
        View first = promos.getChildAt(0);
        // The title view shows the package name, because the promo model has no other title.
        assertEquals("com.example.notes", ((TextView) first.findViewById(R.id.title)).getText());
        first.findViewById(R.id.thumbnail).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", store.getDataString());
    }

    @Test
    public void offlineShowsAToastAndAsksForNoPromos() throws Exception {
        catalog = startCatalog(new File("stubs/catalog"));
        // A null active network makes NetworkUtils.isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView promos = home().findViewById(R.id.recyclerView);
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        // Idles for a full second, so that any load, if one had been sent, would have had time to
        // set an adapter.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(promos.getAdapter());
        assertEquals(View.VISIBLE, promos.getVisibility());
    }

    @Test
    public void anHttpErrorHidesThePromoList() throws Exception {
        catalog = startCatalog(emptyCatalog.getRoot());
        RecyclerView promos = home().findViewById(R.id.recyclerView);
        // On the error the list is hidden, not left as an empty list.
        waitFor(() -> promos.getVisibility() == View.GONE);
        assertNull(promos.getAdapter());
    }

    @Test
    public void theNativeAdFillsItsContainerWithTheAdChoicesView() {
        StatusStart home = home();
        // The native ad's callbacks arrive through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout container = home.findViewById(R.id.native_ad_container);
        // The inflated ad view is the container's only child.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0).findViewById(R.id.native_ad_call_to_action).isShown());
        LinearLayout choices = home.findViewById(R.id.ad_choices_container);
        assertTrue(choices.getChildAt(0) instanceof AdChoicesView);
    }
}
