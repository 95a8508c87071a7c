/*
 * Turns MusicPlayerManager state into what the player screen shows: track text, control
 * visibility, buffering and loading indicators, cover art, equalizer bars and a recording clock.
 * Playback events call the public setters (setPlayingState, setBufferingState, updateProgress and
 * others) in any order, and each setter rereads the current RadioModel rather than keeping its own
 * copy. onViewCreated must run first, because it sets activity, audioManager and uiPlayer, and
 * most setters do nothing while activity is null. The handler drives only the once-per-second
 * recording tick, and onDestroyView cancels both that tick and the cover spin before the view goes
 * away.
 */
package com.talrevio.radiorelax.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.XMultiRadioMainActivity;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.model.UIConfigModel;
import com.talrevio.radiorelax.ypylibs.fragment.YPYFragment;
import com.talrevio.radiorelax.ypylibs.imageloader.GlideImageLoader;
import com.warkiz.widget.IndicatorSeekBar;

import unnamed.ApplicationUtils;
import unnamed.CircleTransform;
import unnamed.DragDropBinding;
import unnamed.PlayerCallbacks;
import unnamed.MusicPlayerManager;
import unnamed.StreamInfoLoader;
import unnamed.TimeFormatter;

/**
 * Player screen. The cover layout and the rotation depend on uiPlayer. Player state is read from
 * the MusicPlayerManager singleton, and commands go out through the activity.
 */
public class FragmentDragDrop extends YPYFragment<DragDropBinding> implements PlayerCallbacks, View.OnClickListener {
    /**
     * Used only by the recording timer. removeCallbacksAndMessages(null) cancels every pending
     * tick, so anything else posted here would be cancelled along with them.
     */
    private final Handler handler = new Handler();
    /**
     * Non-null only while a spin is running; startRotation and stopRotation both cancel it and set
     * it back to null.
     */
    private RotateAnimation rotateAnimation;
    private XMultiRadioMainActivity activity;
    /**
     * Layout variant taken from the UI config in onViewCreated, or 1 when there is no config.
     * Variants 2, 3, 5 and 6 use a round cover, and only 3 spins it.
     */
    private int uiPlayer = 1;
    /**
     * Passed to Glide so that the round layouts crop the artwork to a circle.
     */
    private CircleTransform circleTransform;
    /**
     * Set once in onViewCreated and used by the volume slider listener and by increaseVolume and
     * decreaseVolume.
     */
    private AudioManager audioManager;

    /**
     * For right-to-left locales: it swaps only the icons of next and previous, so btnNext still
     * sends ACTION_NEXT while showing the previous arrow. It also mirrors the volume bar and its
     * end icons with scaleX -1.
     */
    private void flipControlIcons() {
        try {
            viewBinding.btnNext.setImageResource(R.drawable.ic_skip_previous_white_36dp);
            viewBinding.btnPrev.setImageResource(R.drawable.ic_skip_next_white_36dp);
            viewBinding.seekBarVolume.setScaleX(-1);
            viewBinding.imgVolumeStart.setScaleX(-1);
            viewBinding.imgVolumeEnd.setScaleX(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the animation from the view before cancelling it, then sets the field to null so
     * that a later startRotation starts fresh.
     */
    private void stopRotation() {
        try {
            if (rotateAnimation != null) {
                viewBinding.imgCover.clearAnimation();
                rotateAnimation.cancel();
                rotateAnimation = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback when there is no artwork URL: a round placeholder for layouts 2, 3, 5 and 6, a
     * square one otherwise. The background and overlay are reset the same way as in loadCoverArt's
     * URL branch.
     */
    private void setDefaultArt() {
        if (uiPlayer == 2 || uiPlayer == 3 || uiPlayer == 5 || uiPlayer == 6) {
            viewBinding.imgCover.setImageResource(R.drawable.ic_big_circle_img_default);
        } else {
            viewBinding.imgCover.setImageResource(R.drawable.ic_big_rect_img_default);
        }
        viewBinding.imgBackground.setImageResource(R.drawable.background_transparent);
        viewBinding.imgOverlay.setVisibility(View.GONE);
    }

    /**
     * All seven buttons go to onClick, which picks the action by view id. btnFavorite is handled
     * by its own like listener instead.
     */
    private void bindClickListeners() {
        viewBinding.btnClose.setOnClickListener(this);
        viewBinding.fbPlay.setOnClickListener(this);
        viewBinding.btnNext.setOnClickListener(this);
        viewBinding.btnPrev.setOnClickListener(this);
        viewBinding.btnRecord.setOnClickListener(this);
        viewBinding.btnReplay.setOnClickListener(this);
        viewBinding.btnForward.setOnClickListener(this);
    }

    /**
     * Only layout 3 spins. Any spin already running is cancelled first, so repeated play events
     * never stack two animations on the cover.
     */
    private void startRotation() {
        try {
            if (uiPlayer == 3) {
                if (rotateAnimation != null) {
                    viewBinding.imgCover.clearAnimation();
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
                // 2160 degrees is six turns in 180000 ms, which is one turn every 30 seconds about
                // the cover's centre, repeated up to 1000 times.
                rotateAnimation = new RotateAnimation(0, 2160,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f) {
                    private boolean started;

                    // Sets the start time on the first getTransformation call, so the timing
                    // counts from the first frame that is drawn and the spin begins at 0 degrees.
                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                rotateAnimation.setDuration(180000);
                rotateAnimation.setRepeatCount(1000);
                viewBinding.imgCover.startAnimation(rotateAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds shown on the recording label. It goes up by 1000 per tick and is reset to 0
     * when recording stops or restarts.
     */
    private long recordElapsed;

    /**
     * Schedules itself again. While the manager reports recording, it adds a second, shows it and
     * posts itself to run again 1000 ms later. When recording has ended, it zeroes the counter and
     * cancels any pending tick, which ends the loop. The first call already shows 1000, and after
     * three ticks the label shows the formatted value of 3000.
     */
    private void updateRecordTimer() {
        try {
            if (MusicPlayerManager.getInstance().isRecording()) {
                recordElapsed += 1000;
                final String pattern = activity.getString(R.string.format_recording_files);
                viewBinding.tvRecordTime.setText(String.format(pattern, TimeFormatter.formatTime(recordElapsed)));
                handler.postDelayed(() -> updateRecordTimer(), 1000);
            } else {
                recordElapsed = 0;
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a stream ends, a podcast or offline file with a known duration is shown as finished:
     * the current time equals the duration and the bar is at 100. Live radio, or a duration of 0,
     * leaves the labels as they are.
     */
    private void showPodcastDuration() {
        try {
            RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
            if (radioModel != null && radioModel.getDuration() > 0 && (radioModel.isPodCast() || radioModel.isOfflineFile())) {
                viewBinding.tvCurrentTime.setText(TimeFormatter.formatTime(radioModel.getDuration()));
                viewBinding.seekBarProgress.setProgress(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated() {
        // Every other method relies on this field. A host that is not XMultiRadioMainActivity
        // throws a ClassCastException here.
        activity = (XMultiRadioMainActivity) getActivity();

        viewBinding.fbPlay.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        viewBinding.fbPlay.setRippleColor(activity.getResources().getColor(R.color.ripple_button_color));
        viewBinding.fbPlay.setSize(FloatingActionButton.SIZE_NORMAL);

        circleTransform = new CircleTransform();

        // The bars start stopped; setPlayingState starts or stops them later.
        viewBinding.equalizerView.setAnimationDuration(3500);//ms
        viewBinding.equalizerView.stopBars();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        viewBinding.seekBarProgress.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // A drag made before the player is prepared sends nothing, and the next
                // updateProgress call overwrites the bar.
                if (MusicPlayerManager.getInstance().isPrepared()) {
                    RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
                    if (radioModel != null) {
                        // Progress is a percentage, so it is scaled by the duration. For example,
                        // 25.0 on a duration of 200000 sends 50000 with UPDATE_POS, in the same
                        // units that getDuration uses.
                        int sec = (int) ((viewBinding.seekBarProgress.getProgressFloat() * radioModel.getDuration()) / 100);
                        activity.startPlayerActionValue(".action.UPDATE_POS", sec);
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int progress, String progressFloat, boolean fromUserTouch) {

            }
        });

        viewBinding.seekBarVolume.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only touch-driven changes set the stream volume. The volume methods of this
                // class set the stream themselves after moving the bar.
                if (fromUserTouch) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int progress, String progressFloat, boolean fromUserTouch) {

            }
        });
        setupToolbar();
        initVolumeSlider();
        updateTrackInfo(true);

        viewBinding.btnFavorite.setOnLikeListener(new com.like.OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Both like and unlike pass whatever model the manager holds at tap time, with
                // list type 0.
                RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
                activity.updateFavorite(radioModel, 0, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
                activity.updateFavorite(radioModel, 0, false);
            }
        });
        //load UI...
        UIConfigModel uiConfigModel = activity.dataManager.getUiConfig();
        // uiPlayer is read only here. The setup calls above don't depend on it, but the click
        // binding, cover art and rotation below do, so they must stay after this line.
        uiPlayer = uiConfigModel != null ? uiConfigModel.getUiPlayer() : 1;

        bindClickListeners();

        if (ApplicationUtils.isRtl()) {
            flipControlIcons();
        }

        viewBinding.imgOverlay.setVisibility(View.GONE);

        // Brings the screen in line with the manager. While loading, only the buffering state is
        // shown. Otherwise the info block, play icon, equalizer and spin follow isPlaying, and the
        // cover comes from the stream artwork URL, with a null stream info giving the default art.
        if (MusicPlayerManager.getInstance().isLoading()) {
            setBufferingState(true);
        } else {
            showPlaceholder();
            setPlayingState(MusicPlayerManager.getInstance().isPlaying());
            StreamInfoLoader.StreamInfo info = MusicPlayerManager.getInstance().getStreamInfo();
            loadCoverArt(info == null ? null : info.artworkUrl);
        }
    }

    /**
     * Steps the media volume down by one, never below 0; at volume 0 the value -1 is clamped back
     * to 0. The bar is moved first and then the stream is set.
     */
    public void decreaseVolume() {
        try {
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
            if (current < 0) current = 0;
            viewBinding.seekBarVolume.setProgress(current);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected DragDropBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return DragDropBinding.inflate(inflater, container, false);
    }

    /**
     * Steps the volume up by one, capped at the stream maximum. max keeps the device maximum
     * unless the incremented value is still below it. With a maximum of 15: 7 becomes 8, 14
     * becomes 15 because 15 is not below 15, and 15 stays 15.
     */
    public void increaseVolume() {
        try {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (++streamVolume < max) {
                max = streamVolume;
            }
            viewBinding.seekBarVolume.setProgress(max);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a favourite change made elsewhere, but only when the id matches the current model.
     * Both the model's flag and the like button are updated. Before onViewCreated the call is
     * ignored.
     */
    public void updateLikeState(long mediaId, boolean liked) {
        try {
            if (activity != null) {
                RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
                if (radioModel != null && radioModel.getId() == mediaId) {
                    radioModel.setFavorite(liked);
                    viewBinding.btnFavorite.setLiked(liked);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buffering label's space, so the layout doesn't jump
     * when it comes back.
     */
    public void showPlaceholder() {
        if (activity != null) {
            viewBinding.layoutInfo.setVisibility(View.VISIBLE);
            viewBinding.tvBuffering.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the info block for the buffering label. For podcasts and offline files it also resets
     * the bar and both time labels to the empty duration, and hides the duration row while
     * loading.
     */
    public void setBufferingState(boolean loading) {
        try {
            if (activity != null) {
                viewBinding.layoutInfo.setVisibility(View.INVISIBLE);
                viewBinding.tvBuffering.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

                RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
                if (radioModel != null && (radioModel.isPodCast() || radioModel.isOfflineFile())) {
                    viewBinding.seekBarProgress.setProgress(0);//reset if podcast
                    viewBinding.tvCurrentTime.setText(activity.getString(R.string.title_empty_duration));
                    viewBinding.tvDuration.setText(activity.getString(R.string.title_empty_duration));
                    viewBinding.layoutDuration.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                }

                // While loading, the spinner is shown and the equalizer stopped. When loading
                // ends, the spinner is hidden only if it is currently visible.
                if (loading) {
                    viewBinding.progressLoading.setVisibility(View.VISIBLE);
                    viewBinding.progressLoading.show();
                    if (viewBinding.equalizerView.isAnimating()) {
                        viewBinding.equalizerView.stopBars();
                    }
                } else {
                    if (viewBinding.progressLoading.getVisibility() == View.VISIBLE) {
                        viewBinding.progressLoading.hide();
                        viewBinding.progressLoading.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupToolbar() {
        try {
            if (activity != null) activity.initToolbar(viewBinding.toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty URL falls back to setDefaultArt. Round layouts get the circle crop, and the
     * music icon is the placeholder while the image loads.
     */
    public void loadCoverArt(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (uiPlayer == 2 || uiPlayer == 3 || uiPlayer == 5 || uiPlayer == 6) {
                GlideImageLoader.displayImage(activity, viewBinding.imgCover, url, circleTransform, R.drawable.ic_music_icon);
            } else {
                GlideImageLoader.displayImage(activity, viewBinding.imgCover, url, R.drawable.ic_music_icon);
            }
            viewBinding.imgBackground.setImageResource(R.drawable.background_transparent);
            viewBinding.imgOverlay.setVisibility(View.GONE);
        } else {
            setDefaultArt();
        }
    }

    /**
     * Rebuilds text and control visibility from the current model and stream info. Offline files
     * hide the bitrate, record and favourite controls. Podcasts and offline files show replay,
     * forward and the duration row in place of the live label. With loadLike false the favourite
     * button is left unchanged.
     */
    public void updateTrackInfo(boolean loadLike) {
        try {
            RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
            if (activity != null && radioModel != null) {
                String name = radioModel.getName();
                viewBinding.tvRadioName.setText(name);

                viewBinding.tvBitrate.setVisibility(radioModel.isOfflineFile() ? View.GONE : View.VISIBLE);
                viewBinding.btnRecord.setVisibility(radioModel.isOfflineFile() ? View.INVISIBLE : View.VISIBLE);
                viewBinding.btnReplay.setVisibility(radioModel.isPodCast() || radioModel.isOfflineFile() ? View.VISIBLE : View.INVISIBLE);
                viewBinding.btnForward.setVisibility(radioModel.isPodCast() || radioModel.isOfflineFile() ? View.VISIBLE : View.INVISIBLE);

                if (!radioModel.isOfflineFile())
                    viewBinding.tvBitrate.setText(String.format(activity.getString(R.string.format_bitrate), radioModel.getBitRate()));

                final boolean needDisplay = radioModel.isPodCast() || radioModel.isOfflineFile();
                viewBinding.layoutDuration.setVisibility(needDisplay ? View.VISIBLE : View.GONE);
                viewBinding.layoutLive.setVisibility(needDisplay ? View.GONE : View.VISIBLE);

                // Both labels start empty; updateProgress fills them once a positive position
                // arrives.
                viewBinding.tvCurrentTime.setText(R.string.title_empty_duration);
                viewBinding.tvDuration.setText(R.string.title_empty_duration);

                StreamInfoLoader.StreamInfo info = MusicPlayerManager.getInstance().getStreamInfo();
                // Empty stream metadata falls back to the station name for the title and to the
                // tags for the artist.
                String songName = info != null && !TextUtils.isEmpty(info.title) ? info.title : radioModel.getName();
                String singer = info != null && !TextUtils.isEmpty(info.artist) ? info.artist : radioModel.getTags();
                viewBinding.tvTitle.setText(songName);
                viewBinding.tvArtist.setText(singer);

                if (loadLike) {
                    viewBinding.btnFavorite.setVisibility(radioModel.isOfflineFile() ? View.INVISIBLE : View.VISIBLE);
                    viewBinding.btnFavorite.setLiked(radioModel.isFavorite());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ended message. The subtitle depends on whether the device is online or has lost
     * its connection.
     */
    public void showRadioEnded() {
        try {
            if (activity != null) {
                RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
                if (radioModel != null) {
                    String name = radioModel.getName();
                    viewBinding.tvRadioName.setText(name);

                    viewBinding.tvBitrate.setText(String.format(activity.getString(R.string.format_bitrate), radioModel.getBitRate()));
                    viewBinding.tvTitle.setText(R.string.info_radio_ended_title);
                    viewBinding.tvArtist.setText(ApplicationUtils.isOnline(activity) ? R.string.info_radio_ended_sub : R.string.info_connection_lost);

                    showPodcastDuration();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A percentage of 0 or less keeps the current buffering text; 42 is formatted as "42%". The
     * spin and the equalizer are stopped in both cases.
     */
    public void showBuffering(long bufferPercent) {
        try {
            if (activity != null) {
                viewBinding.tvBuffering.setVisibility(View.VISIBLE);
                viewBinding.layoutInfo.setVisibility(View.INVISIBLE);
                stopRotation();

                if (bufferPercent > 0) {
                    String bufferMsg = String.format(activity.getString(R.string.format_buffering), String.valueOf(bufferPercent) + "%");
                    viewBinding.tvBuffering.setText(bufferMsg);
                }
                if (viewBinding.equalizerView.isAnimating()) {
                    viewBinding.equalizerView.stopBars();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero or a negative time hides the timer label and resets its text.
     */
    public void updateTimeLabel(long timeMs) {
        try {
            if (timeMs > 0) {
                viewBinding.tvTimer.setVisibility(View.VISIBLE);
                viewBinding.tvTimer.setText(TimeFormatter.formatTime(timeMs));
            } else {
                viewBinding.tvTimer.setVisibility(View.INVISIBLE);
                viewBinding.tvTimer.setText(R.string.empty_duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the spin and drops the pending record-timer ticks before super.onDestroyView(). Those posted
        // ticks write to viewBinding.
        stopRotation();
        handler.removeCallbacksAndMessages(null);
        viewBinding.equalizerView.stopBars();
        viewBinding.equalizerView.release();
        super.onDestroyView();
    }

    /**
     * Starting a recording zeroes the counter and cancels pending ticks before the first tick, so
     * a restart never runs two loops. Stopping only swaps the icon and hides the label; the next
     * pending tick sees that recording has stopped and cleans up.
     */
    public void setRecordingState(boolean recording) {
        try {
            viewBinding.tvRecordTime.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
            viewBinding.btnRecord.setImageResource(recording ? R.drawable.ic_stop_record_white_36dp :
                    R.drawable.ic_record_white_36dp);
            if (recording) {
                recordElapsed = 0;
                handler.removeCallbacksAndMessages(null);
                updateRecordTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            activity.collapsePlayer();
        } else if (id == R.id.btn_next) {
            // A true result from checkPlaybackAllowed aborts the action. Next and previous pass
            // true, while record and play pass false.
            if (activity.checkPlaybackAllowed(true)) {
                return;
            }
            activity.startMusicService(".action.ACTION_NEXT");
        } else if (id == R.id.btn_prev) {
            if (activity.checkPlaybackAllowed(true)) {
                return;
            }
            activity.startMusicService(".action.ACTION_PREVIOUS");
        } else if (id == R.id.btn_record) {
            if (activity.checkPlaybackAllowed(false)) {
                return;
            }
            // Toggles recording. If the record permission is missing, it asks for the permission
            // instead and sends no start action.
            if (!MusicPlayerManager.getInstance().isRecording()) {
                if (ApplicationUtils.hasPermissions(activity, PlayerCallbacks.RECORD_PERMISSION)) {
                    activity.startMusicService(".action.ACTION_RECORD_START");
                } else {
                    activity.requestRecordPermission();
                }
            } else {
                activity.startMusicService(".action.ACTION_RECORD_STOP");
            }
        } else if (id == R.id.btn_replay) {
            // Replay and forward skip checkPlaybackAllowed. They only refuse with a toast when the
            // connection was lost and the device is still offline; otherwise they send -1 to step
            // back or 1 to step forward.
            if (activity.connectionLost && !ApplicationUtils.isOnline(activity)) {
                activity.showToast(R.string.info_connect_to_play);
            } else {
                activity.startPlayerActionValue(".action.ACTION_UPDATE_FAST", -1);
            }
        } else if (id == R.id.btn_forward) {
            if (activity.connectionLost && !ApplicationUtils.isOnline(activity)) {
                activity.showToast(R.string.info_connect_to_play);
            } else {
                activity.startPlayerActionValue(".action.ACTION_UPDATE_FAST", 1);
            }
        } else if (id == R.id.fb_play) {
            if (activity.checkPlaybackAllowed(false)) {
                return;
            }
            activity.startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * Also calls showPlaceholder, so moving to playing or paused always hides the buffering label.
     */
    public void setPlayingState(boolean playing) {
        if (activity != null) {
            showPlaceholder();
            viewBinding.fbPlay.setImageResource(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
            if (playing) {
                viewBinding.equalizerView.animateBars();
                startRotation();
            } else {
                viewBinding.equalizerView.stopBars();
                stopRotation();
            }
        }
    }

    /**
     * Percent is the ratio truncated to an int; for example, 90000 of 240000 is 37.5, which
     * becomes 37. A position of 0, a duration of 0 (which would divide by zero) and live radio all
     * leave the bar unchanged.
     */
    public void updateProgress(long currentTime) {
        try {
            RadioModel radioModel = (RadioModel) MusicPlayerManager.getInstance().getCurrentModel();
            if (radioModel != null && currentTime > 0 && radioModel.getDuration() > 0 && (radioModel.isPodCast() || radioModel.isOfflineFile())) {
                viewBinding.tvCurrentTime.setText(TimeFormatter.formatTime(currentTime));
                viewBinding.tvDuration.setText(TimeFormatter.formatTime(radioModel.getDuration()));

                int percent = (int) (((float) currentTime / radioModel.getDuration()) * 100f);
                viewBinding.seekBarProgress.setProgress(percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses its own AudioManager lookup. It sets the bar's maximum to the stream maximum before
     * setting its progress, so the bar steps match the volume steps.
     */
    public void initVolumeSlider() {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                viewBinding.seekBarVolume.setMax(max);
                viewBinding.seekBarVolume.setProgress(current);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
