/*
 * Robolectric tests of playback through the mini and full player: starting stations and podcasts,
 * transport controls, failures, recording, seeking, volume and media keys, sleep timer, network
 * loss, casting, interstitial counts and checkPlaybackAllowed. Each click, key or network change
 * is followed by runner.service.run() so the music service's queued work runs before asserts, and
 * idle() advances time for preparation, timers and recordings. setUp launches main and takes the
 * mini-player binding and the top chart list. tearDown stops the service and releases the data
 * manager, because the player is a singleton that every test shares.
 */
package com.talrevio.radiorelax;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.talrevio.radiorelax.AppRunner.*;

import android.Manifest;
import android.content.*;
import android.media.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.fragment.*;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.music.MusicService;

import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @ClassRule
    public static final ExternalResource SERVER = AppRunner.server();

    private final AppRunner runner = new AppRunner();
    /**
     * The same instance in every test, so playback state would outlive a test without the stop in
     * tearDown.
     */
    private final MusicPlayerManager player = MusicPlayerManager.getInstance();
    private XMultiRadioMainActivity main;
    private ActivityMainBinding.PlayerLayout mini;
    private RecyclerView chart;

    @Before
    public void setUp() throws Exception {
        main = runner.launch();
        mini = main.binding.content.playerLayout;
        chart = runner.list(FragmentTopChart.class);
    }

    @After
    public void tearDown() {
        main.startMusicService(".action.ACTION_STOP");
        runner.service.run();
        main.dataManager.release();
    }

    private void click(View view) {
        view.performClick();
        runner.service.run();
    }

    private void play(int row) {
        click(row(chart, row));
        // Waiting the prepare time means the station is playing when play returns.
        idle(ServiceRunner.PREPARE_MS);
    }

    private View full(int id) {
        // Full-player views live inside the drag-drop panel of the mini-player layout.
        return mini.layoutDragDrop.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void touch(View bar, float fraction) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the given fraction of the bar's width, at y 1; 0.5 on a seek bar
            // lands on its middle.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() * fraction, 1, 0));
        }
        runner.service.run();
    }

    private void key(int code) {
        // Only the down event is sent; no key up follows.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        runner.service.run();
    }

    private void answer(int button) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    private void assertToast(int res) {
        assertEquals(main.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private void idle(long ms) {
        runner.service.idleFor(ms);
    }

    /** As Android does: the active network changes, then CONNECTIVITY_ACTION goes out. */
    private void setOnline(boolean online) {
        runner.setOnline(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.service.run();
    }

    @Test
    public void topChartTapPlaysAndExpands() throws Exception {
        // Before preparation ends the progress bar and the buffering text are shown.
        click(row(chart, 2));
        assertEquals(asList("Deep House Sunset", "house, electronic, dance"), texts(mini.layoutSmallControl));
        assertTrue(mini.progressBar.isShown());
        assertEquals(View.VISIBLE, full(R.id.tv_buffering).getVisibility()); // the player's loading text
        idle(ServiceRunner.PREPARE_MS);
        assertTrue(player.isPlaying() && !mini.progressBar.isShown());
        // Stream info arrives later than playback; running the service afterwards puts it into the
        // mini player.
        runner.await(() -> player.getStreamInfo() != null);
        runner.service.run();
        StreamInfoLoader.StreamInfo info = player.getStreamInfo();
        assertEquals(info.artist + " - " + info.title, text(mini.tvRadioInfo));

        click(mini.layoutSmallControl);
        // The expanded player lists the name, bitrate, then title and artist from the stream info.
        assertEquals(asList("Deep House Sunset", "320 kbps", info.title, info.artist), texts(mini.layoutDragDrop).subList(0, 4));
        // Back collapses the full player and leaves the activity running.
        main.onBackPressed();
        runner.service.run();
        assertTrue(mini.layoutSmallControl.isShown() && !main.isFinishing());
    }

    @Test
    public void controlsQueueAndFailures() {
        play(1);
        click(mini.btnSmallPlay);
        assertFalse(player.isPlaying());
        click(full(R.id.fb_play));
        assertTrue(player.isPlaying());
        // Next and previous step through the chart as the queue: row 1, then row 2, then row 1
        // again.
        click(mini.btnSmallNext);
        assertEquals("Deep House Sunset", text(mini.tvRadioName));
        click(full(R.id.btn_prev));
        assertEquals("Lofi Study Beats", text(mini.tvRadioName));
        row(chart, 1).performClick();
        // Tapping the station already playing starts no new service.
        assertNull(shadowOf(main.getApplication()).peekNextStartedService());

        // Every source now gets this media info: the shared duration, no preparation delay and a
        // server-died error 500 ms in.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(ServiceRunner.DURATION_MS, 0);
        failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
        play(3);
        idle(1000);
        assertToast(R.string.info_play_error);
        // After the error the service stops and the mini player is hidden.
        assertFalse(MusicService.isRunning() || mini.getRoot().isShown());

        setOnline(false);
        // Offline, a tap shows a toast and no player is created.
        click(row(chart, 2));
        assertToast(R.string.info_connect_to_play);
        assertFalse(player.isPlayerCreated());
    }

    @Test
    public void recordSaveDeleteReportsAndPlayback() throws Exception {
        // Recording writes to storage, so the permission is granted first.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        play(2);
        click(mini.layoutSmallControl);
        File temp = new File(main.dataManager.getTempDirQuietly(main), "temp_record");
        View record = full(R.id.btn_record);
        click(record);
        // Timing starts only once the temporary file has data.
        runner.await(() -> temp.length() > 0);
        idle(6500);
        assertEquals("Recording 0:07", text(full(R.id.tv_record_time)));
        click(record);
        answer(AlertDialog.BUTTON_POSITIVE);
        runner.await(() -> main.dataManager.getRecordsDir(main).list().length == 1);
        String name = main.dataManager.getRecordsDir(main).list()[0];
        // Saving renames the take to Record_ with eight date and six time digits and removes the
        // temporary file.
        assertTrue(name, name.matches("Record_\\d{8}_\\d{6}\\.mp3") && !temp.exists());
        // Tab 4 is the recorded list, which then shows the one saved file.
        main.binding.content.tabLayout.getTabAt(4).select();
        runner.await(() -> !main.hasLoadingFragment());
        assertEquals(asList(name), texts(runner.list(FragmentRecorded.class)));

        click(record);
        runner.await(() -> temp.length() > 0);
        idle(6000);
        click(record);
        // The negative answer discards the take and deletes the temporary file.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(temp.exists());
        click(record);
        // Stopping right after starting is too short to keep and gives the short-recording toast.
        click(record);
        assertToast(R.string.info_record_error_short);
        click(record);
        // Running 240 minutes hits the length limit, which stops recording and asks whether to
        // keep it.
        idle(240 * 60000L);
        assertEquals("The recording reached its maximum of 240 minutes", ShadowToast.getTextOfLatestToast());
        answer(AlertDialog.BUTTON_NEGATIVE);

        // Playing a recorded file hides the record button and shows the seek bar.
        click(row(runner.list(FragmentRecorded.class), 0));
        idle(1000);
        assertFalse(record.isShown());
        assertTrue(full(R.id.seek_bar_progress).isShown());
        assertEquals("3:00:00", text(full(R.id.tv_duration)));
    }

    @Test
    public void podcastSeekSkipVolumeAndKeys() throws Exception {
        ViewGroup sections = row(chart, 0).findViewById(R.id.layout_header);
        // Child 5 of the header holds the podcast section's list; its first item opens the podcast
        // detail.
        click(row((RecyclerView) sections.getChildAt(5), 0));
        runner.await(() -> !main.hasLoadingFragment());
        click(row(runner.list(FragmentDetailPodCast.class), 0));
        click(mini.layoutSmallControl);
        idle(1000);
        assertEquals(asList("The Lighthouse Keeper", "128 kbps", "The Lighthouse Keeper"), texts(full(R.id.layout_info)));
        assertEquals("1:35", text(full(R.id.tv_duration)));
        // Half of the 1:35 duration, 95 s, is 47500 ms; forward adds 10 s to 57500 and replay
        // takes it back.
        touch(full(R.id.seek_bar_progress), 0.5f);
        assertEquals(47500, player.getPlayer().getCurrentPosition());
        click(full(R.id.btn_forward));
        assertEquals(57500, player.getPlayer().getCurrentPosition());
        click(full(R.id.btn_replay));
        assertEquals(47500, player.getPlayer().getCurrentPosition());
        setOnline(false);
        // Losing and regaining the network restarts the stream, which resumes at or after the
        // saved position.
        setOnline(true);
        idle(ServiceRunner.PREPARE_MS);
        assertTrue(player.getPlayer().getCurrentPosition() >= 47500);

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) full(R.id.seek_bar_volume);
        // Touching the end of the volume bar sets the maximum; one volume-down leaves 14 on the
        // stream and the bar, and volume-up returns to 15.
        touch(volume, 1);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(asList(14, 14), asList(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress()));
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Media-next moves to the next item, id 1002.
        assertEquals(1002, player.getCurrentModel().getId());
    }

    @Test
    public void sleepModeCountsDownAndStops() {
        play(1);
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.action_sleep_mode, 0);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
        // Item 1 sets a timer that reads 4:58 after 2 s; five minutes later the service stops and
        // the mini player hides.
        shadowOf((ListView) custom.getChildAt(0)).performItemClick(1);
        runner.service.run();
        idle(2000);
        assertEquals("4:58", text(full(R.id.tv_timer)));
        idle(5 * 60000);
        assertFalse(MusicService.isRunning() || player.isPlaying() || mini.getRoot().isShown());
    }

    @Test
    public void networkLossAndReturn() {
        play(1);
        setOnline(false);
        // Offline, the info line shows the connection-lost text and the player is released; back
        // online it prepares and plays again.
        assertEquals(main.getString(R.string.info_connection_lost), text(mini.tvRadioInfo));
        assertFalse(player.isPlayerCreated());
        setOnline(true);
        idle(ServiceRunner.PREPARE_MS);
        assertTrue(player.isPlaying());
    }

    @Test
    public void castTakesOverPlayback() {
        play(1);
        // Connecting cast stops the local service; a later tap sends the stream URL to cast and
        // creates no local player.
        main.castManager.setConnected(true);
        runner.service.run();
        assertFalse(MusicService.isRunning());
        click(row(chart, 2));
        assertEquals(main.urlEndPoint + "stream/7", main.castManager.getPlayingUrl());
        assertFalse(MusicService.isRunning() || player.isPlayerCreated());
    }

    /** Every third request goes through the interstitial stand-in first, then plays. */
    @Test
    public void everyThirdPlayShowsAd() {
        List<Integer> ads = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            click(row(chart, i));
            // The count after each of six taps is 0, 0, 1, 1, 1, 2: an ad comes with the 3rd and
            // 6th tap.
            ads.add(main.adManager.interstitialCount);
            // With or without an ad, the tapped station becomes the one shown.
            assertEquals(texts(row(chart, i)).get(0), text(mini.tvRadioName));
        }
        assertEquals(asList(0, 0, 1, 1, 1, 2), ads);
    }

    @Test
    public void checkPlaybackAllowedCases() {
        play(1);
        assertFalse(main.checkPlaybackAllowed(true));
        setOnline(false);
        assertTrue(main.connectionLost && main.checkPlaybackAllowed(false));
        assertToast(R.string.info_connect_to_play);
        // A local file becomes the current model, so the next checks run against a file, still
        // offline.
        RadioModel file = new RadioModel(new File("a.mp3"));
        player.setPlaylist(new ArrayList<>(asList(file)));
        player.setCurrentModel(file);
        assertFalse(main.checkPlaybackAllowed(true));
        player.setRecording(true);
        assertFalse(main.checkPlaybackAllowed(false));
        assertTrue(main.checkPlaybackAllowed(true));
        player.setRecording(false);
        assertToast(R.string.info_recording_file);
    }
}
