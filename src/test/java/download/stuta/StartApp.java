/*
 * Drives the app from its launcher intent to the home screen and dumps what the screen shows. The
 * launcher and home classes are resolved from the intents at run time, so the run follows whatever
 * the manifest and the splash choose instead of naming them. The catalog server starts first
 * because the home screen asks for promos as it is created. print walks the view tree depth first
 * and skips hidden branches. Native graphics mode gives the screenshot bitmap real pixels.
 */
package download.stuta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import catalog.CatalogServer;

/**
 * The start: Robolectric plays Android's part. It launches the launcher activity with its launcher
 * intent, lets the splash run out, follows the started intent to the home screen with the promo
 * catalog stand-in behind the JVM's proxy, prints what the screen shows and writes a screenshot to
 * target/home-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CatalogServer catalog = Waits.startCatalog(new File("stubs/catalog"));
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print("Splash", splash.getWindow().getDecorView(), "");
        // Three seconds is enough for the splash's delayed start to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The intent the splash started decides which activity is built next.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        RecyclerView promos = home.findViewById(R.id.recyclerView);
        // Waits for a bound row whose thumbnail has been drawn, so the image appears in the
        // screenshot.
        Waits.waitFor(() -> promos.getChildCount() > 0
                && ((ImageView) promos.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null);

        View screen = home.getWindow().getDecorView();
        print("Home", screen, "");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        catalog.stop();
    }

    private static void print(String title, View view, String indent) {
        if (title != null) {
            System.out.println("== " + title + " screen ==");
        }
        // A view that is not visible hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) get no name; only positive ids are looked up.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The null title means only the top call prints a heading, and each level adds two
                // spaces of indent.
                print(null, group.getChildAt(i), indent + "  ");
            }
        }
    }
}
