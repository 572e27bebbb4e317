/*
 * Shows one saved status full screen: an image loaded by Glide when the model's file type is 1,
 * otherwise a video view. The model comes in as a serialized fragment argument set by newInstance
 * and read back in onCreateView, which also wires the left and right tap areas to the host
 * activity's previous and next page calls. Video playback is staged: onFirstAction sets the source
 * and a listener that starts it once prepared, onSecondAction pauses it, and onPause and onResume
 * pause and restart it through resumeOnShow.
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

import download.stuta.Activity.SavedDetails;
import download.stuta.R;
import download.stuta.model.ModelSaved;
import download.stuta.utility.DualActionListener;

import java.io.File;

public class SavedStatusDetailFragment extends BaseStatusFragment implements DualActionListener {

    private ModelSaved status;
    public static String ARG_MODEL = "model";

    private VideoView videoView;
    /**
     * Set only when onPause() pauses a playing video. onResume() therefore resumes only what onPause() paused, and
     * never a video paused through onSecondAction.
     */
    private boolean resumeOnShow = false;

    private View clickLeftView;
    private View clickRightView;

    private ImageView imageView;

    /**
     * Starts playback as soon as the player reports the source ready, so a video begins only after
     * onFirstAction has set both its URI and this listener.
     */
    class SavedDetailPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            videoView.start();
        }

    }

    /**
     * The cast throws ClassCastException unless getActivity() returns a SavedDetails.
     */
    class SavedDetailPreviousClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((SavedDetails) getActivity()).previousPage();
        }

    }

    /**
     * Uses the same cast as the previous-page listener, so tapping fails in any host activity that
     * is not a SavedDetails.
     */
    class SavedDetailNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((SavedDetails) getActivity()).nextPage();
        }
    }

    /**
     * The model is kept in the arguments Bundle rather than a field, so onCreateView can read it
     * back even when the system recreates the fragment from those arguments.
     */
    public static SavedStatusDetailFragment newInstance(ModelSaved status) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(SavedStatusDetailFragment.ARG_MODEL, status);

        SavedStatusDetailFragment detailFragment = new SavedStatusDetailFragment();
        detailFragment.setArguments(arguments);

        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status_fragment_status_details, container, false);
        status = (ModelSaved) getArguments().getSerializable(SavedStatusDetailFragment.ARG_MODEL);

        imageView = rootView.findViewById(R.id.imgStatus);
        videoView = rootView.findViewById(R.id.video_view);
        clickLeftView = rootView.findViewById(R.id.clickLeft);
        clickRightView = rootView.findViewById(R.id.clickRight);

        // Both views start hidden so that exactly one is shown below. Any file type other than 1
        // is treated as video, and the video view's visibility is what onFirstAction, onResume and
        // onPause test later.
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);

        if (status.fileType == 1) {
            imageView.setVisibility(View.VISIBLE);
            // Disk caching is turned off, so the image is decoded from the file each time rather
            // than from a cached copy.
            Glide.with(getActivity()).load(Uri.fromFile(new File(status.filePath))).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }
        else {
            videoView.setVisibility(View.VISIBLE);
        }

        clickRightView.setOnClickListener(new SavedDetailNextClickListener());
        clickLeftView.setOnClickListener(new SavedDetailPreviousClickListener());

        return rootView;
    }

    @Override
    public void onFirstAction() {
        // The video source is set only here, not in onCreateView(). The visibility check skips image
        // statuses, whose video view stays GONE.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVideoURI(Uri.fromFile(new File(status.filePath)));
            videoView.setOnPreparedListener(new SavedDetailPreparedListener());
        }
    }

    @Override
    public void onSecondAction() {
        // Pauses without setting resumeOnShow, so onResume() will not restart this video.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        // For an image status the video view is GONE, so nothing starts here even if the flag were
        // set.
        if (videoView.getVisibility() == View.VISIBLE && resumeOnShow) {
            videoView.start();
            resumeOnShow = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only a video that is actually playing is paused and flagged. A stopped or not yet
        // prepared video leaves resumeOnShow unchanged.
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
