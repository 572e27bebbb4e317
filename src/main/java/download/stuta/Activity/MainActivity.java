/*
 * Opens the recent-status screen. It sets the shared status layout and titles the toolbar, then
 * places a WhatsAppStatusFragment built with type 5 in the container.
 */
package download.stuta.Activity;

import android.os.Bundle;

import download.stuta.R;
import download.stuta.status.WhatsAppStatusFragment;

/**
 * Recent statuses: hosts the WhatsApp status list (type 5) under the toolbar.
 */
public class MainActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        setupToolbar(getString(R.string.recent));
        // A restored state brings its fragment back by itself.
        if (savedInstanceState == null) {
            // replace clears anything already in the container before the list fragment goes in.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WhatsAppStatusFragment.newInstance(5)).commit();
        }
    }
}
