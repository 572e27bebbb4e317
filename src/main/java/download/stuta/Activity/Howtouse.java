/*
 * Shows the how-to-use layout under a toolbar whose title comes from the how_to string.
 */
package download.stuta.Activity;

import android.os.Bundle;

import download.stuta.R;

/**
 * A few lines on how to use the app.
 */
public class Howtouse extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howtouse);
        setupToolbar(getString(R.string.how_to));
    }
}
