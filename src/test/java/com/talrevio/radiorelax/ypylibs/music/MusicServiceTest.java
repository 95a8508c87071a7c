package com.talrevio.radiorelax.ypylibs.music;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import com.google.gson.Gson;
import com.talrevio.radiorelax.AppRunner;
import com.talrevio.radiorelax.ServiceRunner;
import com.talrevio.radiorelax.dataMng.RadioDataManager;
import com.talrevio.radiorelax.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MusicPlayerManager;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MusicPlayerManager manager = MusicPlayerManager.getInstance();
    private final List<String> actions = new ArrayList<>();
    private final List<Long> values = new ArrayList<>();
    private final ServiceRunner runner = new ServiceRunner();

    @ClassRule
    public static final ExternalResource SERVER = AppRunner.server();

    @Before
    public void setUp() {
        RadioDataManager.getInstance(app).loadConfig(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getStringExtra("action"));
                values.add(intent.getLongExtra("value", 0));
            }
        }, new IntentFilter(app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"), Context.RECEIVER_NOT_EXPORTED);
        ArrayList<RadioModel> list = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            list.add(model("{id:" + id + ",name:'R" + id + "',link:'stream/" + id + "'}"));
        }
        manager.setPlaylist(list);
        manager.setCurrentModel(list.get(0));
    }

    @After
    public void tearDown() {
        send(".action.ACTION_STOP", 0);
        RadioDataManager.getInstance(app).release();
    }

    private static RadioModel model(String json) {
        return new Gson().fromJson(json, RadioModel.class);
    }

    private void send(String action, long value) {
        app.startService(new Intent(app, MusicService.class).setAction(app.getPackageName() + action).putExtra("value", value));
        runner.run();
    }

    private void play() {
        send(".action.ACTION_PLAY", 0);
        runner.idleFor(ServiceRunner.PREPARE_MS);
    }

    private String last() {
        return actions.get(actions.size() - 1);
    }

    private long currentId() {
        return manager.getCurrentModel().getId();
    }

    @Test
    public void playTogglesAndWrapsThroughPlaylist() {
        send(".action.ACTION_PLAY", 0);
        assertEquals(asList(".action.ACTION_RESET_INFO", ".action.ACTION_LOADING"), actions);
        assertTrue(manager.isLoading() && MusicService.isRunning());
        runner.idleFor(ServiceRunner.PREPARE_MS);
        assertEquals(asList(".action.ACTION_DIMINISH_LOADING", ".action.ACTION_PLAY"), actions.subList(2, 4));
        assertTrue(manager.isPlaying());

        send(".action.ACTION_TOGGLE_PLAYBACK", 0);
        assertEquals(".action.ACTION_PAUSE", last());
        assertFalse(manager.isPlaying());
        send(".action.ACTION_TOGGLE_PLAYBACK", 0);
        assertTrue(manager.isPlaying());

        send(".action.ACTION_PREVIOUS", 0);
        assertEquals(3, currentId());
        send(".action.ACTION_NEXT", 0);
        runner.idleFor(ServiceRunner.PREPARE_MS);
        assertEquals(1, currentId());
        assertTrue(manager.isPlaying());
    }

    @Test
    public void lostConnectionAndErrorEndPlayback() {
        play();
        send(".action.ACTION_CONNECTION_LOST", 0);
        assertEquals(".action.ACTION_CONNECTION_LOST", last());
        assertFalse(manager.isPlayerCreated());
        // resuming prepares the stream again
        send(".action.ACTION_TOGGLE_PLAYBACK", 0);
        assertEquals(".action.ACTION_LOADING", last());

        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(ServiceRunner.DURATION_MS, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18089/stream/2"), failing);
        send(".action.ACTION_NEXT", 0);
        runner.idleFor(1500);
        assertEquals(".action.ACTION_ERROR", last());
        assertFalse(manager.isPlaying());

        send(".action.ACTION_STOP", 0);
        assertEquals(".action.ACTION_STOP", last());
        assertFalse(MusicService.isRunning());
        assertNull(manager.getCurrentModel());
    }

    @Test
    public void offlineFileGetsDurationAndSeeks() {
        RadioModel file = model("{id:9,name:'F',link:'/sdcard/f.mp3',offline:true}");
        manager.setPlaylist(new ArrayList<>(asList(file)));
        manager.setCurrentModel(file);
        play();
        assertEquals(ServiceRunner.DURATION_MS, file.getDuration());
        send(".action.UPDATE_POS", 60000);
        send(".action.ACTION_UPDATE_FAST", 1);
        runner.idleFor(1000);
        assertEquals(".action.UPDATE_POS", last());
        assertEquals(70500, (long) values.get(values.size() - 1), 500);
    }

    @Test
    public void icyTitleReachesStreamInfo() throws Exception {
        play();
        runner.await(() -> manager.getStreamInfo() != null);
        assertTrue(actions.contains(".action.ACTION_UPDATE_INFO"));
        assertFalse(manager.getStreamInfo().title.isEmpty());
        assertFalse(manager.getStreamInfo().artist.isEmpty());
        assertTrue(manager.getStreamInfo().artworkUrl.startsWith("http://127.0.0.1:18089/"));
    }

    @Test
    public void recordingCopiesTheStreamUnlessTooShort() throws Exception {
        play();
        File file = new File(RadioDataManager.getInstance(app).getTempDirQuietly(app), "temp_record");
        send(".action.ACTION_RECORD_START", 0);
        assertTrue(manager.isRecording());
        runner.await(() -> file.length() > 0);
        runner.idleFor(6000);
        send(".action.ACTION_RECORD_STOP", 0);
        assertEquals(".action.ACTION_RECORD_FINISH", last());
        assertTrue(file.length() > 0 && !manager.isRecording());

        send(".action.ACTION_RECORD_START", 0);
        send(".action.ACTION_RECORD_STOP", 0);
        assertEquals(".action.ACTION_RECORD_ERROR_SHORT_TIME", last());
        assertFalse(file.exists());
    }

    @Test
    public void sleepModeCountsDownAndStops() {
        play();
        send(".action.ACTION_SLEEP_MODE", 3000);
        runner.idleFor(2000);
        assertEquals(asList(3000L, 2000L, 1000L), values.subList(values.size() - 3, values.size()));
        runner.idleFor(1000);
        assertEquals(".action.ACTION_STOP", last());
        assertFalse(MusicService.isRunning() || manager.isPlaying());
    }
}
