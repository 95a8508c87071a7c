package unnamed;

import android.media.MediaPlayer;

import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

/**
 * The player's state, written by MusicService only: playlist, current item, MediaPlayer and its
 * flags, recording, stream info.
 */
public class MusicPlayerManager {
    private static MusicPlayerManager instance;
    private ArrayList<RadioModel> playlist;
    private int currentIndex = -1;
    private MediaPlayer player;
    private boolean loading;
    private boolean prepared;
    private boolean recording;
    private StreamInfoLoader.StreamInfo streamInfo;

    public static synchronized MusicPlayerManager getInstance() {
        if (instance == null) {
            instance = new MusicPlayerManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isPlayerCreated() {
        return player != null;
    }

    public StreamInfoLoader.StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(StreamInfoLoader.StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    public YPYMusicModel getCurrentModel() {
        return playlist != null && currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    /**
     * A new playlist has no current item until setCurrentModel picks one.
     */
    public void setPlaylist(ArrayList<RadioModel> playlist) {
        this.playlist = playlist;
        currentIndex = -1;
    }

    /**
     * Makes the playlist's item equal to model (same id) current; false when there is none.
     */
    public boolean setCurrentModel(RadioModel model) {
        int index = playlist != null ? playlist.indexOf(model) : -1;
        if (index >= 0) {
            currentIndex = index;
        }
        return index >= 0;
    }

    /**
     * Moves the current item by step, wrapping around the ends; null when the playlist is empty.
     */
    public RadioModel moveCurrent(int step) {
        if (playlist == null || playlist.isEmpty()) {
            return null;
        }
        currentIndex = Math.floorMod(currentIndex + step, playlist.size());
        return playlist.get(currentIndex);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Releases the previous player and forgets its stream info; a new player starts out loading.
     */
    public void setPlayer(MediaPlayer player) {
        if (this.player != null) {
            this.player.release();
        }
        this.player = player;
        loading = player != null;
        prepared = false;
        streamInfo = null;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
        loading = false;
    }

    /**
     * Releases the player and forgets the playlist.
     */
    public void release() {
        setPlayer(null);
        playlist = null;
        currentIndex = -1;
    }
}
