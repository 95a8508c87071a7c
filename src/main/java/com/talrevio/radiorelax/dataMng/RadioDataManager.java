/*
 * Singleton that loads the bundled config, resolves a UI config and a current theme from the
 * network, the disk-backed cache or bundled assets, and keeps typed lists in a DataCache keyed by
 * integer ids. loadConfig has to run first: it sets configModel, which updateUiConfig and
 * updateThemes read, and decides from elapsed time whether remote data is fetched again. List 5 is
 * the favourite list: refreshList copies its membership onto list 2 as favourite flags, and
 * getCachedList marks its own items as favourites. Storage folders come from getStorageDir, which
 * picks external or internal space from settings and permissions.
 */
package com.talrevio.radiorelax.dataMng;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talrevio.radiorelax.model.ConfigureModel;
import com.talrevio.radiorelax.model.GenreModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.model.ThemeModel;
import com.talrevio.radiorelax.model.UIConfigModel;
import com.talrevio.radiorelax.ypylibs.model.AbstractModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.io.File;
import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import unnamed.AppExecutors;
import unnamed.ApplicationUtils;
import unnamed.DeviceUtils;
import unnamed.SettingManager;
import unnamed.IRadioConstants;
import unnamed.DataCache;

public class RadioDataManager implements IRadioConstants {
    /**
     * Built on the first getInstance call; release() sets it back to null so the next call builds
     * a fresh manager.
     */
    private static RadioDataManager instance;
    /**
     * Set to null by release(); every cache helper checks for null and then does nothing or
     * returns false/null.
     */
    private DataCache cache;
    private UIConfigModel uiConfigModel;
    private ConfigureModel configModel;

    private RadioDataManager(final Context context) {
        cache = new DataCache(new DataCache.CacheDirProvider() {
            @Override
            public File getCacheDir() {
                // The app cache dir whatever the permission, so the lists stay where they were written.
                return context.getCacheDir();
            }
        });

        // Register all collection types
        cache.register(2, new TypeToken<ArrayList<RadioModel>>(){}.getType());
        cache.register(3, new TypeToken<ArrayList<GenreModel>>(){}.getType());
        // Several ids share one element type: 2, 5 and 18 hold RadioModel lists, 4 and 12
        // ThemeModel lists. Only the id tells the entries apart.
        cache.register(5, new TypeToken<ArrayList<RadioModel>>(){}.getType());
        cache.register(18, new TypeToken<ArrayList<RadioModel>>(){}.getType());
        cache.register(4, new TypeToken<ArrayList<ThemeModel>>(){}.getType());
        cache.register(12, new TypeToken<ArrayList<ThemeModel>>(){}.getType());
        cache.register(6, new TypeToken<ArrayList<UIConfigModel>>(){}.getType());
    }

    /**
     * The context passed on the first call is the one the cache dir provider keeps; later calls
     * ignore their argument until release() clears the instance.
     */
    public static RadioDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new RadioDataManager(context);
        }

        return instance;
    }

    /**
     * For online apps the sources are tried in order: network (only when a reload is due or no
     * entry 6 exists), then the cached entry 6 reloaded from disk, then the bundled ui.json. The
     * first model of the first non-empty list becomes uiConfigModel. Offline apps always read
     * ui.json. Exceptions are logged and leave the previous value in place.
     */
    private void updateUiConfig(Context context, boolean needReload) {
        try {
            if (configModel != null) {
                if (configModel.isOnlineApp()) {
                    String urlEndPoint = configModel.getUrlEndPoint();
                    String key = configModel.getApiKey();
                    ArrayList<UIConfigModel> models = null;
                    boolean added = hasCache(6);
                    if (needReload || !added) {
                        if (ApplicationUtils.isOnline(context)) {
                            ResultModel<UIConfigModel> resultModel = DataLoader.fetchUiConfigs(urlEndPoint, key);
                            if (resultModel != null && resultModel.isResultOk()) {
                                models = resultModel.getListModels();
                                putCacheList(6, models);
                            }
                        }
                    }
                    // added was read before the fetch, so the disk copy is tried only if an entry
                    // existed beforehand. Example: needReload false with a cached entry means no
                    // network call, models stays null, and the list is reread from the cache.
                    if (added && (models == null || models.size() == 0)) {
                        refreshList(context, 6);
                        models = (ArrayList<UIConfigModel>) getCachedList(6);
                    }
                    if (models == null || models.size() == 0) {
                        ResultModel<UIConfigModel> resultModel = DataLoader.loadFromAssets(context, "ui.json", new TypeToken<ResultModel<UIConfigModel>>(){}.getType());
                        if (resultModel != null && resultModel.isResultOk()) {
                            models = resultModel.getListModels();
                            putCacheList(6, models);
                        }
                    }

                    if (models != null && models.size() > 0) {
                        uiConfigModel = models.get(0);
                    }
                } else {
                    ResultModel<UIConfigModel> resultModel = DataLoader.loadFromAssets(context, "ui.json", new TypeToken<ResultModel<UIConfigModel>>(){}.getType());
                    if (resultModel != null && resultModel.isResultOk()) {
                        ArrayList<UIConfigModel> models = resultModel.getListModels();
                        if (models != null && models.size() > 0) {
                            uiConfigModel = models.get(0);
                        } else {
                            // Only the offline branch clears uiConfigModel on an empty asset list.
                            // The online branch keeps the old value when every source is empty.
                            uiConfigModel = null;
                        }
                        putCacheList(6, models);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Remote themes are fetched only when the saved theme id is 0. If they arrive and permission
     * holds, the first theme is saved to settings and stored as list 12, and the method returns
     * early. Otherwise it falls through and may build list 12 from the saved gradient settings.
     */
    private void updateThemes(Context context, boolean needReload) {
        try {
            int themeId = SettingManager.getThemeId(context);
            // Counts as granted when the app is in offline mode, even without the storage
            // permission.
            boolean isPermissionGranted = (SettingManager.isOffline(context) ||
                    ApplicationUtils.hasPermissions(context, IRadioConstants.STORAGE_PERMISSIONS));
            if (configModel != null) {
                ArrayList<ThemeModel> models = null;
                String urlEndPoint = configModel.getUrlEndPoint();
                String key = configModel.getApiKey();
                boolean added = hasCache(4);
                if (themeId == 0) {
                    if (ApplicationUtils.isOnline(context)) {
                        ResultModel<ThemeModel> resultModel = DataLoader.fetchThemes(urlEndPoint, key);
                        if (resultModel != null && resultModel.isResultOk()) {
                            models = resultModel.getListModels();
                            putCacheList(4, models);
                        }
                    }
                    // Falls back to the theme list reloaded from disk when the fetch gave nothing
                    // and an entry 4 existed before it.
                    if (added && (models == null || models.size() == 0)) {
                        refreshList(context, 4);
                        models = (ArrayList<ThemeModel>) getCachedList(4);
                    }
                    if (models != null && models.size() > 0 && isPermissionGranted) {
                        SettingManager.saveTheme(context, models.get(0), urlEndPoint);
                        ArrayList<ThemeModel> themes = new ArrayList<>();
                        // List 12 holds just this one theme, so getCurrentTheme returns it.
                        themes.add((ThemeModel) models.get(0).cloneObject());
                        putCacheList(12, themes);
                        return;
                    }
                }
            }
            Log.e("DCM", "=====>themeid=" + SettingManager.getThemeName(context));
            ThemeModel currentTheme = getCurrentTheme(context);
            // Rebuilds the theme from saved settings only when list 12 is still empty after
            // getCurrentTheme tried a reload. Example: themeId 3 with no list 12 gives
            // ThemeModel(3, "", savedTitle) with the saved gradient colours and orientation. An id
            // of -1 skips this.
            if (themeId != -1 && currentTheme == null && isPermissionGranted) {
                String gradStartColor = SettingManager.getGradStartColor(context);
                String gradEndColor = SettingManager.getGradEndColor(context);
                int gradOrientation = SettingManager.getGradOrientation(context);
                String name = SettingManager.getThemeTitle(context);
                ThemeModel themeModel = new ThemeModel(themeId, "", name);
                themeModel.setGradStartColor(gradStartColor);
                themeModel.setGradEndColor(gradEndColor);
                themeModel.setGradOrientation(gradOrientation);
                ArrayList<ThemeModel> themes = new ArrayList<>();
                themes.add(themeModel);
                putCacheList(12, themes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasCache(int cacheId) {
        if (cache != null) {
            return cache.contains(cacheId);
        }
        return false;
    }

    private void removeCacheEntry(int cacheId) {
        if (cache != null) {
            cache.remove(cacheId);
        }
    }

    /**
     * Linear scan by id. A null or empty list, or any exception during the scan, gives false.
     */
    private boolean containsRadioId(ArrayList<RadioModel> radioModels, long radioId) {
        try {
            if (radioModels != null && radioModels.size() > 0) {
                for (RadioModel model : radioModels) {
                    if (model.getId() == radioId) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private File resolveTempDir(Context context) {
        return getTempDir(context);
    }

    private void clearCache(int cacheId) {
        removeCacheEntry(cacheId);
    }

    /**
     * Put data object into the cache
     *
     * @param cache the cache id
     * @param data  the data object
     */
    public boolean putCacheEntry(int cache, Object data) {
        if (this.cache != null) {
            return this.cache.put(cache, data);
        }
        return false;
    }

    /**
     * Returns at once. The removal happens later on the disk IO executor, so an immediate read may
     * still see the entry.
     */
    public void clearCacheAsync(final int cacheId) {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                clearCache(cacheId);
            }
        });
    }

    /**
     * Case-insensitive substring match on name or tags against radios.json, which is read from
     * assets on every call rather than from the cache. Example: "Jazz" matches a name "Smooth Jazz
     * FM" or tags "lounge,jazz". An empty keyword or empty asset list leaves the list unset, and
     * no match gives an empty list. Matches are the parsed objects themselves, not clones.
     */
    public ResultModel<RadioModel> searchRadios(Context context, String keyword) {
        ResultModel<RadioModel> responses = new ResultModel<>(200,"");
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toLowerCase();
            ResultModel<RadioModel> resultModel = DataLoader.loadFromAssets(context, "radios.json", new TypeToken<ResultModel<RadioModel>>(){}.getType());
            ArrayList<RadioModel> models = resultModel != null ? resultModel.getListModels() : null;

            if (models != null && models.size() > 0) {
                ArrayList<RadioModel> modelsDup = new ArrayList<>();
                responses.setListModels(modelsDup);
                for (RadioModel model : models) {
                    String name = model.getName();
                    String tags = model.getTags();
                    if ((name != null && name.toLowerCase().contains(keyword)) ||
                            (tags != null && tags.toLowerCase().contains(keyword))) {
                        modelsDup.add(model);
                    }
                }
            }
        }

        return responses;
    }

    public void putCacheList(int cache, ArrayList<?> data) {
        if (this.cache != null) {
            this.cache.putList(cache, data);
        }
    }

    /**
     * Writes the list held for this cache id, as it now stands, back to disk.
     */
    public void saveListData(int cache) {
        if (this.cache != null) {
            this.cache.put(cache, this.cache.get(cache));
        }
    }

    /**
     * Sets both favourite fields on the first model with this id and returns its position from
     * indexOf, or -1 when no model has that id.
     */
    public int setRadioFavorite(ArrayList<RadioModel> radioModels, long radioId, boolean isFavorite) {
        if (radioModels != null && radioModels.size() > 0) {
            for (RadioModel model : radioModels) {
                if (model.getId() == radioId) {
                    model.setFavorite(isFavorite);
                    model.setIsFav(isFavorite ? 1 : 0);
                    return radioModels.indexOf(model);
                }
            }
        }

        return -1;
    }

    /**
     * Every model in newList gets its favourite flag set to whether its id is in the cached list
     * cacheId, so models missing from that list are turned off.
     */
    public void syncFavorites(ArrayList<RadioModel> newList, int cacheId) {
        ArrayList<RadioModel> favList = (ArrayList<RadioModel>) getCachedList(cacheId);
        if (newList != null && newList.size() > 0) {
            for (RadioModel model : newList) {
                boolean isContainRadioId = containsRadioId(favList, model.getId());
                model.setFavorite(isContainRadioId);
            }
        }
    }

    /**
     * Put a object into the cache with special cache id
     * @param cache the cache id
     * @param data the data object
     */
    public void addToCache(int cache, Object data) {
        // Inserts at position 0, so the newest item comes first in that list.
        if (this.cache != null) {
            this.cache.putAt(cache, 0, data);
        }
    }

    public String getApiKey() {
        return configModel != null ? configModel.getApiKey() : null;
    }

    public ConfigureModel getConfigModel() {
        return configModel;
    }

    /**
     * Reloads list 12 once when it is empty, then returns its first theme or null.
     */
    public ThemeModel getCurrentTheme(Context context) {
        ArrayList<ThemeModel> themes = (ArrayList<ThemeModel>) getCachedList(12);
        if (themes == null || themes.size() == 0) {
            refreshList(context, 12);
            themes = (ArrayList<ThemeModel>) getCachedList(12);
        }

        return themes != null && themes.size() > 0 ? themes.get(0) : null;
    }

    /**
     * External "radiorelax" is used only when not offline, not on a simulator and with storage
     * permission. Otherwise it falls back to the app's internal cache dir. Returns null if
     * any check throws.
     */
    public File getStorageDir(Context context) {
        try {
            if (!SettingManager.isOffline(context) &&
                    !DeviceUtils.isSimulator() &&
                    ApplicationUtils.hasPermissions(context, IRadioConstants.STORAGE_PERMISSIONS)) {
                File dir = new File(Environment.getExternalStorageDirectory(), "radiorelax");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                return dir;
            } else {
                return context.getCacheDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates a ".temp" folder under getStorageDir's result when needed. A null storage dir gives
     * null.
     */
    private File getTempDir(Context context) {
        File dir = getStorageDir(context);
        if (dir != null) {
            dir = new File(dir, ".temp");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            return dir;
        }

        return null;
    }

    /**
     * Same path as getTempDir, but any exception is logged and null is returned.
     */
    public File getTempDirQuietly(Context context) {
        try {
            File dir = getStorageDir(context);
            if (dir != null) {
                dir = new File(dir, ".temp");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                return dir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates a "records" folder under the storage dir when needed. It returns null when no
     * storage dir is available or something throws.
     */
    public File getRecordsDir(Context context) {
        try {
            File dir = getStorageDir(context);
            if (dir != null) {
                dir = new File(dir, "records");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                return dir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * For id 5, every stored item is flagged as favourite before the list is returned, so callers
     * always see those flags set even if something cleared them earlier.
     */
    public ArrayList<?> getCachedList(int cache) {
        if (this.cache != null) {
            if (cache == 5) {
                ArrayList<RadioModel> favList = this.cache.get(5);
                if (favList != null && favList.size() > 0) {
                    for (RadioModel radioModel : favList) {
                        radioModel.setFavorite(true);
                    }
                }

            }
            return this.cache.get(cache);
        }

        return null;
    }

    /**
     * Keeps radios whose genre id list contains genreId. Each match is added once, as a clone,
     * thanks to the break. Example: genreId 7 with ids [3, 7, 7] adds the radio once. A genreId of
     * 0 or less leaves the list unset.
     */
    public ResultModel<RadioModel> searchRadiosByGenre(Context context, long genreId) {
        ResultModel<RadioModel> responses = new ResultModel<>(200,"");
        if (genreId > 0) {
            ResultModel<RadioModel> resultModel = DataLoader.loadFromAssets(context, "radios.json", new TypeToken<ResultModel<RadioModel>>(){}.getType());
            ArrayList<RadioModel> models = resultModel != null ? resultModel.getListModels() : null;

            if (models != null && models.size() > 0) {
                ArrayList<RadioModel> modelsDup = new ArrayList<>();
                responses.setListModels(modelsDup);
                for (RadioModel model : models) {
                    ArrayList<Integer> genreIds = model.getListGenreIds();
                    if (genreIds != null && genreIds.size() > 0) {
                        for (int id : genreIds) {
                            if (genreId == id) {
                                modelsDup.add((RadioModel) model.cloneObject());
                                break;
                            }
                        }
                    }
                }
            }
        }

        return responses;
    }

    public UIConfigModel getUiConfig() {
        return uiConfigModel;
    }

    public String getUrlEndPoint() {
        return configModel != null ? configModel.getUrlEndPoint() : null;
    }

    /**
     * True only when both lists are non-empty, the same size and equal element by element in
     * order. Two empty or null lists give false, and [a, b] against [b, a] gives false.
     */
    public boolean isSameList(ArrayList<? extends AbstractModel> list1, ArrayList<? extends AbstractModel> list2) {
        try {
            int size1 = list1 != null ? list1.size() : 0;
            int size2 = list2 != null ? list2.size() : 0;

            if (size2 > 0 && size1 == size2) {
                for (int i = 0; i < size1; i++) {
                    if (!list1.get(i).equals(list2.get(i))) {
                        return false;
                    }
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * After this the old instance's cache is null, so its cache methods do nothing or return null.
     * getInstance then builds a new manager.
     */
    public void release() {
        if (cache != null) {
            cache.clearAll();
            cache = null;
        }

        instance = null;
    }

    /**
     * After the cache reset, favourite flags are set again on list 5's items.
     */
    public void resetFavorites(Context context) {
        if (cache != null) {
            cache.reset();
            ArrayList<RadioModel> favList = (ArrayList<RadioModel>) getCachedList(5);
            if (favList != null && favList.size() > 0) {
                for (RadioModel model : favList) {
                    model.setFavorite(true);
                }
            }
        }
    }

    /**
     * Refreshing list 2 also refreshes list 5 and re-syncs the favourite flags on list 2. Only id
     * 2 recurses, so the call ends after one extra level.
     */
    public void refreshList(Context context, int cacheId) {
        if (cache != null) {
            cache.clearEntries(cacheId);
            if (cacheId == 2) {
                refreshList(context, 5);
                ArrayList<RadioModel> favList = (ArrayList<RadioModel>) getCachedList(2);
                syncFavorites(favList, 5);
            }
        }
    }

    /**
     * Reads config.json and decides whether remote data is due. Both updates rely on the
     * configModel set here. A missing or failed config leaves configModel at its previous value
     * and skips both updates.
     */
    public void loadConfig(Context context) {
        try {
            ResultModel<ConfigureModel> configModels = DataLoader.loadFromAssets(context, "config.json", new TypeToken<ResultModel<ConfigureModel>>(){}.getType());
            if (configModels != null && configModels.isResultOk()) {
                ArrayList<ConfigureModel> models = configModels.getListModels();
                configModel = models != null && models.size() > 0 ? models.get(0) : null;
                int cacheExpiration = configModel != null ? configModel.getCacheExpiration() : 0;
                // Time passed since the stored last-update time, in milliseconds.
                long lastUpdate = System.currentTimeMillis() - SettingManager.getLastUpdate(context);
                // An expiration of 0 always reloads, a negative one never does, and a positive one
                // reloads once that many hours have passed. Example: 6 hours is 21,600,000 ms, so
                // a last update 7 hours ago triggers a reload. The long cast keeps large values
                // from overflowing: 600 hours is 2,160,000,000 ms, which is above the int maximum.
                boolean needReload = (cacheExpiration > 0 &&
                        lastUpdate >= ((long) cacheExpiration * 60 * 60 * 1000)) || cacheExpiration == 0;

                updateUiConfig(context, needReload);
                updateThemes(context, needReload);

                // The timestamp is stored only when a timed reload ran for an online app while the
                // device was online. With expiration 0 it is never written, since every launch
                // reloads anyway.
                if (needReload && cacheExpiration > 0 && configModel != null && configModel.isOnlineApp()) {
                    if (ApplicationUtils.isOnline(context)) {
                        SettingManager.setLastUpdate(context, System.currentTimeMillis());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
