/*
 * Shows saved statuses one per page in a full-screen ViewPager, starting at a given page. The
 * list, the start position and the type come from the intent extras or, after recreation, from the
 * bundle that onSaveInstanceState writes under the same keys. Page changes drive the page
 * fragments through DualActionListener: the page on screen gets onFirstAction and each of its
 * neighbours gets onSecondAction. The floating button acts on whichever page is current. With type
 * 5 it copies the file to the status directory, and with any other type it shares the file. The
 * public nextPage and previousPage move the pager one page, within the list's bounds.
 */
package download.stuta.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import download.stuta.R;
import download.stuta.model.ModelSaved;
import download.stuta.status.SavedStatusDetailFragment;
import download.stuta.utility.DualActionListener;
import download.stuta.utility.RotateTransformer;
import download.stuta.utility.StatusUtils;

import java.util.ArrayList;

/**
 * Full-screen pager over the saved statuses, the saved counterpart of StatusDetails. The floating
 * button saves or shares the page on screen, depending on the type passed in.
 */
public class SavedDetails extends BaseActivity {
    private ImageView fabButton;
    private ViewPager pager;
    private ArrayList<ModelSaved> statusList;

    /**
     * 5 selects saving and any other value selects sharing; when neither source has a value it
     * defaults to 6.
     */
    private int statusType;
    /**
     * The page the screen opened at, read in onCreate and written back by onSaveInstanceState.
     */
    private int position = 0;

    /**
     * Saves only when no file of the same name is already in the status directory.
     */
    private void saveStatus(ModelSaved statusItem) {
        // The check goes by file name only, so a different file with the same name also counts as
        // already downloaded.
        if (StatusUtils.fileExistsInStatusDir(statusItem.fileName)) {
            StatusUtils.showToast(getApplicationContext(), "Already downloaded");
        } else if (StatusUtils.copyToDownloads(statusItem.filePath)) {
            StatusUtils.showToast(getApplicationContext(), "Status saved");
        } else {
            StatusUtils.showToast(getApplicationContext(), "Failed to save");
        }
    }

    public void nextPage() {
        // Moves forward only while a next page exists. With 5 items the last index is 4, so at
        // index 4 nothing happens; the null check covers calls made before onCreate has found the
        // pager.
        if (pager != null && pager.getCurrentItem() < statusList.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void previousPage() {
        // Moves back only from index 1 or higher, so page 0 stays put.
        if (pager != null && pager.getCurrentItem() >= 1) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the force-not-fullscreen flag and sets fullscreen, so the pager also covers the
        // status bar area.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.status_details);

        // A restored state takes priority over the launching intent, as in StatusDetails.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // The cast is unchecked: the value stored under "model_saved" has to be an ArrayList of
        // ModelSaved, or later reads fail.
        statusList = (ArrayList<ModelSaved>) state.getSerializable("model_saved");
        position = state.getInt("position", 0);
        // When the type is absent it defaults to 6, which gives the share button.
        statusType = state.getInt("status", 6);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title leaves only the up arrow on the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pager = findViewById(R.id.pagerStatus);
        fabButton = findViewById(R.id.fabDownloadStatus);
        // The icon uses the same type-5 test as the click handler, so the picture matches what a
        // tap does.
        fabButton.setImageResource(statusType == 5 ? R.drawable.download_big_select : R.drawable.share_big_select);

        // Only an item of fileType 2 gets onFirstAction when the screen opens.
        final boolean canPlay = statusList.get(position).fileType == 2;
        final SavedPagerAdapter adapter = new SavedPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The page change listener is not attached yet, so onPageSelected does not fire for the
        // start page; the posted runnable does that work instead.
        pager.setCurrentItem(position);
        // Posting defers the call until the pager has attached its fragments, so instantiateItem
        // returns the fragment already showing rather than building a new one.
        pager.post(new Runnable() {
            public void run() {
                if (canPlay) {
                    ((DualActionListener) adapter.instantiateItem(pager, position)).onFirstAction();
                }
            }
        });
        // true makes the pager draw its pages in reverse order while the transformer runs.
        pager.setPageTransformer(true, new RotateTransformer());
        fabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current page is read at click time, so the button acts on the page on
                // screen, not on the start page.
                ModelSaved statusItem = statusList.get(pager.getCurrentItem());
                if (statusType == 5) {
                    saveStatus(statusItem);
                    return;
                }
                // Every type other than 5 ends here and shares the file path.
                StatusUtils.shareImage(SavedDetails.this, statusItem.filePath);
            }
        });
        // The selected page gets onFirstAction and each neighbour gets onSecondAction.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                ((DualActionListener) adapter.instantiateItem(pager, position)).onFirstAction();
                // The neighbour calls are bounded so that instantiateItem only gets indices from 0
                // to size-1; with 3 items, selecting page 2 touches only index 1.
                if (position < statusList.size() - 1) {
                    ((DualActionListener) adapter.instantiateItem(pager, position + 1)).onSecondAction();
                }
                if (position > 0) {
                    ((DualActionListener) adapter.instantiateItem(pager, position - 1)).onSecondAction();
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            // Goes back like the back button, then falls through to super in every case.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads, so a recreated screen rebuilds the same list,
        // start page and type.
        outState.putSerializable("model_saved", statusList);
        outState.putInt("position", position);
        outState.putInt("status", statusType);
        super.onSaveInstanceState(outState);
    }

    /**
     * One fragment per saved status.
     */
    private class SavedPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A state adapter destroys off-screen pages and keeps their state, so instantiateItem may
         * build a fresh fragment for an index.
         */
        SavedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // Each page fragment receives only its own ModelSaved.
            return SavedStatusDetailFragment.newInstance(statusList.get(position));
        }

        public int getCount() {
            // The count follows statusList, which is assigned only in onCreate, so the adapter
            // never needs notifying of changes.
            return statusList.size();
        }
    }
}
