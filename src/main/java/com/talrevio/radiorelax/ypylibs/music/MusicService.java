/*
 * Foreground service that plays MusicPlayerManager's current item, records a live stream to a temp
 * file and runs a sleep timer. play builds and prepares a fresh MediaPlayer. onPrepared starts it
 * and, for live streams only, starts a StreamInfoLoader whose results refresh the notification.
 * The tick runnable drives the sleep countdown and position updates. shutDown releases the timer,
 * recording, info loader and player, whether the service stops itself or is destroyed.
 */
package com.talrevio.radiorelax.ypylibs.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.dataMng.RadioDataManager;
import com.talrevio.radiorelax.model.RadioModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.MusicPlayerManager;
import unnamed.StreamInfoLoader;

/**
 * Plays MusicPlayerManager's current item, records station streams and runs the sleep timer, in
 * the foreground. Commands: started intents (package + ".action.X", long extra "value"); states:
 * package broadcasts. All on the main thread but the two stream readers.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * A recording stopped under 5,000 ms after it began is deleted as too short.
     */
    private static final long MIN_RECORD_MS = 5000;
    /**
     * 240 minutes, which is 14,400,000 ms; recordLimit then calls stopRecord(true).
     */
    private static final long MAX_RECORD_MS = 240 * 60 * 1000L;
    /**
     * Multiplied by the fast command's value: a value of 3 seeks 30 s ahead, and -1 seeks 10 s
     * back.
     */
    private static final long FAST_STEP_MS = 10000;
    /**
     * Static so that isRunning needs no instance. It is true from onCreate until shutDown.
     */
    private static boolean running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private final MusicPlayerManager manager = MusicPlayerManager.getInstance();
    /**
     * Non-null only while a live stream plays; stopInfo cancels and clears it.
     */
    private StreamInfoLoader infoLoader;
    /**
     * Non-null exactly while recording. It prevents a second start, and it lets a late stop
     * request from the record thread match only its own call.
     */
    private Call recordCall;
    private Thread recordThread;
    private File recordFile;
    private long recordStart;
    /**
     * Written on the record thread and read on the main thread after join.
     */
    private volatile boolean recordFailed;
    /**
     * Elapsed-realtime deadline of the sleep timer, or 0 when the timer is off.
     */
    private long sleepEnd;
    /**
     * Position in ms to seek to after the next prepare, saved on connection loss for podcasts and
     * files. 0 starts from the beginning.
     */
    private int resumeAt;

    private final Runnable recordLimit = () -> stopRecord(true);

    /**
     * Once a second: the sleep countdown (stopping at its end) and, for podcasts and files, the
     * playing position.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Removing itself first keeps only one tick pending when the sleep command runs it
            // directly while a delayed tick is still queued.
            handler.removeCallbacks(this);
            if (sleepEnd > 0) {
                long left = sleepEnd - SystemClock.elapsedRealtime();
                // At the deadline stop ends everything, and returning here skips the repost.
                if (left <= 0) {
                    stop();
                    return;
                }
                broadcast(".action.ACTION_UPDATE_SLEEP_MODE", left);
            }
            // Live streams have no timeline, so they send no position.
            if (manager.isPlaying() && hasTimeline()) {
                broadcast(".action.UPDATE_POS", manager.getPlayer().getCurrentPosition());
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // The tick starts with the service and runs until shutDown removes it.
        handler.postDelayed(tick, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cuts the package prefix, so "<package>.action.ACTION_PLAY" becomes
        // ".action.ACTION_PLAY". A missing intent or action gives "" and falls through to default.
        String action = intent != null && intent.getAction() != null
                ? intent.getAction().substring(getPackageName().length()) : "";
        long value = intent != null ? intent.getLongExtra("value", 0) : 0;
        switch (action) {
            case ".action.ACTION_PLAY":
                play();
                break;
            case ".action.ACTION_TOGGLE_PLAYBACK":
                // A player lost with the connection or failed is prepared again
                if (manager.isPlaying()) {
                    manager.getPlayer().pause();
                    stopInfo();
                    broadcast(".action.ACTION_PAUSE", 0);
                } else if (manager.isPrepared()) {
                    startPlayback();
                } else if (!manager.isLoading()) {
                    play();
                }
                break;
            case ".action.ACTION_NEXT":
            case ".action.ACTION_PREVIOUS":
                // The step is +1 for next and -1 for previous. A null result leaves playback
                // unchanged.
                if (manager.moveCurrent(action.endsWith("NEXT") ? 1 : -1) != null) {
                    play();
                }
                break;
            case ".action.ACTION_STOP":
                stop();
                break;
            case ".action.ACTION_CONNECTION_LOST":
                // The position is kept only where seeking applies. Releasing the player makes the
                // next toggle prepare again, and onPrepared then seeks back to it.
                resumeAt = hasTimeline() ? manager.getPlayer().getCurrentPosition() : 0;
                releasePlayer();
                broadcast(".action.ACTION_CONNECTION_LOST", 0);
                break;
            case ".action.ACTION_UPDATE_NOTIFICATION":
                updateNotification();
                break;
            case ".action.ACTION_RECORD_START":
                startRecord();
                break;
            case ".action.ACTION_RECORD_STOP":
                stopRecord(false);
                break;
            case ".action.ACTION_UPDATE_FAST":
                if (hasTimeline()) {
                    // value counts steps, and seekTo clamps the result into the track.
                    seekTo(manager.getPlayer().getCurrentPosition() + value * FAST_STEP_MS);
                }
                break;
            case ".action.UPDATE_POS":
                if (hasTimeline()) {
                    seekTo(value);
                }
                break;
            case ".action.ACTION_SLEEP_MODE":
                // 0 cancels; the countdown restarts from now
                sleepEnd = value > 0 ? SystemClock.elapsedRealtime() + value : 0;
                if (sleepEnd == 0) {
                    broadcast(".action.ACTION_UPDATE_SLEEP_MODE", 0);
                }
                // Running the tick now sends the first remaining time at once rather than a second
                // later.
                tick.run();
                break;
            default:
                break;
        }
        // The system will not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        shutDown();
        super.onDestroy();
    }

    private RadioModel current() {
        return (RadioModel) manager.getCurrentModel();
    }

    private String link(RadioModel model) {
        // The address of the stream or file depends on the data manager's endpoint.
        return model.getLinkRadio(RadioDataManager.getInstance(this).getUrlEndPoint());
    }

    private boolean hasTimeline() {
        RadioModel model = current();
        // Seeking and position updates need a prepared podcast or offline file.
        return manager.isPrepared() && model != null && (model.isPodCast() || model.isOfflineFile());
    }

    private void seekTo(long position) {
        MediaPlayer player = manager.getPlayer();
        // Clamped to 0..duration: with a 90,000 ms track, 95,000 becomes 90,000 and -5,000 becomes
        // 0.
        player.seekTo((int) Math.max(0, Math.min(position, player.getDuration())));
    }

    private void play() {
        RadioModel model = current();
        if (model == null) {
            return;
        }
        // Drops the previous player and info loader before building a new one.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        manager.setPlayer(player);
        broadcast(".action.ACTION_RESET_INFO", 0);
        // The screens clear the old song info and show loading before prepare can call back.
        broadcast(".action.ACTION_LOADING", 0);
        updateNotification();
        try {
            player.setDataSource(link(model));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad source is reported through the same path as a playback error.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void startPlayback() {
        manager.getPlayer().start();
        broadcast(".action.ACTION_PLAY", 0);
        RadioModel model = current();
        // Only live streams carry stream info.
        if (!model.isPodCast() && !model.isOfflineFile()) {
            infoLoader = new StreamInfoLoader(http, link(model), this::onStreamInfo);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        manager.setPrepared(true);
        // A file's length is known only once it is prepared.
        if (current().isOfflineFile()) {
            current().setDuration(player.getDuration());
        }
        broadcast(".action.ACTION_DIMINISH_LOADING", 0);
        // Resumes where a dropped connection left off, then clears the position so later plays
        // start at 0.
        if (resumeAt > 0) {
            player.seekTo(resumeAt);
            resumeAt = 0;
        }
        startPlayback();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        manager.setPrepared(false);
        stopInfo();
        broadcast(".action.ACTION_ERROR", what);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        stopInfo();
        broadcast(".action.ACTION_COMPLETE", 0);
    }

    /**
     * Reported while preparing only: the screens show it as loading progress until
     * ACTION_DIMINISH_LOADING.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        if (manager.isLoading()) {
            broadcast(".action.ACTION_BUFFERING", percent);
        }
    }

    /**
     * The full player reads the song as stream info, the mini player as the radio's metaData.
     */
    private void onStreamInfo(StreamInfoLoader.StreamInfo info) {
        manager.setStreamInfo(info);
        // With artist "A" and title "T" the metaData is "A - T"; without an artist it is the title
        // alone.
        current().setMetaData(info.artist != null ? info.artist + " - " + info.title : info.title);
        updateNotification();
        broadcast(".action.ACTION_UPDATE_INFO", 0);
    }

    private void stopInfo() {
        if (infoLoader != null) {
            infoLoader.cancel();
            infoLoader = null;
        }
    }

    private void releasePlayer() {
        stopInfo();
        manager.setPlayer(null);
    }

    private void stop() {
        // The stop broadcast goes out before stopSelf, which later triggers onDestroy.
        shutDown();
        broadcast(".action.ACTION_STOP", 0);
        stopSelf();
    }

    private void shutDown() {
        running = false;
        // Removes the tick, the record limit and any stop posted by the record thread, all in one
        // call.
        handler.removeCallbacksAndMessages(null);
        sleepEnd = 0;
        // Ends any recording through stopRecord, so its file is kept or deleted and its result is
        // still broadcast.
        stopRecord(false);
        stopInfo();
        manager.release();
    }

    private void updateNotification() {
        RadioModel model = current();
        if (model == null) {
            return;
        }
        // Creating an existing channel again only updates its name, so this can run on every
        // update.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "player", NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.app_name)).build());
        StreamInfoLoader.StreamInfo info = manager.getStreamInfo();
        // Reusing id 1 replaces the one foreground notification. Its text is the stream title when
        // known, otherwise the radio's tags.
        startForeground(1, new NotificationCompat.Builder(this, "player")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(model.getName())
                .setContentText(info != null && info.title != null ? info.title : model.getTags())
                .build());
    }

    private void startRecord() {
        RadioModel model = current();
        // Offline files are not recorded, and a non-null recordCall means a recording is already
        // running.
        if (model == null || model.isOfflineFile() || recordCall != null) {
            return;
        }
        File dir = RadioDataManager.getInstance(this).getTempDirQuietly(this);
        if (dir == null) {
            broadcast(".action.ACTION_RECORD_ERROR_SD", 0);
            return;
        }
        // Every recording writes to the same temp file name.
        final File file = recordFile = new File(dir, "temp_record");
        final Call call = recordCall = http.newCall(new Request.Builder().url(link(model)).build());
        recordFailed = false;
        // The thread gets the call and file as locals, not through fields that a later recording
        // could change.
        recordThread = new Thread(() -> copyStream(call, file), "record");
        recordThread.start();
        recordStart = SystemClock.elapsedRealtime();
        manager.setRecording(true);
        // Fires stopRecord(true) after 240 minutes.
        handler.postDelayed(recordLimit, MAX_RECORD_MS);
        broadcast(".action.ACTION_RECORD_START", 0);
    }

    /**
     * On the record thread, until stopRecord cancels; any other end asks for stopRecord.
     */
    private void copyStream(Call call, File file) {
        try (Response response = call.execute(); OutputStream out = new FileOutputStream(file)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // An exception caused by cancel is the normal way a recording stops, not a failure.
            recordFailed = !call.isCanceled();
        }
        // The stream ended or failed on its own. The main thread stops the recording only if this
        // call is still the active one, since a new recording may have started meanwhile.
        if (!call.isCanceled()) {
            handler.post(() -> {
                if (recordCall == call) {
                    stopRecord(false);
                }
            });
        }
    }

    /**
     * Failed or shorter than MIN_RECORD_MS: the file is deleted. Otherwise it stays for the
     * activity to save.
     */
    private void stopRecord(boolean maximum) {
        if (recordCall == null) {
            return;
        }
        // Cancelling closes the connection, which makes the blocked read throw so the thread can
        // finish.
        recordCall.cancel();
        recordCall = null;
        try {
            // Waits up to 2 s so that recordFailed and the file are settled before they are
            // checked.
            recordThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        handler.removeCallbacks(recordLimit);
        manager.setRecording(false);
        // Measured from the start: a stop at 3,000 ms is under 5,000 and counts as too short.
        boolean tooShort = SystemClock.elapsedRealtime() - recordStart < MIN_RECORD_MS;
        if (recordFailed || tooShort) {
            recordFile.delete();
        }
        // A failure outranks too short, and too short outranks the time limit. A normal manual
        // stop reports finish.
        broadcast(recordFailed ? ".action.ACTION_RECORD_ERROR_UNKNOWN" : tooShort ? ".action.ACTION_RECORD_ERROR_SHORT_TIME"
                : maximum ? ".action.ACTION_RECORD_MAXIMUM" : ".action.ACTION_RECORD_FINISH", 0);
    }

    private void broadcast(String action, long value) {
        // setPackage keeps the broadcast inside this app, and receivers tell events apart by the
        // "action" extra.
        sendBroadcast(new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER").setPackage(getPackageName())
                .putExtra("action", action).putExtra("value", value));
    }
}
