/*
 * Shows a list of AppPromo entries as rows with a title and a thumbnail, and loads each image with
 * Glide. RecyclerView's onCreateViewHolder and onBindViewHolder pass straight to newViewHolder and
 * bindMoreApp. A tap on any part of a row goes to the one listener that the owner sets with
 * setClickListener.
 */
package download.stuta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import download.stuta.R;
import download.stuta.model.AppPromo;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AppPromo> moreApps;
    private MoreAppClickListener clickListener;
    /**
     * Every view holder constructor writes this value, and all holders share it. Each holder
     * recomputes the same size from the display width.
     */
    private int thumbnailSize;

    public interface MoreAppClickListener {

        void onItemClick(View view, int position);
    }

    public MoreAppsAdapter(Context context, List<AppPromo> moreApps) {
        this.context = context;
        this.moreApps = moreApps;
    }

    public class MoreAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;
        public TextView title;

        public MoreAppViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);

            // Fit four thumbnails across the screen width
            thumbnailSize = (itemView.getResources().getDisplayMetrics().widthPixels - 4 * itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding)) / 4;

            // Worked example for the size above: a 1080 px wide screen with 12 px padding gives
            // (1080 - 48) / 4 = 258 px, and integer division drops any remainder. The size is
            // applied to both sides, so the thumbnail is square.
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.height = thumbnailSize;
            params.width = thumbnailSize;
            thumbnail.setLayoutParams(params);

            // The row, the title and the thumbnail all share this handler, so the listener
            // receives whichever of the three views was tapped.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) once the row is no
            // longer bound, and that value is passed on unchanged. Taps made before
            // setClickListener is called are ignored.
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public MoreAppViewHolder newViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);
        return new MoreAppViewHolder(view);
    }

    public void setClickListener(MoreAppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindMoreApp(MoreAppViewHolder holder, int position) {

        AppPromo appPromo = moreApps.get(position);
        holder.title.setText(appPromo.getTitle());
        Glide.with(context)
                .load(appPromo.getThumbnail())
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is needed because this adapter extends the raw RecyclerView.Adapter. It holds
        // because onCreateViewHolder only ever creates MoreAppViewHolder instances.
        bindMoreApp((MoreAppViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
