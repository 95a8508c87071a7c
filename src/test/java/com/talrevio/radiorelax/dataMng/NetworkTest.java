package com.talrevio.radiorelax.dataMng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.talrevio.radiorelax.itunes.model.PodCastModel;
import com.talrevio.radiorelax.model.*;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.IOException;
import java.util.ArrayList;

import io.reactivex.Observable;
import stubserver.StubServer;
import unnamed.*;

/** The network calls against the stub server of stubs/server, on config.json's port. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static StubServer server;
    private Application app;
    private RadioDataManager manager;
    private String url;
    private String key;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = RadioDataManager.getInstance(app);
        manager.loadConfig(app);
        url = manager.getUrlEndPoint();
        key = manager.getApiKey();
        ITunesNetUtils.setBaseUrl(manager.getConfigModel().getPodcastUrl());
    }

    @After
    public void tearDown() {
        RadioDataManager.getInstance(app).release();
    }

    private static long[] ids(ResultModel<RadioModel> result) {
        return result.getListModels().stream().mapToLong(RadioModel::getId).toArray();
    }

    @Test
    public void topChartSectionsAndTopRadiosPages() {
        TopRadioModel chart = XRadioNetUtils.getTopChart(app, url, key, 3).firstModel();
        assertEquals(-1, chart.getListEditorChoices().getStatus());
        assertEquals("Editor's choice", chart.getListEditorChoices().getMsg());
        assertArrayEquals(new long[]{1, 2, 5}, ids(chart.getListEditorChoices()));
        assertEquals(-2, chart.getListNewReleases().getStatus());
        assertArrayEquals(new long[]{4, 7, 3}, ids(chart.getListNewReleases()));

        ResultModel<RadioModel> first = XRadioNetUtils.getTopRadios(app, url, key, 0, 3);
        assertArrayEquals("most listeners first", new long[]{5, 7, 4}, ids(first));
        assertEquals(url + "stream/5", first.firstModel().getLinkRadio(url));
        assertArrayEquals(new long[]{8, 10}, ids(XRadioNetUtils.getTopRadios(app, url, key, 10, 5)));
        assertEquals(401, XRadioNetUtils.getTopRadios(app, url, "wrong key", 0, 3).getStatus());
    }

    @Test
    public void radiosByTopTypeGenreAndSearchArePaged() {
        assertArrayEquals(new long[]{5, 7}, ids(XRadioNetUtils.getRadiosByTopType(app, url, key, "editor", 2, 2)));
        assertArrayEquals(new long[]{4, 7}, ids(XRadioNetUtils.getRadiosByTopType(app, url, key, "new_release", 0, 2)));
        assertEquals("Relax", XRadioNetUtils.getGenres(app, url, key).firstModel().getName());
        assertArrayEquals(new long[]{4, 10}, ids(XRadioNetUtils.getRadiosByGenre(app, url, key, 5, 0, 10)));
        assertArrayEquals(new long[]{9}, ids(XRadioNetUtils.searchRadios(app, url, key, "JAZZ", 1, 10)));
    }

    @Test
    public void podcastDirectoryByCountryAndEpisodes() {
        ArrayList<PodCastModel> top = ITunesNetUtils.getTopModels("", "podcasts", "top-podcasts", 5)
                .getFeedModel().getListPodcast();
        assertEquals(5, top.size());
        assertEquals("Sleep Stories Tonight", top.get(0).getName());
        assertEquals(2, ITunesNetUtils.getTopModels("United Kingdom", "podcasts", "top-podcasts", 50)
                .getFeedModel().getListPodcast().size());
        assertEquals(0, ITunesNetUtils.getTopModels("France", "podcasts", "top-podcasts", 50)
                .getFeedModel().getListPodcast().size());
        assertEquals(6, ITunesNetUtils.getCountries().getListModels().size());

        RadioModel episode = ITunesNetUtils.getEpisodes(top.get(0).getId()).firstModel();
        assertTrue(episode.isPodCast());
        assertEquals(95_000, episode.getDuration());
        assertEquals("http://127.0.0.1:18089/podcasts/audio/1001", episode.getLinkRadio(url));
    }

    @Test
    public void favoritesAreSentOnSubscribeForTheSignedInUser() {
        SettingManager.saveUser(app, "user-" + System.nanoTime(), "Ann", null);
        Observable<ResultModel> request = FavoriteRepository.syncFavorite(app, 7, "fav", 1);
        assertEquals(0, FavoriteRepository.getCloudFavorites(app, 0, 10).getListModels().size());
        assertTrue(request.blockingFirst().isResultOk());
        FavoriteRepository.syncFavorite(app, 3, "fav", 1).blockingFirst();
        assertArrayEquals("newest first", new long[]{3, 7}, ids(FavoriteRepository.getCloudFavorites(app, 0, 10)));
        assertArrayEquals(new long[]{7}, ids(FavoriteRepository.getCloudFavorites(app, 1, 10)));

        SettingManager.saveUser(app, null, null, null);
        assertFalse(FavoriteRepository.syncFavorite(app, 7, "fav", 1).blockingFirst().isResultOk());
    }

    @Test
    public void serverDownLeavesCachedConfigAndFailsEveryCall() throws IOException {
        assertEquals("the server's UI config", 1, manager.getUiConfig().getId());
        server.stop();
        try {
            manager.release();
            manager = RadioDataManager.getInstance(app);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SettingManager.setLastUpdate(app, 0);
            manager.loadConfig(app);
            assertEquals(1, manager.getUiConfig().getId());
            assertEquals("Ocean", manager.getCurrentTheme(app).getName());

            assertNull(XRadioNetUtils.getTopChart(app, url, key, 3));
            assertNull(XRadioNetUtils.getTopRadios(app, url, key, 0, 3));
            assertNull(XRadioNetUtils.getRadiosByTopType(app, url, key, "editor", 0, 3));
            assertNull(XRadioNetUtils.getGenres(app, url, key));
            assertNull(XRadioNetUtils.getRadiosByGenre(app, url, key, 5, 0, 3));
            assertNull(XRadioNetUtils.searchRadios(app, url, key, "jazz", 0, 3));
            assertNull(ITunesNetUtils.getTopModels("", "podcasts", "top-podcasts", 5));
            assertNull(ITunesNetUtils.getCountries());
            assertNull(ITunesNetUtils.getEpisodes(101));
            assertNull(FavoriteRepository.getCloudFavorites(app, 0, 10));
            FavoriteRepository.syncFavorite(app, 7, "fav", 1).test().assertError(IOException.class);
        } finally {
            server = StubServer.start(18089);
        }
    }
}
