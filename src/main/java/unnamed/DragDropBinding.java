/*
 * Binds the full player screen. inflate creates the layout, and the private constructor looks up
 * each control by id and keeps it in a public final field. Callers reach the views through these
 * fields and pass getRoot to whatever displays the screen.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.talrevio.radiorelax.R;
import com.warkiz.widget.IndicatorSeekBar;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * View binding of drag_drop.xml, the full player.
 */
public class DragDropBinding implements ViewBinding {
    /**
     * The view that inflate returned, handed out by getRoot.
     */
    private final View root;
    public final Toolbar toolbar;
    public final ImageView btnClose, btnNext, btnPrev, btnRecord, btnReplay, btnForward;
    public final FloatingActionButton fbPlay;
    /**
     * Volume and playback-progress bars from the IndicatorSeekBar library.
     */
    public final IndicatorSeekBar seekBarVolume, seekBarProgress;
    public final ImageView imgVolumeStart, imgVolumeEnd, imgCover, imgBackground;
    public final View imgOverlay, layoutInfo, layoutDuration, layoutLive;
    public final TextView tvRecordTime, tvCurrentTime, tvDuration, tvRadioName, tvBitrate, tvTitle, tvArtist,
            tvBuffering, tvTimer;
    /**
     * Animated bars from the mini equalizer library.
     */
    public final EqualizerView equalizerView;
    /**
     * The same like-button widget used for the heart in radio rows.
     */
    public final LikeButton btnFavorite;
    /**
     * ContentLoadingProgressBar delays showing and hiding, so brief loads don't flash it.
     */
    public final ContentLoadingProgressBar progressLoading;

    /**
     * findViewById returns null for an id missing from the layout, so a field is null rather than
     * failing when the layout lacks that view. No field can change after construction.
     */
    private DragDropBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        btnClose = root.findViewById(R.id.btn_close);
        btnNext = root.findViewById(R.id.btn_next);
        btnPrev = root.findViewById(R.id.btn_prev);
        btnRecord = root.findViewById(R.id.btn_record);
        btnReplay = root.findViewById(R.id.btn_replay);
        btnForward = root.findViewById(R.id.btn_forward);
        fbPlay = root.findViewById(R.id.fb_play);
        seekBarVolume = root.findViewById(R.id.seek_bar_volume);
        seekBarProgress = root.findViewById(R.id.seek_bar_progress);
        imgVolumeStart = root.findViewById(R.id.img_volume_start);
        imgVolumeEnd = root.findViewById(R.id.img_volume_end);
        imgCover = root.findViewById(R.id.img_cover);
        imgBackground = root.findViewById(R.id.img_background);
        imgOverlay = root.findViewById(R.id.img_overlay);
        layoutInfo = root.findViewById(R.id.layout_info);
        layoutDuration = root.findViewById(R.id.layout_duration);
        layoutLive = root.findViewById(R.id.layout_live);
        tvRecordTime = root.findViewById(R.id.tv_record_time);
        tvCurrentTime = root.findViewById(R.id.tv_current_time);
        tvDuration = root.findViewById(R.id.tv_duration);
        tvRadioName = root.findViewById(R.id.tv_radio_name);
        tvBitrate = root.findViewById(R.id.tv_bitrate);
        tvTitle = root.findViewById(R.id.tv_title);
        tvArtist = root.findViewById(R.id.tv_artist);
        tvBuffering = root.findViewById(R.id.tv_buffering);
        tvTimer = root.findViewById(R.id.tv_timer);
        equalizerView = root.findViewById(R.id.equalizer_view);
        btnFavorite = root.findViewById(R.id.btn_favorite);
        progressLoading = root.findViewById(R.id.progress_loading);
    }

    public static DragDropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // With attach true, the inflater adds the layout to parent and returns parent itself, so
        // root would be the parent rather than the layout's top view.
        return new DragDropBinding(inflater.inflate(R.layout.drag_drop, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
