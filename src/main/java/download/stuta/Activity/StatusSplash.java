/*
 * Shows the splash layout for splashDelay milliseconds, then opens StatusStart and finishes itself
 * so that back cannot return to the splash.
 */
package download.stuta.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import download.stuta.R;

public class StatusSplash extends Activity {
    private static int splashDelay = 3000;


    /**
     * Back during the wait ends the process, so the delayed runnable never opens the next screen.
     */
    public void onBackPressed() {
        System.exit(0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crown_splash);
        new Handler().postDelayed(new SplashRunnable(), splashDelay);
    }

    class SplashRunnable implements Runnable {
        public void run() {
            StatusSplash.this.startActivity(new Intent(StatusSplash.this, StatusStart.class));
            StatusSplash.this.finish();
        }
    }
}
