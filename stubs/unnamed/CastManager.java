/*
 * Stand-in for the cast helper over the Google Cast framework (no cast device here): the route menu
 * item toggles a pretend connection, and play() records what would be sent to the device.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class CastManager {

    public interface OnCastStateListener {
        void onCastStateChanged(boolean connected);
    }

    private final OnCastStateListener listener;
    private boolean connected;
    private String playingUrl;

    public CastManager(Context context, OnCastStateListener listener) {
        this.listener = listener;
    }

    public boolean isCastConnected() {
        return connected;
    }

    public void setUpMediaRouteMenuItem(Menu menu, int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) return;
        item.setVisible(true);
        item.setOnMenuItemClickListener(i -> {
            setConnected(!connected);
            return true;
        });
    }

    /** A test's or run's own call (as a device joining or leaving); tells the listener. */
    public void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) playingUrl = null;
        if (listener != null) listener.onCastStateChanged(connected);
    }

    public void play(String streamUrl, String title, String imageUrl) {
        playingUrl = streamUrl;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }
}
