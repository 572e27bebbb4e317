package download.stuta.status;

import android.support.v4.app.Fragment;

/**
 * Common base for the status fragments.
 */
public class BaseStatusFragment extends Fragment {
}
