/*
 * Shows status files as rows with a type badge, a save-or-share button, a WhatsApp share button
 * and a delete button, and opens StatusDetails when a row is tapped. bindStatus wires each row's
 * four listeners to the ModelStatus at that position. Saving and deleting run the file work on
 * AsyncTask background threads behind a progress dialog that cannot be cancelled, then edit the
 * list on the UI thread. A successful operation removes the entry and rebinds all rows. After each
 * operation, the empty listener, if set, is told when no statuses remain. Row taps also advance a
 * counter that requests an interstitial ad on every second tap.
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

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import download.stuta.Activity.StatusDetails;
import download.stuta.R;
import download.stuta.model.ModelStatus;
import download.stuta.utility.StatusUtils;

import java.io.File;
import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    InterstitialAd interstitialAd;
    private Context context;
    /**
     * Status code from the caller. Code 6 turns the main button into a share button and shows
     * WhatsApp; any other value makes the main button save the file.
     */
    private int status;
    private StatusEmptyListener emptyListener;
    /**
     * Held by reference, so saves and deletes remove entries from the caller's own list.
     */
    private ArrayList<ModelStatus> statuses;
    private boolean deleteMode = false;
    /**
     * Row-tap counter cycling through 1 to 4. An ad is requested when it reads 1 or 3 at tap time.
     */
    int adClickCount = 1;

    public interface StatusEmptyListener {

        void onEmpty();
    }

    public StatusAdapter(Context context, ArrayList<ModelStatus> statuses, int status) {

        this.context = context;
        this.statuses = statuses;
        this.status = status;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        bindStatus(holder, position);
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        ImageView thumbnail, shareButton, deleteButton, whatsAppButton, videoIcon;

        public StatusViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.main);
            deleteButton = view.findViewById(R.id.imgDeleteSavedStatus);
            shareButton = view.findViewById(R.id.imgDownloadShare);
            whatsAppButton = view.findViewById(R.id.imgShareSavedWhatsApp);
            thumbnail = view.findViewById(R.id.imgStatus);
            videoIcon = view.findViewById(R.id.txtVideoImage);
        }
    }

    public StatusAdapter.StatusViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same row layout as the saved list, so both adapters look up the same view
        // ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_list_item_saved, parent, false);
        return new StatusAdapter.StatusViewHolder(view);
    }

    /**
     * Deletes the file on a background thread. The entry leaves the list only when
     * StatusUtils.deleteFile returns true; otherwise a failure toast shows and the list is left as
     * it was.
     */
    private void deleteStatus(final ModelStatus model) {

        new AsyncTask<Void, Void, Boolean>() {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Downloading.....");
                progressDialog.setCancelable(false);
                // Because the dialog cannot be cancelled, it stays up and blocks the screen until
                // onPostExecute dismisses it.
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
                    // ArrayList.remove(Object) drops the first entry equal to model. The full
                    // rebind then brings the row positions in line with the shorter list.
                    statuses.remove(model);
                    notifyDataSetChanged();
                } else
                    StatusUtils.showToast(context, "Failed to delete");

                // This check runs after both success and failure, so an empty list is reported as
                // soon as the last row is gone.
                if (statuses.isEmpty() && emptyListener != null) {
                    emptyListener.onEmpty();
                }
            }

        }.execute();
    }

    /**
     * The copy starts only when StatusUtils.fileExistsInStatusDir finds no file of that name.
     * Otherwise the tap has no visible effect.
     */
    private void saveStatus(final ModelStatus model, final ImageView imageView) {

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
                    // Runs off the UI thread. The boolean it returns decides which toast shows and
                    // whether the entry is removed.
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

                    // The handler belongs to the UI thread that runs onPostExecute, so the dialog
                    // closes there 1000 ms later. By then the toast and list update below have
                    // already run.
                    new Handler().postDelayed(new DismissRunnable(), 1000);

                    if (downloaded) {
                        StatusUtils.showToast(context, "Status saved");
                        imageView.setImageResource(R.drawable.download_big_select);
                        // The saved model is flagged selected and removed from this list, and the
                        // full rebind then drops its row.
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
     * Each call builds a new InterstitialAd from the fbInterstitial resource and shows it in
     * onAdLoaded. Load errors and the other callbacks are ignored.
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
                // Reads the field rather than the callback's ad argument, so it acts on the ad
                // this adapter created most recently.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

    }

    /**
     * Binds one row. The row-tap listener captures position and sends it to the detail screen.
     * It stays correct because each list change here calls notifyDataSetChanged.
     */
    public void bindStatus(final StatusViewHolder holder, final int position) {

        // Every listener below captures this model and holder, replacing the listeners set for the
        // view's previous row.
        final ModelStatus model = statuses.get(position);

        if (model.fileType == 2) {
            holder.videoIcon.setImageResource(R.drawable.video);
        } else {
            holder.videoIcon.setImageResource(R.drawable.photo);
        }

        Glide.with(context)
                .load(Uri.fromFile(new File(model.filePath)))
                .centerCrop()
                .into(holder.thumbnail);

        if (status == 6) {

            holder.shareButton.setImageResource(R.drawable.share_select);
            holder.whatsAppButton.setVisibility(View.VISIBLE);

        } else {

            holder.whatsAppButton.setVisibility(View.GONE);

            if (model.selected)
                holder.shareButton.setImageResource(R.drawable.download_big_select);

            else
                holder.shareButton.setImageResource(R.drawable.download_big_select);
        }

        holder.shareButton.setBackgroundResource(StatusUtils.getBorderlessRippleRes(context));
        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With status 6 in delete mode the tap does nothing. With any other status the tap
                // saves, whatever the delete mode.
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
                // There is no delete-mode check here; the tap always starts deleteStatus for this
                // row's model.
                deleteStatus(model);
            }
        });

        holder.whatsAppButton.setBackgroundResource(StatusUtils.getBorderlessRippleRes(context));
        holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shareStatus receives the whole ModelStatus, whereas the main button passes only
                // the file path to shareImage.
                if (!isDeleteMode()) {
                    StatusUtils.shareStatus(context, model);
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
                // Traced from 1: tap 1 requests an ad and moves to 2; tap 2 moves to 3; tap 3
                // requests an ad and moves to 4; tap 4 moves to 5, which resets to 1. Ads
                // therefore come on taps 1, 3, 5 and so on.
                adClickCount++;
                if (adClickCount == 5) {
                    adClickCount = 1;
                }

                Intent intent = new Intent(context, StatusDetails.class);
                // The full list is sent as a Serializable extra with this row's position and the
                // status code, so every ModelStatus element has to be serializable.
                intent.putExtra("model_status", statuses);
                intent.putExtra("position", position);
                intent.putExtra("status", status);
                context.startActivity(intent);
            }
        });
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

}
