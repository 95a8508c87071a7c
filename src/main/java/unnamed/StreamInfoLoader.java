package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a stream's ICY metadata ("Icy-MetaData: 1"; after every icy-metaint audio bytes a length
 * byte L and L*16 bytes StreamTitle='Artist - Title';StreamUrl='art';) on its own thread; each
 * change reaches the listener on the main thread until cancel().
 */
public class StreamInfoLoader {
    private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';");

    public static class StreamInfo {
        public String title;
        public String artist;
        public String artworkUrl;
    }

    public interface Listener {
        void onStreamInfo(StreamInfo info);
    }

    private final Call call;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StreamInfoLoader(OkHttpClient client, String url, Listener listener) {
        this.call = client.newCall(new Request.Builder().url(url).header("Icy-MetaData", "1").build());
        this.listener = listener;
        new Thread(this::read, "stream-info").start();
    }

    public void cancel() {
        call.cancel();
    }

    private void read() {
        try (Response response = call.execute()) {
            int metaInt = Integer.parseInt(response.header("icy-metaint", "0"));
            if (metaInt <= 0) {
                return;
            }
            DataInputStream in = new DataInputStream(response.body().byteStream());
            byte[] audio = new byte[metaInt];
            String last = "";
            while (true) {
                in.readFully(audio);
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                // trim() also drops the \0 padding
                String meta = new String(block, StandardCharsets.UTF_8).trim();
                if (!meta.isEmpty() && !meta.equals(last)) {
                    last = meta;
                    final StreamInfo info = parse(meta);
                    handler.post(() -> {
                        if (!call.isCanceled()) {
                            listener.onStreamInfo(info);
                        }
                    });
                }
            }
        } catch (IOException | RuntimeException e) {
            // cancelled, or the stream ended or has no metadata
        }
    }

    /**
     * "Artist - Title" is split at the first " - "; without it, all of it is the title.
     */
    private static StreamInfo parse(String meta) {
        StreamInfo info = new StreamInfo();
        Matcher matcher = FIELD.matcher(meta);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (matcher.group(1).equals("StreamUrl")) {
                info.artworkUrl = value.isEmpty() ? null : value;
            } else if (matcher.group(1).equals("StreamTitle")) {
                int dash = value.indexOf(" - ");
                info.artist = dash > 0 ? value.substring(0, dash) : null;
                info.title = dash > 0 ? value.substring(dash + 3) : value;
            }
        }
        return info;
    }
}
