/*
 * Lists saved status files as thumbnail rows with share, WhatsApp, save and delete actions, and
 * opens SavedDetails when a row is tapped. bindSavedStatus sets each row's icons and listeners
 * from two inputs: the status code given at construction and the current delete mode. Deleting and
 * saving run the file work on AsyncTask background threads behind a progress dialog that cannot be
 * cancelled. They then edit the shared list on the UI thread and, on success, rebind every row.
 * After each file operation finishes, the empty listener, if set, is called whenever the list has
 * no items left. Row taps also advance a counter that requests an interstitial ad on every second
 * tap.
 */
package download.stuta.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import download.stuta.Activity.SavedDetails;
import download.stuta.R;
import download.stuta.model.ModelSaved;
import download.stuta.utility.StatusUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for saved files, with the same row actions as the status list. The delete-mode flag
 * additionally controls the delete button. It keeps the caller's list reference and removes items
 * from it directly.
 */
public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.SavedViewHolder> {

    private Context context;
    /**
     * Status code from the caller. Code 6 gives a share icon and a WhatsApp button, and sends the
     * main button to StatusUtils.shareImage. Any other value hides WhatsApp and makes the main
     * button save the file.
     */
    private int status;

    InterstitialAd interstitialAd;
    /**
     * Starts at 1 and cycles through 1 to 4 on row taps. An ad is requested when the value reads 1
     * or 3 at tap time.
     */
    int adClickCount = 1;

    private SavedEmptyListener emptyListener;
    /**
     * This is the caller's list, not a copy. Removals here change the caller's data, and the whole
     * list is handed to the detail screen.
     */
    private ArrayList<ModelSaved> statuses;
    /**
     * Changed only through setDeleteMode. While true, the delete button shows and the share and
     * WhatsApp taps do nothing.
     */
    private boolean deleteMode = false;

    public interface SavedEmptyListener {

        void onEmpty();
    }

    public SavedAdapter(Context context, ArrayList<ModelSaved> savedStatuses, int status) {

        this.context = context;
        this.statuses = savedStatuses;
        this.status = status;
    }

    @Override
    public SavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public static class SavedViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        ImageView thumbnail, shareButton, deleteButton, whatsAppButton, videoIcon;

        public SavedViewHolder(View v) {
            super(v);

            mainLayout = v.findViewById(R.id.main);
            deleteButton = v.findViewById(R.id.imgDeleteSavedStatus);
            shareButton = v.findViewById(R.id.imgDownloadShare);
            whatsAppButton = v.findViewById(R.id.imgShareSavedWhatsApp);
            thumbnail = v.findViewById(R.id.imgStatus);
            videoIcon = v.findViewById(R.id.txtVideoImage);
        }
    }

    public SavedViewHolder newViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_list_item_saved, parent, false);
        return new SavedViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public void onBindViewHolder(SavedViewHolder holder, int position) {
        bindSavedStatus(holder, position);
    }

    /**
     * Deletes the model's file off the UI thread. The list entry is removed only when
     * StatusUtils.deleteFile returns true; on failure the row stays and a failure toast shows. The
     * dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
     */
    private void deleteSavedStatus(final ModelSaved model) {

        new AsyncTask<Void, Void, Boolean>() {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Downloading......");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return StatusUtils.deleteFile(model.filePath);
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                super.onPostExecute(deleted);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (deleted) {
                    StatusUtils.showToast(context, "Status deleted");
                    // ArrayList.remove(Object) drops the first entry equal to model.
                    // notifyDataSetChanged then rebinds every row, which also refreshes the
                    // positions captured by the row-tap listeners.
                    statuses.remove(model);
                    notifyDataSetChanged();
                } else
                    StatusUtils.showToast(context, "Failed to delete");

                // This check runs after both success and failure, so the owner hears about an
                // empty list as soon as the last row is gone.
                if (statuses.isEmpty() && emptyListener != null) {
                    emptyListener.onEmpty();
                }
            }

        }.execute();
    }

    /**
     * Copies the file with StatusUtils.copyToDownloads, but only when
     * StatusUtils.fileExistsInStatusDir reports no file of that name. Otherwise the tap does
     * nothing: no dialog and no toast.
     */
    private void saveStatus(final ModelSaved model, final ImageView imageView) {

        Log.d("myFilName", model.toString());

        if (!StatusUtils.fileExistsInStatusDir(model.fileName)) {

            new AsyncTask<Void, Void, Boolean>() {

                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Downloading......");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return StatusUtils.copyToDownloads(model.filePath);
                }

                @Override
                protected void onPostExecute(Boolean downloaded) {
                    super.onPostExecute(downloaded);

                    class DismissRunnable implements Runnable {

                        @Override
                        public void run() {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }

                    // new Handler() binds to the thread running onPostExecute, which is the UI
                    // thread. The dialog therefore closes there 1000 ms after the result, while
                    // the toast and list update below run at once.
                    new Handler().postDelayed(new DismissRunnable(), 1000);

                    if (downloaded) {
                        StatusUtils.showToast(context, "Status saved");
                        // Setting selected lets any later bind of this model show
                        // download_big_select. The model is still dropped from this list right
                        // after.
                        imageView.setImageResource(R.drawable.download_big_select);
                        model.selected = true;
                        statuses.remove(model);
                        notifyDataSetChanged();
                    } else
                        StatusUtils.showToast(context, "Failed to save");

                    if (statuses.isEmpty() && emptyListener != null) {
                        emptyListener.onEmpty();
                    }
                }
            }.execute();

        }
    }

    /**
     * Each call creates a new InterstitialAd, using the fbInterstitial string resource as its
     * placement id, starts loading it and shows it from onAdLoaded. Errors and the other callbacks
     * are ignored, apart from the impression toast. The listener reads the interstitialAd field
     * rather than its ad argument, so it acts on the ad this adapter created most recently.
     */
    public void showInterstitialAd() {

        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fbInterstitial));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(context, "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });

    }

    public void bindSavedStatus(final SavedViewHolder holder, final int position) {

        final ModelSaved model = statuses.get(position);

        // fileType 2 selects the video badge. Every other value, including unexpected ones, gets
        // the photo badge.
        if (model.fileType == 2) {
            holder.videoIcon.setImageResource(R.drawable.video);
        } else {
            holder.videoIcon.setImageResource(R.drawable.photo);
        }

        // Glide loads the thumbnail straight from the file path and centre-crops it into the view.
        Glide.with(context)
                .load(Uri.fromFile(new File(model.filePath)))
                .centerCrop()
                .into(holder.thumbnail);

        // Status 6 rows get a share icon and the WhatsApp button. Other rows hide WhatsApp and
        // show download_big_select once the model is selected, and delete_select before that.
        if (status == 6) {

            holder.shareButton.setImageResource(R.drawable.share_select);
            holder.whatsAppButton.setVisibility(View.VISIBLE);

        } else {

            holder.whatsAppButton.setVisibility(View.GONE);

            if (model.selected)
                holder.shareButton.setImageResource(R.drawable.download_big_select);

            else
                holder.shareButton.setImageResource(R.drawable.delete_select);
        }

        // Visibility is set only at bind time, so setDeleteMode rebinds all rows to apply it.
        if (isDeleteMode()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Every listener is replaced on each bind, so a recycled holder always acts on the model
        // of the row it now shows.
        holder.shareButton.setBackgroundResource(StatusUtils.getBorderlessRippleRes(context));
        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // isDeleteMode is read at tap time, not at bind time. Status 6 shares only outside
                // delete mode, and any other status always saves.
                if (status != 6) {
                    saveStatus(model, holder.shareButton);
                } else if (status == 6 && !isDeleteMode()) {
                    StatusUtils.shareImage(context, model.filePath);
                }
            }
        });

        holder.deleteButton.setBackgroundResource(StatusUtils.getBorderlessRippleRes(context));
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This handler does not check deleteMode. The button is only reachable while
                // visible, and bindSavedStatus ties its visibility to deleteMode.
                deleteSavedStatus(model);
            }
        });

        holder.whatsAppButton.setBackgroundResource(StatusUtils.getBorderlessRippleRes(context));
        holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDeleteMode()) {
                    StatusUtils.shareSaved(context, model);
                }
            }
        });

        holder.mainLayout.setBackgroundResource(StatusUtils.getRippleRes(context));
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Show an interstitial on alternate item taps
                if (adClickCount == 1 || adClickCount == 3 || adClickCount == 5) {
                    showInterstitialAd();
                }
                // Traced from 1: tap 1 requests an ad and counts to 2; tap 2 counts to 3; tap 3
                // requests an ad and counts to 4; tap 4 counts to 5, which resets to 1. Ads
                // therefore come on taps 1, 3, 5 and so on.
                adClickCount++;
                if (adClickCount == 5) {
                    adClickCount = 1;
                }

                Intent intent = new Intent(context, SavedDetails.class);
                // The whole list travels as a Serializable extra, together with the position
                // captured at bind and the status code, so every element must be serializable.
                intent.putExtra("model_saved", statuses);
                intent.putExtra("position", position);
                intent.putExtra("status", status);
                context.startActivity(intent);
            }
        });
    }

    public void setEmptyListener(SavedEmptyListener listener) {
        emptyListener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }
}
