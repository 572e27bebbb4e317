/*
 * Shows a list of statuses as full-screen swipeable pages and lets the user save or share the page
 * on screen. onCreate reads the list, the start index and a status type from the saved state or,
 * failing that, the launching intent, and builds StatusPagerAdapter over statusList. The floating
 * button calls saveStatus when the status type is 5 and shares otherwise. On each page change, the
 * selected page's fragment gets onFirstAction and its neighbours get onSecondAction, through the
 * DualActionListener interface that every page fragment is cast to. onSaveInstanceState writes the
 * same three keys onCreate reads, so the two must stay in step.
 */
package download.stuta.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import download.stuta.R;
import download.stuta.model.ModelStatus;
import download.stuta.status.StatusDetailFragment;
import download.stuta.utility.DualActionListener;
import download.stuta.utility.RotateTransformer;
import download.stuta.utility.StatusUtils;

import java.util.ArrayList;

public class StatusDetails extends BaseActivity {
    private ImageView fabButton;
    private ViewPager pager;
    private ArrayList<ModelStatus> statusList;
    private Toolbar toolbar;

    private int statusType;
    /**
     * Cleared in onCreate when the start status has a fileType other than 2, which makes the
     * posted start-page runnable skip onFirstAction.
     */
    boolean canPlay = true;
    /**
     * Written only in onCreate; the page listener's own position parameter shadows it, so swiping
     * does not change this field.
     */
    private int position = 0;
    /**
     * If a file with the same name is already in the status directory, it shows a toast and copies
     * nothing. Otherwise it copies the file on a worker thread behind a non-cancelable progress
     * dialog and reports the Boolean result with a toast.
     */
    private void saveStatus(final ModelStatus statusItem) {
        Log.d("myFilName", statusItem.toString());
        if (StatusUtils.fileExistsInStatusDir(statusItem.fileName)) {
            StatusUtils.showToast(getApplicationContext(), "Already downloaded");
            return;
        }

        // AsyncTask calls onPreExecute on the main thread, then doInBackground on a worker, then
        // onPostExecute back on the main thread. saveInBackground and onSaveResult run only
        // because those overrides forward to them.
        new AsyncTask<Void, Void, Boolean>() {

            private ProgressDialog progressDialog;

            protected Boolean saveInBackground(Void... voidArr) {
                return StatusUtils.copyToDownloads(statusItem.filePath);
            }

            protected void onSaveResult(Boolean isCopySuccess) {
                super.onPostExecute(isCopySuccess);
                // The dialog stays up for one second after the result arrives, and DismissRunnable
                // closes it only if it is still showing.
                new Handler().postDelayed(new DismissRunnable(), 1000);
                if (isCopySuccess) {
                    StatusUtils.showToast(getApplicationContext(), "Status saved");

                } else {
                    StatusUtils.showToast(getApplicationContext(), "Failed to save");
                }
            }

            class DismissRunnable implements Runnable {
                public void run() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog needs the activity as its context, not the application, because it is
                // a window shown over this screen.
                progressDialog = new ProgressDialog(StatusDetails.this);
                progressDialog.setMessage("Downloading......");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... param) {
                return saveInBackground(param);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveResult(result);
            }

        }.execute();
    }

    /**
     * Stops on the last page: with 4 statuses, index 3 fails 3 < 3, so nothing happens.
     */
    public void nextPage() {
        if (pager != null && pager.getCurrentItem() < statusList.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    /**
     * Stops on the first page, so the index never goes below 0.
     */
    public void previousPage() {
        if (pager != null && pager.getCurrentItem() >= 1) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the force-not-fullscreen flag before setting the fullscreen flag hides the
        // status bar for this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.status_details);

        // On recreation, such as rotation, the saved bundle takes precedence so the same list
        // returns. Both sources default to index 0 and status type 5.
        if (savedInstanceState != null) {
            statusList = (ArrayList<ModelStatus>) savedInstanceState.getSerializable("model_status");
            position = savedInstanceState.getInt("position", 0);
            statusType = savedInstanceState.getInt("status", 5);
        } else {
            statusList = (ArrayList<ModelStatus>) getIntent().getSerializableExtra("model_status");
            position = getIntent().getIntExtra("position", 0);
            statusType = getIntent().getIntExtra("status", 5);
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pager = findViewById(R.id.pagerStatus);
        fabButton = findViewById(R.id.fabDownloadStatus);
        // The icon follows the same rule as the click handler below: type 5 downloads, any other
        // value shares.
        if (statusType == 5) {
            fabButton.setImageResource(R.drawable.download_big_select);
        } else {
            fabButton.setImageResource(R.drawable.share_big_select);
        }

        // A missing list throws NullPointerException and a bad start index throws
        // IndexOutOfBoundsException. The catch at the end turns either one into a toast and closes
        // the screen.
        try {

            ModelStatus status = statusList.get(position);
            if (status.fileType != 2) {
                this.canPlay = false;
            }

            final StatusPagerAdapter adapter = new StatusPagerAdapter(getSupportFragmentManager());

            pager.setAdapter(adapter);
            pager.setCurrentItem(position);

            // The page listener is added after setCurrentItem and is not told about the start
            // page, so this runnable, posted to run after the pager's pending work, sends that
            // page its onFirstAction.
            pager.post(new Runnable() {
                public void run() {
                    if (StatusDetails.this.canPlay) {
                        DualActionListener current = (DualActionListener) adapter.instantiateItem(StatusDetails.this.pager, StatusDetails.this.position);
                        if (current != null) {
                            current.onFirstAction();
                        }
                    }
                }
            });

            try {
                // The transformer is built by reflection from the class held in
                // PageTransformerHolder, so it needs a public no-argument constructor. On any
                // failure the error is only logged and pages scroll without the effect.
                pager.setPageTransformer(true,
                        new PageTransformerHolder(RotateTransformer.class).pageTransformerClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            fabButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Uses the pager's current item rather than the position field, so the action
                    // always applies to the page on screen.
                    ModelStatus statusItem = statusList.get(pager.getCurrentItem());
                    if (statusType == 5) {
                        saveStatus(statusItem);
                        return;
                    }
                    StatusUtils.shareImage(StatusDetails.this, statusItem.filePath);
                }
            });
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // With 3 statuses and page 2 selected, page 2 gets onFirstAction, page 1 gets
                // onSecondAction, and no next page is looked up. The bounds checks keep the
                // indices from reaching -1 or the list size.
                public void onPageSelected(int position) {
                    // instantiateItem returns the fragment the adapter already holds for that
                    // index, or creates one through getItem.
                    DualActionListener current = (DualActionListener) adapter.instantiateItem(StatusDetails.this.pager,
                            position);
                    if (current != null) {
                        current.onFirstAction();
                    }

                    if (StatusDetails.this.pager.getCurrentItem() < StatusDetails.this.statusList.size() - 1) {
                        DualActionListener next = (DualActionListener) adapter.instantiateItem(StatusDetails.this.pager,
                                position + 1);
                        if (next != null) {
                            next.onSecondAction();
                        }
                    }
                    if (StatusDetails.this.pager.getCurrentItem() > 0) {
                        DualActionListener previous = (DualActionListener) adapter.instantiateItem(StatusDetails.this.pager,
                                position - 1);
                        if (previous != null) {
                            previous.onSecondAction();
                        }
                    }
                }

                public void onPageScrolled(int i, float f, int i2) {
                }

                public void onPageScrollStateChanged(int i) {
                }
            });
        } catch (IndexOutOfBoundsException | NullPointerException e1) {
            e1.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }
    }

    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }


    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void onDestroy() {
        super.onDestroy();
        StatusUtils.pendingCount = 0;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {

        super.onResume();
    }

    /**
     * statusList goes in as a Serializable, so each ModelStatus must serialize for the state to
     * survive process death.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("model_status", statusList);
        outState.putInt("position", position);
        outState.putInt("status", statusType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds a transformer class together with its simple name, which toString returns; only the
     * class is read in this file.
     */
    private static final class PageTransformerHolder {
        final Class<? extends ViewPager.PageTransformer> pageTransformerClass;
        final String name;

        public PageTransformerHolder(Class<? extends ViewPager.PageTransformer> clazz) {
            this.pageTransformerClass = clazz;
            this.name = clazz.getSimpleName();
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * FragmentStatePagerAdapter destroys fragments that scroll away and keeps their saved state.
     * getCount must match statusList, because getItem indexes it directly.
     */
    private class StatusPagerAdapter extends FragmentStatePagerAdapter {
        StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return StatusDetailFragment.newInstance(statusList.get(position));
        }

        public int getCount() {
            return statusList.size();
        }
    }
}
