/*
 * Opens the saved-status screen in the shared status layout under the saved title. On first
 * creation only, it places a SavedStatusFragment built with type 6 in the container.
 */
package download.stuta.Activity;

import android.os.Bundle;

import download.stuta.R;
import download.stuta.status.SavedStatusFragment;

/**
 * Saved statuses: hosts the saved list (type 6). The toolbar is the action bar, so the fragment's
 * delete menu shows there.
 */
public class SavedStories extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        setupToolbar(getString(R.string.saved));
        // A restored state brings its fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SavedStatusFragment.newInstance(6)).commit();
        }
    }
}
