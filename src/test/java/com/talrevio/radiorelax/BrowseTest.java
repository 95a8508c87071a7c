/*
 * Robolectric tests that run the app through AppRunner against the stub server: top-chart sections
 * and paging, online and offline, podcasts, genres, countries, search, themes and recordings, with
 * playback checked through ServiceRunner. Each test launches its own main screen into main. The
 * helpers wait until no loading fragment remains, then find the list of the current tab or detail
 * screen and assert the title and tab bar it shows.
 */
package com.talrevio.radiorelax;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.talrevio.radiorelax.AppRunner.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.*;
import com.talrevio.radiorelax.dataMng.RadioDataManager;
import com.talrevio.radiorelax.fragment.FragmentTopRadios;
import com.talrevio.radiorelax.model.*;

import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * One stub server runs for the whole class and is stopped by the rule afterwards.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppRunner.server();
    private final AppRunner runner = new AppRunner();
    /**
     * Set again after each recreate, because the controller then holds a new activity instance.
     */
    private XMultiRadioMainActivity main;

    @After
    public void tearDown() {
        // The stop action only takes effect once runner.service.run() has handled it, before the
        // data manager is released.
        main.startMusicService(".action.ACTION_STOP");
        runner.service.run();
        RadioDataManager.getInstance(main).release();
    }

    private void tap(View view) throws InterruptedException {
        // Waiting for the loading fragments to go means the next screen's data has arrived before
        // any assertion.
        view.performClick();
        runner.await(() -> !main.hasLoadingFragment());
    }

    private RecyclerView tab(int index) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        runner.await(() -> !main.hasLoadingFragment());
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Asks the pager's adapter for the page at index and takes its fragment's list.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).requireView().findViewById(R.id.recycler_view);
    }

    private RecyclerView detail() {
        // Uses the fragment whose tag the main screen reports as current.
        return main.getSupportFragmentManager().findFragmentByTag(main.getCurrentFragmentTag()).requireView().findViewById(R.id.recycler_view);
    }

    /** Top chart section 0 editor's choice, 1 new releases, 2 podcasts: its title row, or its list. */
    private View section(int index, boolean list) throws InterruptedException {
        // Titles and lists alternate inside layout_header, so section 2's list is child 2*2+1 = 5.
        return ((ViewGroup) row(tab(0), 0).findViewById(R.id.layout_header)).getChildAt(index * 2 + (list ? 1 : 0));
    }

    /** The detail screen of this title, or (null) the tabs with their title and search item. */
    private void shown(String title) {
        // Idling the main looper applies pending title and menu updates before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title != null ? title : "Radio Relax", main.getSupportActionBar().getTitle().toString());
        assertEquals(title == null, main.findViewById(R.id.tab_layout).isShown());
        assertTrue(title != null || ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_search).isVisible());
    }

    private void back(String title) {
        // Each back press is followed by a check of the screen it led to.
        main.onBackPressed();
        shown(title);
    }

    private String played() {
        runner.service.run();
        // Runs the service, then advances time past the player's preparation delay before checking
        // that playback started.
        runner.service.idleFor(ServiceRunner.PREPARE_MS + 100);
        assertTrue(MusicPlayerManager.getInstance().isPlaying());
        return ((RadioModel) MusicPlayerManager.getInstance().getCurrentModel()).getName();
    }

    private static boolean noResult(RecyclerView list) {
        // The no-result view sits beside the list, inside the list's parent.
        return ((View) list.getParent()).findViewById(R.id.tv_no_result).isShown();
    }

    private static void scrollToEnd(RecyclerView list) {
        // The last position is the footer whenever one is shown; idling lays out the scroll that
        // triggers the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h360dp") // a first page of 4 fills the screen: its footer shows on scrolling
    public void topChartSectionsPageOnlineToTheEndRestoreAndPlayWithTheSectionAsQueue() throws Exception {
        main = runner.launch();
        // Sets a page size of 4 in the arguments of every FragmentTopRadios attached to the main
        // screen's own manager; false leaves child managers out.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                if (f instanceof FragmentTopRadios) f.requireArguments().putInt("number_item_page", 4);
            }
        }, false);
        tap(section(0, false).findViewById(R.id.tv_see_more));
        shown("Editor's choice");
        RecyclerView list = detail();
        // 6 items after the second page are the six names below, so no footer remains.
        assertEquals(5, list.getAdapter().getItemCount()); // 4 and the footer
        scrollToEnd(list);
        // Waits for the second page instead of checking at once, because it loads asynchronously.
        runner.await(() -> list.getAdapter().getItemCount() == 6);
        scrollToEnd(list);
        assertEquals(asList("Ocean Breeze FM", "Midnight Jazz Lounge", "Lofi Study Beats", "Deep House Sunset",
                "Bossa Nova Cafe", "Symphony Classics"), names(list));
        back(null);

        // The network goes off before new releases are opened for the first time.
        runner.setOnline(false);
        tap(section(1, false).findViewById(R.id.tv_see_more));
        assertTrue(noResult(detail())); // not the editor's choices cached
        back(null);
        runner.setOnline(true);
        tap(section(1, false).findViewById(R.id.tv_see_more));
        RecyclerView releases = detail();
        // Offline after the first page has loaded, so the next page request finds no network.
        runner.setOnline(false);
        scrollToEnd(releases);
        runner.await(() -> releases.getAdapter().getItemCount() == 4); // no page offline, the footer goes
        runner.setOnline(true);
        runner.await(() -> { // online the next scroll to the end loads the page
            // Scrolling away and back re-triggers the end-of-list check; await repeats this until
            // the page arrives.
            releases.scrollBy(0, -1);
            releases.scrollBy(0, 1);
            return releases.getAdapter().getItemCount() == 5;
        });

        // the screen restores its section from its arguments, once on the stack
        runner.mainController.recreate().windowFocusChanged(true);
        // recreate builds a new activity, so main has to be fetched again.
        main = runner.mainController.get();
        runner.await(() -> !main.hasLoadingFragment());
        // Its first item shows the screen came back as new releases, not as the editor's choices.
        assertEquals("Rain Sounds Radio", names(detail()).get(0));
        shown("New releases");
        assertFalse(((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        back(null);

        // A row of section 0's horizontal list starts playback with that section as the queue.
        row((RecyclerView) section(0, true), 1).performClick();
        assertEquals("Midnight Jazz Lounge", played());
        // The sixth queue entry belongs to the editor's choices, so the whole section was queued,
        // not only the visible rows.
        assertEquals(12, MusicPlayerManager.getInstance().getPlaylist().get(5).getId()); // the 6 editor's choices
    }

    @Test
    public void topChartWithoutNewReleasesShowsTheOtherSections() throws Exception {
        // the stub server's answers through a second port, the chart's new releases dropped
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Forwards each request's path and query to the stub server and returns its JSON; for
        // top_chart, newReleases is removed from the first entry of datas.
        proxy.createContext("/", ex -> {
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(
                    new URL("http://127.0.0.1:18089" + ex.getRequestURI()).openStream())).getAsJsonObject();
            if (ex.getRequestURI().getPath().endsWith("top_chart")) {
                answer.getAsJsonArray("datas").get(0).getAsJsonObject().remove("newReleases");
            }
            byte[] body = answer.toString().getBytes();
            // Sends the exact body length as the content length, then closes the exchange.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        try {
            main = runner.launch();
            // Points the loaded config's endpoint at the proxy by reflection; the recreate below
            // then reloads through it.
            Field url = ConfigureModel.class.getDeclaredField("urlEndPoint");
            url.setAccessible(true);
            url.set(main.dataManager.getConfigModel(), "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
            runner.mainController.recreate().windowFocusChanged(true);
            main = runner.mainController.get();
            runner.await(() -> !main.hasLoadingFragment());
            // With new releases gone, the podcasts section moves into slot 1.
            assertEquals("Trending podcasts", ((TextView) section(1, false).findViewById(R.id.tv_title)).getText().toString());
            // The radios under the sections still load.
            assertEquals("Lofi Study Beats", names(tab(0)).get(0)); // the top radios below
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void podcastsGenresAndCountriesOpenTheirListsPlayAndGoBackOneByOne() throws Exception {
        main = runner.launch();
        ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_themes, 0);
        tap(section(2, false).findViewById(R.id.tv_see_more));
        // Seven podcasts are listed on the see-more screen.
        assertEquals(7, names(detail()).size());
        shown("Trending podcasts");
        View podcast = row(detail(), 0);
        assertEquals(0xffeeeeee, ((TextView) podcast.findViewById(R.id.tv_name)).getCurrentTextColor()); // dark mode
        // Tapping a podcast opens its own list of three items.
        tap(podcast);
        assertEquals(3, names(detail()).size());
        shown("Sleep Stories Tonight");
        row(detail(), 1).performClick();
        assertEquals("A Night Train North", played());
        // Back steps one screen at a time: episodes, then podcasts, then tabs.
        back("Trending podcasts");
        back(null);

        runner.setOnline(false);
        // Offline, the genres tab shows its no-result view.
        assertTrue(noResult(tab(2)));
        runner.setOnline(true);
        // Switches away to tab 0 and back to genres once the network is on again, then checks the
        // genres list.
        tab(0);
        RecyclerView genres = tab(2);
        assertEquals("Jazz", names(genres).get(2));
        // Opens the Jazz genre, which holds two radios.
        tap(row(genres, 2));
        assertEquals(asList("Midnight Jazz Lounge", "Bossa Nova Cafe"), names(detail()));
        row(detail(), 1).performClick();
        assertEquals("Bossa Nova Cafe", played());
        back(null);

        RecyclerView countries = tab(3);
        assertEquals(asList("United States", "United Kingdom", "Germany"), names(countries).subList(0, 3));
        // Germany, the third country, lists two items; the first one opens a list of its own.
        tap(row(countries, 2));
        assertEquals(asList("Klassik im Gespraech", "Waldgeraeusche"), names(detail()));
        tap(row(detail(), 0));
        assertEquals(asList("Brahms am Abend"), names(detail()));
        // Back from that inner list returns to the Germany screen, and back again returns to the
        // tabs.
        back("Germany");
        back(null);
    }

    @Test
    public void searchFindsNamesAndTagsInOneScreen() throws Exception {
        main = runner.launch();
        SearchView search = main.findViewById(R.id.action_search);
        // Expands the search view, then setQuery with true submits the query.
        search.setIconified(false);
        search.setQuery("radio", true);
        runner.await(() -> !main.hasLoadingFragment());
        RecyclerView results = detail();
        assertEquals(asList("Rain Sounds Radio", "Country Roads Radio"), names(results));
        search.setIconified(false);
        search.setQuery("AMBIENT", true); // in tags only
        runner.await(() -> !main.hasLoadingFragment());
        // The second search reuses the same results screen and list instead of opening a new one.
        assertSame(results, detail());
        assertEquals(asList("Ocean Breeze FM", "Meditation Bells"), names(results));
        search.setQuery("", true);
        // Submitting an empty query leaves the two previous results in place.
        assertEquals(2, names(results).size());
        search.setQuery("no such radio", true);
        runner.await(() -> !main.hasLoadingFragment());
        assertTrue(noResult(results));
        // Even with no results, the screen keeps the Search title and hides the tabs.
        shown("Search");

    }

    @Test
    public void themesTabOfTheUiConfigAppliesAThemeAndRecordingsPlayNewestFirst() throws Exception {
        // Two recordings are written before launch; Newer.mp3 gets the later modified time.
        Context app = RuntimeEnvironment.getApplication();
        RadioDataManager dataManager = RadioDataManager.getInstance(app);
        for (String name : asList("Older.mp3", "Newer.mp3")) {
            File file = new File(dataManager.getRecordsDir(app), name);
            Files.write(file.toPath(), new byte[1000]);
            file.setLastModified(name.startsWith("N") ? 1_700_000_000_000L : 1_600_000_000_000L);
        }
        // a UI config with themes, cached by an earlier run and still fresh
        dataManager.putCacheList(6, new ArrayList<>(asList(new Gson().fromJson("{uiGenre:5,uiCountry:1}", UIConfigModel.class))));
        // Marking the last update as now keeps the cached UI config in use at launch.
        SettingManager.setLastUpdate(app, System.currentTimeMillis());
        main = runner.launch();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> labels = new ArrayList<>();
        // Reads the tab labels in order.
        for (int i = 0; i < tabs.getTabCount(); i++) labels.add(tabs.getTabAt(i).getText().toString());
        assertEquals(asList("Top chart", "Favorites", "Themes", "Discover", "Podcasts", "Recorded"), labels);

        RecyclerView themes = tab(2); // the pages in step with the labels
        assertEquals(asList("Ocean", "Sunset", "Forest", "Lavender"), names(themes));
        tap(row(themes, 1));
        // The second theme row stores theme id 2.
        assertEquals(2, SettingManager.getThemeId(app));
        // The background becomes a gradient whose two colours are the chosen theme's start and end
        // colours.
        assertArrayEquals(new int[]{Color.parseColor("#FF512F"), Color.parseColor("#F09819")},
                ((GradientDrawable) ((ImageView) main.findViewById(R.id.img_background)).getDrawable()).getColors());

        RecyclerView recorded = tab(5);
        // Recordings are listed newest first by modified time.
        assertEquals(asList("Newer.mp3", "Older.mp3"), names(recorded));
        row(recorded, 0).performClick();
        // A played recording reports its file name as the current name.
        assertEquals("Newer.mp3", played());
    }
}
