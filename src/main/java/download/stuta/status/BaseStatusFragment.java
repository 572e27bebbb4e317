package download.stuta.status;

import android.support.v4.app.g;

/**
 * Common base for the status fragments.
 */
public class BaseStatusFragment extends g {
}
