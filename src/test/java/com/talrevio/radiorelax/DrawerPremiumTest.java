/*
 * Robolectric tests that drive the main screen through its toolbar theme switch, the navigation
 * drawer and the premium upgrade screen, checking colours, toasts, dialogs, sent intents and the
 * stored member level. Each test launches the main activity through an AppRunner and uses
 * runner.next(from) to reach the activity that the given one started. The settle helper runs the
 * main looper and redraws so drawer slides and menu rebuilds finish before anything is asserted.
 * theme() folds the visible theme into one string, so a whole theme can be compared in a single
 * assert.
 */
package com.talrevio.radiorelax;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.drawable.*;
import android.media.audiofx.AudioEffect;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.navigation.NavigationView;

import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import unnamed.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class DrawerPremiumTest {

    /**
     * One server resource for the whole class: as a ClassRule ExternalResource it starts before
     * the first test and stops after the last.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppRunner.server();

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();

    /** Runs the clock and draws (a drawer slides as it is drawn); the toolbar's menu. */
    private static Menu settle(Activity activity) {
        // Ten rounds of 50 ms advance the looper by half a second in all; drawing after each round
        // lets draw-driven animation, such as the drawer slide, move on.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
        // Read after settling so callers see the toolbar menu as rebuilt after any theme or screen
        // change.
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
    }

    private static Menu drawer(Activity activity) {
        // Drawer items are triggered straight through this menu with performIdentifierAction,
        // without opening the drawer.
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    private static int color(Activity activity, int id) {
        // The cast assumes a plain ColorDrawable background; any other drawable type throws
        // ClassCastException.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** The theme item, then the colours of background, tabs, a list row and the player's toolbar. */
    private static String theme(XMultiRadioMainActivity main) {
        ArrayList<View> rows = new ArrayList<>();
        // Collects the pager views showing that station name, so a list row's text colour can be
        // read; rows.get(0) below fails if no such row is shown.
        main.findViewById(R.id.view_pager).findViewsWithText(rows, "Ocean Breeze FM", View.FIND_VIEWS_WITH_TEXT);
        MenuItem item = settle(main).findItem(R.id.action_themes);
        // The background is either a solid colour or a gradient; for a gradient only its first
        // colour goes into the string.
        Drawable bg = ((ImageView) main.findViewById(R.id.img_background)).getDrawable();
        // The title is followed by whether the icon was built from the day-mode drawable, then
        // four colours; %x prints each int in hex without leading zeros, so a colour with alpha 4d
        // prints as 4d000000.
        return item.getTitle() + " " + (shadowOf(item.getIcon()).getCreatedFromResId() == R.drawable.ic_day_mode_24dp) + String.format(" %x %x %x %x",
                bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : ((GradientDrawable) bg).getColors()[0],
                color(main, R.id.tab_layout), ((TextView) rows.get(0)).getCurrentTextColor(), color(main, R.id.toolbar));
    }

    /** The premium screen that from started, its tiers listed. */
    private XRadioUpgradePremiumActivity premium(Activity from) throws InterruptedException {
        // The cast fails if the started activity is not the premium screen.
        XRadioUpgradePremiumActivity premium = (XRadioUpgradePremiumActivity) runner.next(from).get();
        // The tier list's adapter is not there at once, so the wait comes first; idling afterwards
        // lets the rows lay out before their texts are read.
        runner.await(() -> premium.mRecyclerView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return premium;
    }

    private static String texts(View view) {
        return String.join(" ", AppRunner.texts(view));
    }

    @Test
    public void darkModeSwitchesColoursAndBackAndSurvivesRestart() throws Exception {
        // Without the storage permission no server theme is kept; light mode returns to the plain one.
        XMultiRadioMainActivity main = runner.launch();
        // Both strings follow theme()'s layout: the item title, whether its icon is the day-mode
        // one, then background, tabs, row text and player toolbar colours.
        String light = "Dark mode false ff1565c0 ff1565c0 ff212121 ff1565c0";
        String dark = "Light mode true ff121212 4d000000 ffeeeeee ff1e1e1e";
        assertEquals(light, theme(main));
        settle(main).performIdentifierAction(R.id.action_themes, 0);
        // The switch shows a loading fragment while the screen rebuilds; checking colours before
        // it goes would read the old views.
        runner.await(() -> !main.hasLoadingFragment());
        assertEquals("Dark mode is on", ShadowToast.getTextOfLatestToast());
        assertEquals(dark, theme(main));

        // A second runner launches a new main activity over the same stored settings, so dark mode
        // has to come back from storage.
        XMultiRadioMainActivity restarted = new AppRunner().launch();
        assertEquals(dark, theme(restarted));
        settle(restarted).performIdentifierAction(R.id.action_themes, 0);
        runner.await(() -> !restarted.hasLoadingFragment());
        assertEquals("Light mode is on", ShadowToast.getTextOfLatestToast());
        assertEquals(light, theme(restarted));
    }

    /** Unpaid, then with a purchase: badge, no ad items, the buttons around the stored tier, top member's toast. */
    @Test
    public void premiumBuyingFailsUnpaidAndARecordedPurchaseMakesAMember() throws Exception {
        XMultiRadioMainActivity main = runner.launch();
        // Before any purchase every tier offers Buy now.
        drawer(main).performIdentifierAction(R.id.action_remove_ads, 0);
        XRadioUpgradePremiumActivity premium = premium(main);
        assertEquals("Bronze No ads for 1 month $1.99 Buy now Silver No ads for 1 year $9.99 Buy now Gold No ads for life $24.99 Buy now",
                texts(premium.mRecyclerView));
        ConnectivityManager cm = premium.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The real network is kept so it can be restored; with no active network the buy button
        // opens the no-connection dialog instead of starting a purchase.
        shadowOf(cm).setActiveNetworkInfo(null);
        premium.mRecyclerView.findViewById(R.id.btn_buy).performClick();
        assertEquals("Warning No internet connection. Open the Wi-Fi settings? Cancel Settings",
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(cm).setActiveNetworkInfo(network);
        // Online but with nothing bought, the purchase fails, the premium screen finishes and the
        // main screen comes back with member level 0.
        premium.mRecyclerView.findViewById(R.id.btn_buy).performClick();
        runner.await(premium::isFinishing);
        assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());
        main = (XMultiRadioMainActivity) runner.next(premium).get();
        assertEquals(0, SettingManager.getMemberLevel(main));

        // Records the yearly product as bought; after the premium screen is opened and left, main
        // shows the level-2 badge and hides both ad items.
        BillingProcessor.recordPurchase("radiorelax.premium.year");
        drawer(main).performIdentifierAction(R.id.action_remove_ads, 0);
        premium = premium(main);
        premium.onBackPressed();
        main = (XMultiRadioMainActivity) runner.next(premium).get();
        ImageView badge = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.img_member);
        assertEquals(R.drawable.ic_member_2, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertFalse(drawer(main).findItem(R.id.action_remove_ads).isVisible() || drawer(main).findItem(R.id.action_setting_ads).isVisible());
        // The item is now hidden, so it is selected through the listener directly.
        main.onNavigationItemSelected(drawer(main).findItem(R.id.action_remove_ads));
        premium = premium(main);
        // With the middle tier owned, the cheaper tier reads Included, the owned tier has no
        // button and only the top tier can still be bought.
        assertEquals("Bronze No ads for 1 month $1.99 Included Silver No ads for 1 year $9.99 Gold No ads for life $24.99 Buy now",
                texts(premium.mRecyclerView));
        premium.onBackPressed();
        main = (XMultiRadioMainActivity) runner.next(premium).get();

        // A stored purchased id of 3 makes the item show the top-tier toast, yet the premium
        // screen still opens and the member level read afterwards is still 2.
        SettingManager.setPurchasedId(main, 3);
        main.onNavigationItemSelected(drawer(main).findItem(R.id.action_remove_ads));
        assertEquals("You are already a Gold member", ShadowToast.getTextOfLatestToast());
        premium(main);
        assertEquals(2, SettingManager.getMemberLevel(main));
    }

    /** The drawer opens and closes, its items send their intents, a detail screen locks it; ad settings. */
    @Test
    public void drawerOpensSendsIntentsLocksOnDetailAndConsentLeadsToPremium() throws Exception {
        XMultiRadioMainActivity main = runner.launch();
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // Child 1 of the drawer layout is the panel whose open state and lock mode are checked.
        View nav = layout.getChildAt(1);
        Toolbar toolbar = main.findViewById(R.id.my_toolbar);
        ArrayList<View> button = new ArrayList<>();
        // The navigation button has no id, so it is found by its content description.
        toolbar.findViewsWithText(button, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        settle(main);
        assertTrue(layout.isDrawerOpen(nav));
        // Back with the drawer open closes the drawer and does not finish the activity.
        main.onBackPressed();
        settle(main);
        assertFalse(layout.isDrawerOpen(nav) || main.isFinishing());

        List<String> sent = new ArrayList<>();
        // Each item must start an activity; getNextStartedActivity removes the intent it returns,
        // so each pass reads the intent started by that item.
        for (int id : new int[]{R.id.action_rate_me, R.id.action_share, R.id.action_contact_us, R.id.action_visit_website,
                R.id.action_term_of_use, R.id.action_privacy_policy}) {
            drawer(main).performIdentifierAction(id, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // substring(22) drops the 22-character "android.intent.action." prefix, leaving for
            // example VIEW; a chooser is reported by its wrapped intent's action and text, any
            // other intent by its data URI.
            sent.add(intent.getAction().substring(22) + " " + (inner != null ? inner.getAction() + " " + inner.getStringExtra(Intent.EXTRA_TEXT) : intent.getData()));
        }
        String market = "https://play.google.com/store/apps/details?id=com.talrevio.radiorelax", site = "VIEW https://radio-app.example";
        // The wrapped action is not shortened, so the full Intent.ACTION_SEND appears after
        // CHOOSER.
        assertEquals(asList("VIEW " + market, "CHOOSER " + Intent.ACTION_SEND + " Listen with Radio Relax: " + market,
                "SENDTO mailto:support@radio-app.example", site, site + "/terms-conditions", site + "/privacy-policy/"), sent);
        // With no activity resolving the equalizer panel intent only a toast appears; once a
        // ResolveInfo is registered for it, the panel is started for result.
        drawer(main).performIdentifierAction(R.id.action_equalizer, 0);
        assertEquals("No equalizer found", ShadowToast.getTextOfLatestToast());
        Intent panel = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(panel, new ResolveInfo());
        drawer(main).performIdentifierAction(R.id.action_equalizer, 0);
        assertEquals(panel.getAction(), shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // See more opens a detail screen that locks the drawer closed and hides search; the
        // navigation button then goes back, restoring the app title, search and the unlocked
        // drawer.
        main.findViewById(R.id.tv_see_more).performClick();
        runner.await(() -> !main.hasLoadingFragment());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout.getDrawerLockMode(nav));
        assertFalse(settle(main).findItem(R.id.action_search).isVisible());
        button.get(0).performClick();
        assertTrue(settle(main).findItem(R.id.action_search).isVisible() && !layout.isDrawerOpen(nav));
        assertEquals("Radio Relax", toolbar.getTitle().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, layout.getDrawerLockMode(nav));

        drawer(main).performIdentifierAction(R.id.action_setting_ads, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ad-free version", form.getListView().getAdapter().getItem(2));
        // Position 2, the ad-free entry, finishes main and opens the premium screen.
        form.getListView().performItemClick(null, 2, 2);
        assertTrue(main.isFinishing() && premium(main) != null);
    }
}
