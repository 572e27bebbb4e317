/*
 * Static helpers that list, copy, delete and share media files between the WhatsApp statuses
 * folder and the app's saved folder under Pictures, plus small toast and ripple helpers.
 * loadStatuses turns either folder into ModelSaved entries, newest first. copyToDownloads,
 * clearDownloads, deleteFile and fileExistsInStatusDir work on the saved folder through
 * getStatusDir, which creates it on demand. The three share methods share one static busy flag
 * that blocks repeat shares for one second. Because new Handler() binds the reset to the calling
 * thread's Looper, share methods must run on a thread with a Looper, such as the main thread.
 */
package download.stuta.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.h;

import download.stuta.R;
import download.stuta.model.ModelSaved;
import download.stuta.model.ModelStatus;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class StatusUtils {

    /**
     * Last toast shown, kept so that showToast can cancel it before showing the next one.
     */
    private static Toast toast;
    /**
     * Set by each loadStatuses call to the folder it last read, and kept after the call ends.
     */
    static File statusDir = null;

    public static int pendingCount = 0;

    /**
     * True for one second after a share starts; while it is set, every share method returns at
     * once.
     */
    private static boolean busy = false;

    static h adLoader = null;

    /**
     * Posted one second after shareSaved or shareStatus starts, to clear busy again.
     */
    static class ShareCooldownResetTimer implements Runnable {

        @Override
        public void run() {
            busy = false;
        }
    }

    /**
     * Same reset as ShareCooldownResetTimer, posted by shareImage.
     */
    static class ShareCooldownReset implements Runnable {

        @Override
        public void run() {
            busy = false;
        }
    }


    /**
     * Guesses the MIME type from the file name's extension alone, not from the content; an unknown
     * extension gives null and so false. For example, a.jpg gives image/jpeg and so true.
     */
    public static boolean isImage(String path) {

        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("image");
    }

    /**
     * Same extension-based test as isImage, using the video prefix; a.mp4 gives video/mp4.
     */
    public static boolean isVideo(String path) {

        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("video");
    }

    /**
     * Accepts files last modified at most 24 hours, or 86,400,000 ms, before now. Because now is
     * fixed at construction, every file in one listing is judged against the same moment, and
     * files with future timestamps give a negative difference and pass.
     */
    static class RecentFileFilter implements FileFilter {

        private final long now;

        RecentFileFilter(long now) {
            this.now = now;
        }

        @Override
        public boolean accept(File pathname) {
            return (now - pathname.lastModified()) <= 1000L * 60 * 60 * 24;
        }
    }


    /**
     * Type 5 lists recent WhatsApp statuses that are not yet saved. Any other type lists the saved
     * folder, and a saved folder that cannot be made gives an empty list. Files that are neither
     * image nor video are skipped.
     */
    public static void loadStatuses(int type, ArrayList<ModelSaved> contents) {
        // Cleared first, so an early return or an empty folder leaves an empty list rather than
        // old entries.
        contents.clear();
        if (type == 5) {
            try {
                statusDir = getWhatsAppStatusesDir();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            // This can be null when the saved folder could not be created; the check below then
            // skips listing.
            statusDir = StatusUtils.getStatusDir();
        }
        if (statusDir != null && statusDir.exists() && statusDir.isDirectory()) {

            ArrayList<File> files = new ArrayList<>();
            if (type == 5) {
                // statuses from the last 24 hours that are not saved yet
                files.addAll(Arrays.asList(statusDir.listFiles(new RecentFileFilter(System.currentTimeMillis()))));
                File savedDir = StatusUtils.getStatusDir();
                // A missing saved folder or a failed listing gives null. It becomes an empty
                // array, so no status is filtered out.
                File[] savedFiles = savedDir == null ? null : savedDir.listFiles();
                if (savedFiles == null) savedFiles = new File[0];
                // Matches are collected and removed after the loops, because removing from files
                // while iterating it would throw.
                List<File> toRemove = new ArrayList<>();
                // Files are compared by name only, so a saved file with the same name hides the
                // status even if the contents differ. The cost is the number of statuses times the
                // number of saved files.
                for (File file : files) {
                    for (File savedFile : savedFiles) {
                        {
                            if (file.getName().equals(savedFile.getName())) {
                                toRemove.add(file);
                            }
                        }
                    }
                }
                files.removeAll(toRemove);
            } else files.addAll(Arrays.asList(statusDir.listFiles()));
            // Sorts newest first by last-modified time.
            Collections.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            // Type code 1 marks images and 2 marks videos; every other file is dropped.
            for (File file : files) {
                if (isImage(file.getAbsolutePath())) {
                    contents.add(new ModelSaved(1, file.getAbsolutePath(), file.getName()));
                } else if (isVideo(file.getAbsolutePath())) {
                    contents.add(new ModelSaved(2, file.getAbsolutePath(), file.getName()));
                }
            }

        }
    }


    /**
     * If the launch fails with any exception, the user sees an install hint instead.
     */
    public static void openWhatsApp(Context context) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "Install WhatsApp first");
        }
    }


    public static void shareSaved(final Context context, final ModelSaved savedContent) {
        if (!busy) {
            busy = true;
            // The cooldown starts before the intent is built, so it also covers a share that fails
            // to start.
            new Handler().postDelayed(new ShareCooldownResetTimer(), 1000);
            Uri uri = FileProvider.getUriForFile(context, "download.stuta.myfileprovider", new File(savedContent.filePath));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            if (StatusUtils.isVideo(savedContent.filePath))
                share.setType("video/*");
            else share.setType("image/*");
            // Without this grant, the receiving app could not read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(share);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showToast(context, "Install WhatsApp first");
            }
        }
    }



    /**
     * Same steps as shareSaved, but for a ModelStatus. Both use the one busy flag, so a share of
     * either kind blocks the other for a second.
     */
    public static void shareStatus(final Context context, final ModelStatus statusContent) {
        if (!busy) {
            busy = true;
            new Handler().postDelayed(new ShareCooldownResetTimer(), 1000);
            Uri uri = FileProvider.getUriForFile(context, "download.stuta.myfileprovider", new File(statusContent.filePath));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            if (StatusUtils.isVideo(statusContent.filePath))
                share.setType("video/*");
            else share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(share);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showToast(context, "Install WhatsApp first");
            }
        }
    }


    /**
     * Offers the file through the system chooser instead of one fixed app, always typed image/jpeg
     * whatever the extension, under the same busy cooldown.
     */
    public static void shareImage(final Context context, final String path) {
        if (!busy) {
            busy = true;
            new Handler().postDelayed(new ShareCooldownReset(), 1000);
            // Joining with an empty string turns a null path into the text "null" rather than
            // passing null.
            Uri uri = FileProvider.getUriForFile(context, "download.stuta.myfileprovider", new File("" + path));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(share, "Share image using"));
        }
    }



    /**
     * Deletes everything inside the saved folder but keeps the folder itself; any exception is
     * logged and returned as false.
     */
    public static boolean clearDownloads() {
        try {
            FileUtils.cleanDirectory(StatusUtils.getStatusDir());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Copies the file into the saved folder under its own name. Any exception, such as a missing
     * source file, gives false.
     */
    public static boolean copyToDownloads(String path) {
        try {
            FileUtils.copyFileToDirectory(new File(path), StatusUtils.getStatusDir());
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves the theme's selectableItemBackground attribute to a drawable resource id, or 0 when
     * the theme defines none. The TypedArray is recycled because it comes from a shared pool.
     */
    public static int getRippleRes(Context c) {
        int attr = R.attr.selectableItemBackground;

        TypedArray ta = c.obtainStyledAttributes(new int[]{attr});
        int res = ta.getResourceId(0, 0);
        ta.recycle();

        return res;
    }

    public static int getBorderlessRippleRes(Context c) {
        int attr;
        // The borderless attribute exists from Lollipop (API 21), so older devices fall back to
        // the bounded background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            attr = R.attr.selectableItemBackgroundBorderless;
        } else {
            attr = R.attr.selectableItemBackground;
        }

        TypedArray ta = c.obtainStyledAttributes(new int[]{attr});
        int res = ta.getResourceId(0, 0);
        ta.recycle();

        return res;
    }

    /**
     * Builds Pictures/Status Downloader on external storage and creates it, with parent folders,
     * if it is missing. It returns null only when that creation fails, so callers must handle
     * null.
     */
    public static File getStatusDir() {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Status Downloader" + File.separator);
        if (!file.exists() && !file.isDirectory()) {
            if (!file.mkdirs()) return null;
        }
        return file;
    }

    /**
     * Cancelling the previous toast makes rapid messages replace one another instead of queueing.
     */
    public static void showToast(Context context, String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A missing file counts as already deleted and returns true; otherwise the result is whatever
     * File.delete reports.
     */
    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            } else return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only builds the path; loadStatuses checks afterwards whether the folder exists.
     */
    public static File getWhatsAppStatusesDir() {
        return new File(Environment.getExternalStorageDirectory()
                + File.separator + "WhatsApp" + File.separator +
                "Media" + File.separator + ".Statuses");
    }

    /**
     * Looks up the name inside the saved folder and returns false if the lookup throws.
     */
    public static boolean fileExistsInStatusDir(String fileName) {
        boolean exists = false;
        try {
            File file = new File(StatusUtils.getStatusDir() + File.separator + fileName);
            Log.d("myFile", file.getAbsolutePath());
            exists = file.exists();
        } catch (Exception e) {

        }
        return exists;
    }

}
