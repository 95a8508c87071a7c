/*
 * Robolectric tests of RadioDataManager, which each test gets from getInstance(app) and tearDown
 * releases. They cover loading the UI config from a stub server and reusing the cached copy when
 * the server is down, the six-hour reload rule read from SettingManager's last-update time, name,
 * tag and genre search, favorite flags kept in step across cached lists, and where storage
 * directories go depending on permission and network. Radios are built from small JSON strings, so
 * each one carries only an id and a name.
 */
package com.talrevio.radiorelax.dataMng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.*;

import org.robolectric.*;

import com.google.gson.Gson;
import com.talrevio.radiorelax.model.RadioModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import stubserver.StubServer;
import unnamed.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class RadioDataManagerTest {
    private Application app;
    private RadioDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = RadioDataManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Gets the instance again rather than using the field, because some tests release the
        // manager part-way through and then get a new one.
        RadioDataManager.getInstance(app).release();
    }

    static RadioModel radio(long id) {
        // Only id and name are given, so radio(3) has id 3 and name "Radio 3"; every other field
        // stays as Gson leaves a missing key.
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"Radio " + id + "\"}", RadioModel.class);
    }

    static ArrayList<RadioModel> radios(long... ids) {
        ArrayList<RadioModel> list = new ArrayList<>();
        for (long id : ids) list.add(radio(id));
        return list;
    }

    @Test
    public void cachedUiConfigAndThemeSurviveAServerOutage() throws IOException {
        StubServer server = StubServer.start(18089);
        manager.loadConfig(app);
        assertEquals("the server's UI config", 1, manager.getUiConfig().getId());
        server.stop();
        // Releasing and getting a new instance means the second load cannot use in-memory state,
        // only what the first load cached.
        manager.release();
        manager = RadioDataManager.getInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A last update of 0 makes the cache look expired, so loadConfig tries the stopped server;
        // the asserts show the cached config id 1 and the "Ocean" theme are still used.
        SettingManager.setLastUpdate(app, 0);
        manager.loadConfig(app);
        assertEquals(1, manager.getUiConfig().getId());
        assertEquals("Ocean", manager.getCurrentTheme(app).getName());
    }

    @Test
    public void cacheExpiryDecidesWhenLastUpdateAdvances() {
        long hourAgo = System.currentTimeMillis() - 3600_000L;
        SettingManager.setLastUpdate(app, hourAgo);
        manager.loadConfig(app);
        // One hour is under the six-hour limit, so the stored time stays unchanged.
        assertEquals("6 hours have not passed: no reload", hourAgo, SettingManager.getLastUpdate(app));
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600_000L;
        SettingManager.setLastUpdate(app, sevenHoursAgo);
        manager.loadConfig(app);
        // Seven hours is over the limit, so a reload runs and moves the stored time past hourAgo,
        // even though no stub server is started in this test.
        assertTrue(SettingManager.getLastUpdate(app) > hourAgo);
    }

    @Test
    public void searchMatchesNamesAndTagsIgnoringCase() {
        // The upper-case query still finds two radios by name, so matching ignores case.
        ArrayList<RadioModel> byName = manager.searchRadios(app, "JAZZ").getListModels();
        assertEquals(2, byName.size());
        ArrayList<RadioModel> byTag = manager.searchRadios(app, "sleep").getListModels();
        assertEquals(1, byTag.size());
        assertEquals("Rain Sounds Radio", byTag.get(0).getName());
        // A query with no match gives an empty list, not null.
        assertEquals(0, manager.searchRadios(app, "no such station").getListModels().size());
    }

    @Test
    public void genreSearchClonesEachRadioOnce() {
        ArrayList<RadioModel> meditation = manager.searchRadiosByGenre(app, 5).getListModels();
        assertEquals(2, meditation.size());
        RadioModel first = meditation.get(0);
        first.setFavorite(true);
        assertFalse("a clone, not the parsed instance",
                manager.searchRadiosByGenre(app, 5).getListModels().get(0).isFavorite());
        // Genre 0 gives a null list, unlike a failed text search.
        assertNull(manager.searchRadiosByGenre(app, 0).getListModels());
    }

    @Test
    public void favoritesAreFlaggedOnReadAndSyncedIntoOtherLists() {
        manager.putCacheList(5, radios(1, 2));
        // addToCache puts radio 3 at the front of list 5, and getCachedList then flags every item
        // as a favorite, although radios() built them unflagged.
        manager.addToCache(5, radio(3));
        ArrayList<RadioModel> favorites = (ArrayList<RadioModel>) manager.getCachedList(5);
        assertEquals(3, favorites.get(0).getId());
        for (RadioModel model : favorites) assertTrue(model.isFavorite());

        ArrayList<RadioModel> chart = radios(2, 4);
        chart.get(1).setFavorite(true);
        // The flag follows whether the id is in list 5: radio 2 is in it and becomes true, and
        // radio 4 was preset true but is not in it, so it is cleared.
        manager.syncFavorites(chart, 5);
        assertTrue(chart.get(0).isFavorite());
        assertFalse(chart.get(1).isFavorite());

        // Returns the index of the matching id (radio 4 is at index 1), or -1 when no radio has
        // that id.
        assertEquals(1, manager.setRadioFavorite(chart, 4, true));
        assertTrue(chart.get(1).isFavorite());
        assertEquals(-1, manager.setRadioFavorite(chart, 9, true));

        manager.putCacheList(2, chart);
        manager.putCacheList(5, radios(4));
        // With list 5 now holding only radio 4, refreshing list 2 turns radio 2 off and radio 4
        // on.
        manager.refreshList(app, 2);
        ArrayList<RadioModel> reread = (ArrayList<RadioModel>) manager.getCachedList(2);
        assertFalse(reread.get(0).isFavorite());
        assertTrue(reread.get(1).isFavorite());
    }

    @Test
    public void storageDirsFollowPermissionAndCachedListsStay() {
        File cacheDir = app.getCacheDir();
        assertEquals(cacheDir, manager.getStorageDir(app));
        assertEquals(new File(cacheDir, ".temp"), manager.getTempDirQuietly(app));
        // Without the storage permission every directory is under the app cache dir, and
        // getRecordsDir creates the records folder.
        assertTrue(manager.getRecordsDir(app).isDirectory());
        assertEquals(new File(cacheDir, "records"), manager.getRecordsDir(app));
        manager.putCacheList(5, radios(1, 2));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File records = manager.getRecordsDir(app); // on mobile data
        // With the permission granted, the records directory moves under a folder named
        // radiorelax.
        assertEquals("radiorelax", records.getParentFile().getName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Switching to Wi-Fi does not move the records directory again.
        assertEquals(records, manager.getRecordsDir(app));
        manager.release();
        // List 5 still has its two radios after release, so the cache outlives the instance.
        assertEquals(2, RadioDataManager.getInstance(app).getCachedList(5).size());
    }
}
