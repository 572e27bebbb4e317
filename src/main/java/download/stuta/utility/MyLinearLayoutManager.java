/*
 * Adds nothing to LinearLayoutManager; the one-argument constructor gives a vertical,
 * top-to-bottom, non-reversed layout.
 */
package download.stuta.utility;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout shared by the status lists.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
