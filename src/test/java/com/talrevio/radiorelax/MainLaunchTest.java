/*
 * Robolectric check of a cold launch: the main screen shows five tabs in default order and the
 * first tab fills with sections from the server. After selecting the third tab and recreating the
 * activity, the new instance read back from the controller keeps that tab and its content.
 */
package com.talrevio.radiorelax;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.google.android.material.tabs.TabLayout;

import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {

    @ClassRule
    public static final ExternalResource SERVER = AppRunner.server();

    @Test
    public void startShowsTabsAndTopChartFromServerAndKeepsTabOnRecreate() throws Exception {
        AppRunner runner = new AppRunner();
        XMultiRadioMainActivity main = runner.launch();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) labels.add(tabs.getTabAt(i).getText().toString());
        assertEquals(asList("Top chart", "Favorites", "Discover", "Podcasts", "Recorded"), labels);
        List<String> texts = AppRunner.texts(main.findViewById(R.id.view_pager));
        // The first section title, its see-more link and its first station.
        assertEquals(asList("Editor's choice", "See more", "Ocean Breeze FM"), texts.subList(0, 3));
        assertTrue(texts.contains("New releases") && texts.contains("Trending podcasts"));

        tabs.getTabAt(2).select();
        runner.await(() -> !main.hasLoadingFragment());
        // Recreate destroys this activity, so the selection has to be restored in the new
        // instance.
        runner.mainController.recreate();
        XMultiRadioMainActivity again = runner.mainController.get();
        runner.await(() -> !again.hasLoadingFragment());
        assertEquals(2, ((TabLayout) again.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(AppRunner.texts(again.findViewById(R.id.view_pager)).contains("Jazz"));
    }
}
