package download.stuta.status;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import download.stuta.R;
import download.stuta.adapter.SavedAdapter;
import download.stuta.model.ModelSaved;
import download.stuta.utility.ActionListener;
import download.stuta.utility.MyLinearLayoutManager;
import download.stuta.utility.StatusUtils;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Lists image and video files from the Status Downloader folder under Pictures. The delete menu
 * item switches the adapter's delete mode on and off, and its icon always shows that mode.
 */
public class SavedStatusFragment extends BaseStatusFragment implements ActionListener {

    /**
     * The adapter is built over this same list instance. Reloads therefore clear and refill it in
     * place and only notify the adapter, so the adapter never has to be replaced.
     */
    ArrayList<ModelSaved> statuses = new ArrayList<>();
    public static String ARG_TYPE = "status_a";

    /**
     * This is static, so every instance shares the item from the most recent menu inflation. It is
     * null until then, and every use checks for that first.
     */
    static MenuItem deleteMenuItem;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;
    private View emptyView;

    private SavedAdapter adapter;

    private int statusType;
    static File downloadDir;

    public class SavedAdapterCallback implements SavedAdapter.SavedEmptyListener {

        SavedAdapterCallback() {
        }

        /**
         * When the adapter reports it is empty, the icon returns to the plain delete icon, which
         * is the icon used when delete mode is off.
         */
        @Override
        public void onEmpty() {
            if (deleteMenuItem != null) {
                deleteMenuItem.setIcon(R.drawable.ic_menu_delete);
            }
        }

    }

    class SavedStatusLoadTask extends AsyncTask<Void, Void, Void> {

        /** Filled off the main thread; the adapter's list takes it over in onPostExecute. */
        private final ArrayList<ModelSaved> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // This runs off the main thread. Any exception is only printed, so a failed load still
            // reaches onPostExecute and the spinner stops.
            try {
                StatusUtils.loadStatuses(statusType, loaded);

                // For type 5, entries whose file name StatusUtils.fileExistsInStatusDir finds are
                // flagged as selected.
                if (statusType == 5) {
                    for (ModelSaved status : loaded) {
                        if (StatusUtils.fileExistsInStatusDir(new File(status.filePath).getName())) {
                            status.selected = true;
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the list is refilled and the adapter is
            // notified here and not from doInBackground.
            statuses.clear();
            statuses.addAll(loaded);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(statuses.isEmpty() ? View.VISIBLE : View.GONE);
            swipeRefresh.setRefreshing(false);
        }

    }

    private void toggleSelectMode() {
        // Without the menu item nothing changes, which keeps the adapter's flag and the icon from
        // going out of step.
        if (deleteMenuItem != null) {
            if (adapter.isDeleteMode()) {
                adapter.setDeleteMode(false);
                deleteMenuItem.setIcon(R.drawable.ic_menu_delete);
            }
            else {
                adapter.setDeleteMode(true);
                deleteMenuItem.setIcon(R.drawable.ic_menu_delete_abort);
            }
        }
    }

    private void reloadStatuses() {
        // The list is emptied and the adapter notified before the task starts, so the view holds
        // no rows for entries the background load is about to replace.
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        statuses.clear();
        adapter.notifyDataSetChanged();
        new SavedStatusLoadTask().execute();
    }

    class SavedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            reloadStatuses();
        }
    }

    class OpenWhatsAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            StatusUtils.openWhatsApp(getActivity());
        }
    }

    /**
     * Clears the given list, refills it in place and returns that same list. As a side effect it
     * also sets the shared downloadDir: the WhatsApp statuses folder for type 5, less names already
     * saved, else the saved folder, which gives an empty list when it cannot be made. Only files
     * whose name maps to an image or video MIME type are kept. 1 marks an image and 2 a video;
     * anything else is skipped.
     */
    public static ArrayList<ModelSaved> loadStatuses(int statusType, ArrayList<ModelSaved> statuses) {
        statuses.clear();
        downloadDir = statusType == 5 ? StatusUtils.getWhatsAppStatusesDir() : SavedStatusFragment.getStatusDirectory();

        if (downloadDir != null && downloadDir.exists() && downloadDir.isDirectory()) {
            ArrayList<File> fileStatuses = new ArrayList<>();

            if (statusType == 5) {
                // For type 5, only files modified at most 24 hours before the current time are
                // considered.
                ArrayList<File> listFile = new ArrayList<>(Arrays.asList(downloadDir.listFiles(new SavedRecentFileFilter(System.currentTimeMillis()))));
                File statusDirectory = SavedStatusFragment.getStatusDirectory();
                File[] savedFiles = statusDirectory == null ? null : statusDirectory.listFiles();
                if (savedFiles == null) {
                    savedFiles = new File[0];
                }
                ArrayList<File> sameFiles = new ArrayList<>();
                for (File file : listFile) {
                    for (File savedFile : savedFiles) {
                        if (file.getName().equals(savedFile.getName())) {
                            sameFiles.add(file);
                        }
                    }
                }
                listFile.removeAll(sameFiles);
                fileStatuses.addAll(listFile);
            }
            else {
                fileStatuses.addAll(Arrays.asList(downloadDir.listFiles()));
            }

            Collections.sort(fileStatuses, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (File statusFile : fileStatuses) {
                if (SavedStatusFragment.isImage(statusFile.getAbsolutePath())) {
                    statuses.add(new ModelSaved(1, statusFile.getAbsolutePath(), statusFile
                            .getName()));
                }
                else if (SavedStatusFragment.isVideo(statusFile.getAbsolutePath())) {
                    statuses.add(new ModelSaved(2, statusFile.getAbsolutePath(), statusFile
                            .getName()));
                }
            }
        }

        return statuses;
    }

    /**
     * This checks the file name only and never reads the file. For example, photo.jpg gives
     * image/jpeg and passes. A name with no known extension gives null and is rejected.
     */
    public static boolean isImage(String filename) {
        String mimeType = URLConnection.guessContentTypeFromName(filename);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * The type is passed in a Bundle under ARG_TYPE. It is read back with 5 as the fallback.
     */
    public static SavedStatusFragment newInstance(int statusType) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TYPE, statusType);

        SavedStatusFragment savedFragment = new SavedStatusFragment();
        savedFragment.setArguments(arguments);

        return savedFragment;
    }

    public static boolean isVideo(String filename) {
        String mimeType = URLConnection.guessContentTypeFromName(filename);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status_fragment_status, container, false);
        // Falls back to type 5 if ARG_TYPE was never stored.
        statusType = getArguments().getInt(ARG_TYPE, 5);
        setHasOptionsMenu(true);

        recyclerView = rootView.findViewById(R.id.recyclerViewStatus);
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);

        // This first load runs on the calling thread before the view is returned. Later reloads go
        // through SavedStatusLoadTask.
        adapter = new SavedAdapter(getContext(), loadStatuses(statusType, statuses), statusType);

        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SavedRefreshListener());

        rootView.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(StatusUtils.getRippleRes(getActivity()));

        rootView.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new OpenWhatsAppClickListener());

        adapter.setEmptyListener(new SavedAdapterCallback());

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If inflation fails, the error is only printed and deleteMenuItem keeps its earlier
        // value.
        try {
            inflater.inflate(R.menu.menu_delete, menu);
            deleteMenuItem = menu.findItem(R.id.menuDelete);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuDelete) {
            toggleSelectMode();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAction() {
        reloadStatuses();
    }

    /**
     * Creates the folder if it is missing. Returns null if mkdirs fails.
     */
    public static File getStatusDirectory() {
        File downloadDirectory = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Pictures" + File.separator + "Status Downloader" + File.separator);
        if (!downloadDirectory.exists() && !downloadDirectory.isDirectory()) {
            if (!downloadDirectory.mkdirs()) {
                return null;
            }
        }

        return downloadDirectory;
    }

    @Override
    public void onResume() {
        // Reloads from disk every time onResume() runs instead of keeping the earlier list.
        super.onResume();
        reloadStatuses();
    }

    @Override
    public void onPause() {
        // The flag and the icon are reset together so they stay in step. adapter is null until onCreateView()
        // has run.
        if (adapter != null) {
            adapter.setDeleteMode(false);
        }

        if (deleteMenuItem != null) {
            deleteMenuItem.setIcon(R.drawable.ic_menu_delete);
        }

        super.onPause();
    }

    /**
     * Accepts files modified within one day of the reference time.
     */
    static class SavedRecentFileFilter implements FileFilter {

        private final long referenceTime;

        SavedRecentFileFilter(long value) {
            this.referenceTime = value;
        }

        @Override
        public boolean accept(File pathname) {
            // The difference is in milliseconds. A file last changed 25 hours before referenceTime
            // gives 90,000,000, which is more than 86,400,000, so it is rejected. A timestamp
            // after referenceTime gives a negative difference and passes.
            return (referenceTime - pathname.lastModified()) <= TimeUnit.DAYS.toMillis(1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        adapter.setDeleteMode(false);
    }

}
