package unnamed;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists kept by id: in memory, and as JSON files (cache_<id>.json) under the provider's
 * directory, read back with the Gson type registered for the id.
 */
public class DataCache {
    public interface CacheDirProvider {
        File getCacheDir();
    }

    private final CacheDirProvider provider;
    private final Gson gson = new Gson();
    private final Map<Integer, Type> types = new HashMap<>();
    private final Map<Integer, Object> entries = new HashMap<>();

    public DataCache(CacheDirProvider provider) {
        this.provider = provider;
    }

    public void register(int cacheId, Type type) {
        types.put(cacheId, type);
    }

    private File getFile(int cacheId) {
        File dir = provider.getCacheDir();
        return dir != null ? new File(dir, "cache_" + cacheId + ".json") : null;
    }

    public synchronized boolean contains(int cacheId) {
        File file = getFile(cacheId);
        return entries.containsKey(cacheId) || (file != null && file.isFile());
    }

    public synchronized void remove(int cacheId) {
        entries.remove(cacheId);
        File file = getFile(cacheId);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Keeps the data and writes it to disk. Returns false when it could not be written.
     */
    public synchronized boolean put(int cacheId, Object data) {
        entries.put(cacheId, data);
        File file = getFile(cacheId);
        if (file == null) {
            return false;
        }
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(data, writer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void putList(int cacheId, ArrayList<?> data) {
        put(cacheId, data);
    }

    @SuppressWarnings("unchecked")
    public synchronized void putAt(int cacheId, int index, Object item) {
        ArrayList<Object> list = get(cacheId);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(index, item);
        put(cacheId, list);
    }

    /**
     * The kept data, or else the data read from disk (then kept), or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(int cacheId) {
        if (!entries.containsKey(cacheId)) {
            File file = getFile(cacheId);
            Type type = types.get(cacheId);
            if (file == null || !file.isFile() || type == null) {
                return null;
            }
            try (Reader reader = new FileReader(file)) {
                entries.put(cacheId, gson.fromJson(reader, type));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return (T) entries.get(cacheId);
    }

    /**
     * Drops the kept copy, so the next get reads the disk.
     */
    public synchronized void clearEntries(int cacheId) {
        entries.remove(cacheId);
    }

    public synchronized void reset() {
        entries.clear();
    }

    /**
     * Forgets everything held in memory. The files stay, for the next instance to read.
     */
    public synchronized void clearAll() {
        entries.clear();
        types.clear();
    }
}
