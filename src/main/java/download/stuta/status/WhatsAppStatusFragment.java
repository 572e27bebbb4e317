/*
 * Lists WhatsApp statuses from the last day as images and videos in a RecyclerView with
 * pull-to-refresh. For type 5, loadStatuses reads WhatsApp/Media/.Statuses under external storage,
 * keeps files modified within one day, drops any whose name already appears in Pictures/Status
 * Downloader, sorts them newest first and maps each to a ModelStatus of type 1 or 2. The folder is
 * held in the static whatsAppDir, shared by all instances. The statuses list is filled
 * synchronously on creation and on each refresh, while a background task loads a second copy and
 * swaps it into the same list on the main thread.
 */
package download.stuta.status;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import download.stuta.R;
import download.stuta.adapter.StatusAdapter;
import download.stuta.model.ModelStatus;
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

public class WhatsAppStatusFragment extends BaseStatusFragment implements ActionListener {

    /**
     * Each StatusAdapter is built over this same list instance, and the load task refills it in
     * place on the main thread.
     */
    ArrayList<ModelStatus> statuses = new ArrayList<>();
    public static String ARG_TYPE = "status_a";

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    private View emptyView;

    private StatusAdapter adapter;
    private int statusType;
    /**
     * loadStatuses assigns this only when the type is 5; for other types it reads the value left
     * by an earlier call.
     */
    static File whatsAppDir;

    class WhatsAppStatusLoadTask extends AsyncTask<Void, Void, Void> {

        /** Filled off the main thread; the adapter's list takes it over in onPostExecute. */
        private final ArrayList<ModelStatus> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception is printed and swallowed. loaded then holds whatever was added before
            // it, possibly nothing, and onPostExecute still replaces the list with it.
            try {
                loadStatuses(statusType, loaded);

                if (statusType == 5) {
                    for (ModelStatus status : loaded) {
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
            // Runs on the main thread after the background load, so the list is refilled here and
            // the current adapter redraws from it.
            statuses.clear();
            statuses.addAll(loaded);
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Loads twice. First it loads synchronously into statuses and builds a new adapter and layout
     * manager over that list. Then the task loads again, and its onPostExecute refills the same
     * list and notifies the adapter field, which by then is the one created here.
     */
    private void reloadStatuses() {
        swipeRefresh.setRefreshing(true);

        adapter = new StatusAdapter(getContext(), loadStatuses(statusType, statuses), statusType);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        new WhatsAppStatusLoadTask().execute();
    }

    class WhatsAppRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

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
     * Clears and refills the caller's list in place and returns that same list, or returns null
     * when finding the WhatsApp folder throws. Only type 5 collects files, so for other types with
     * a folder already set the list comes back empty.
     */
    public static ArrayList<ModelStatus> loadStatuses(int statusType, ArrayList<ModelStatus> statuses) {
        statuses.clear();

        try {
            if (statusType == 5) {
                whatsAppDir = WhatsAppStatusFragment.getWhatsAppStatusDirectory();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (whatsAppDir.exists() && whatsAppDir.isDirectory()) {
            ArrayList<File> fileStatuses = new ArrayList<>();

            if (statusType == 5) {
                // The reference time is taken once, so every file is measured against the same
                // instant. For example, a file modified 23 hours earlier differs by 82,800,000 ms,
                // which is within the 86,400,000 ms limit; one 25 hours old is left out.
                ArrayList<File> listFile = new ArrayList<>(Arrays.asList(whatsAppDir.listFiles(new WhatsAppRecentFileFilter(System.currentTimeMillis()))));
                // A saved folder that cannot be made or listed holds no names to leave out.
                File statusDirectory = WhatsAppStatusFragment.getStatusDirectory();
                File[] savedFiles = statusDirectory == null ? null : statusDirectory.listFiles();
                if (savedFiles == null) {
                    savedFiles = new File[0];
                }
                ArrayList<File> sameFiles = new ArrayList<>();
                // Compares every recent file with every saved file by name only, so a saved file
                // with the same name hides the status whatever its content. With n recent and m
                // saved files this makes n×m comparisons.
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

            // Sorts by modification time, newest first; this is the order the adapter shows.
            Collections.sort(fileStatuses, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (File statusFile : fileStatuses) {
                // The type comes from the name's guessed MIME type: image gives 1, video gives 2,
                // and a name with no recognised type is dropped.
                if (WhatsAppStatusFragment.isImage(statusFile.getAbsolutePath())) {
                    statuses.add(new ModelStatus(1, statusFile.getAbsolutePath(), statusFile
                            .getName()));
                }
                else if (WhatsAppStatusFragment.isVideo(statusFile.getAbsolutePath())) {
                    statuses.add(new ModelStatus(2, statusFile.getAbsolutePath(), statusFile
                            .getName()));
                }
            }
        }

        return statuses;
    }

    /**
     * guessContentTypeFromName looks only at the file name, not the content. An unknown extension
     * gives null, which yields false.
     */
    public static boolean isImage(String filename) {
        String mimeType = URLConnection.guessContentTypeFromName(filename);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static WhatsAppStatusFragment newInstance(int statusType) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TYPE, statusType);

        WhatsAppStatusFragment whatsAppFragment = new WhatsAppStatusFragment();
        whatsAppFragment.setArguments(arguments);

        return whatsAppFragment;
    }

    public static boolean isVideo(String filename) {
        String mimeType = URLConnection.guessContentTypeFromName(filename);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status_fragment_stat, container, false);
        // Defaults to 5, the WhatsApp folder case, when no type argument was set.
        statusType = getArguments().getInt(ARG_TYPE, 5);

        recyclerView = rootView.findViewById(R.id.recyclerViewStatus);
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);

        adapter = new StatusAdapter(getContext(), loadStatuses(statusType, statuses), statusType);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new WhatsAppRefreshListener());

        rootView.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(StatusUtils.getRippleRes(getActivity()));

        rootView.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new OpenWhatsAppClickListener());

        return rootView;
    }

    /**
     * Does nothing, so an ActionListener notification does not reload this list.
     */
    @Override
    public void onAction() {
    }

    /**
     * When the path is missing, both exists() and isDirectory() are false, so mkdirs runs only
     * then. A null result means the folder could not be created.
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

    /**
     * Builds the path only. loadStatuses checks that it exists and is a directory before listing
     * it.
     */
    public static File getWhatsAppStatusDirectory() {
        return new File(Environment.getExternalStorageDirectory()
                + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
    }

    /**
     * Accepts files modified within one day of the reference time.
     */
    static class WhatsAppRecentFileFilter implements FileFilter {

        private final long referenceTime;

        WhatsAppRecentFileFilter(long value) {
            this.referenceTime = value;
        }

        @Override
        public boolean accept(File pathname) {
            // A modification time later than the reference gives a negative difference and is
            // accepted. File.lastModified returns 0 for a missing file, which gives a difference
            // far over the limit and rejects it.
            return (referenceTime - pathname.lastModified()) <= TimeUnit.DAYS.toMillis(1);
        }
    }

}
