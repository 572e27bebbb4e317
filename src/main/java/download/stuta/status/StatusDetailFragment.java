/*
 * Displays one status, read as a ModelStatus from the fragment arguments, either as a Glide-loaded
 * image (file type 1) or in a video view (any other type). Taps on the left and right areas ask
 * the StatusDetails host for the previous or next page. The video is not loaded when the view is
 * built. Instead, onFirstAction sets its URI and a prepared listener that starts it,
 * onSecondAction pauses it, and onPause and onResume pause and restart it around lifecycle changes
 * through resumeOnShow.
 */
package download.stuta.status;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import download.stuta.Activity.StatusDetails;
import download.stuta.R;
import download.stuta.model.ModelStatus;
import download.stuta.utility.DualActionListener;

import java.io.File;

public class StatusDetailFragment extends BaseStatusFragment implements DualActionListener {

    private ModelStatus status;
    public static String ARG_MODEL = "model";

    private VideoView videoView;
    /**
     * Set only when onPause() pauses a video that was playing. onResume() then restarts it once and clears the
     * flag. A pause through onSecondAction leaves it false.
     */
    private boolean resumeOnShow = false;

    private View clickLeftView;
    private View clickRightView;

    private ImageView imageView;

    /**
     * Begins playing once the source set in onFirstAction is ready.
     */
    class DetailPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            videoView.start();
        }

    }

    /**
     * Tapping throws ClassCastException unless getActivity() returns a StatusDetails.
     */
    class DetailPreviousClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((StatusDetails) getActivity()).previousPage();
        }

    }

    /**
     * Casts like the previous-page listener, so the host must be a StatusDetails.
     */
    class DetailNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((StatusDetails) getActivity()).nextPage();
        }
    }

    /**
     * Passing the model through the arguments Bundle lets onCreateView read it back after the
     * fragment is recreated from those arguments.
     */
    public static StatusDetailFragment newInstance(ModelStatus status) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(StatusDetailFragment.ARG_MODEL, status);

        StatusDetailFragment detailFragment = new StatusDetailFragment();
        detailFragment.setArguments(arguments);

        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status_fragment_status_details, container, false);
        status = (ModelStatus) getArguments().getSerializable(StatusDetailFragment.ARG_MODEL);

        imageView = rootView.findViewById(R.id.imgStatus);
        videoView = rootView.findViewById(R.id.video_view);
        clickLeftView = rootView.findViewById(R.id.clickLeft);
        clickRightView = rootView.findViewById(R.id.clickRight);

        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);

        // Both views were hidden first, so only the one matching the type becomes visible. Every
        // type other than 1 falls to the video branch.
        if (status.fileType == 1) {
            imageView.setVisibility(View.VISIBLE);
            // With the disk cache strategy set to NONE, the image is read from the file rather
            // than from Glide's disk cache.
            Glide.with(getActivity()).load(Uri.fromFile(new File(status.filePath))).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }
        else {
            videoView.setVisibility(View.VISIBLE);
        }

        clickRightView.setOnClickListener(new DetailNextClickListener());
        clickLeftView.setOnClickListener(new DetailPreviousClickListener());

        return rootView;
    }

    @Override
    public void onFirstAction() {
        // Only a visible video view gets a source. For an image status the view is GONE, so this
        // does nothing. Each call loads the source again, and playback starts when the prepared
        // listener fires.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVideoURI(Uri.fromFile(new File(status.filePath)));
            videoView.setOnPreparedListener(new DetailPreparedListener());
        }
    }

    @Override
    public void onSecondAction() {
        // Pausing here leaves resumeOnShow false, so onResume will not restart this video.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        if (videoView.getVisibility() == View.VISIBLE && resumeOnShow) {
            videoView.start();
            resumeOnShow = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The isPlaying check keeps the flag off for a video that was never started or was already
        // paused.
        if (videoView.getVisibility() == View.VISIBLE && videoView.isPlaying()) {
            videoView.pause();
            resumeOnShow = true;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
