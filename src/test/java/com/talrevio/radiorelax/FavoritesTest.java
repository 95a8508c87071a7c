/*
 * Robolectric tests for favoriting stations from the top chart, its sections, detail lists and the
 * player, and for reordering, upload after sign-in, the drawer header and putting the favorites
 * tab first. setUp launches main; tearDown stops the music service and releases the data manager
 * so playback and data work do not carry into the next test. Heart taps go through tap(), which
 * waits for the disk executor and then idles the main looper so posted list updates show before
 * the asserts. The main field is replaced whenever sign-in or restart leaves a new main activity,
 * and every helper reads the current one.
 */
package com.talrevio.radiorelax;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.talrevio.radiorelax.AppRunner.*;

import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;
import com.talrevio.radiorelax.fragment.*;
import com.talrevio.radiorelax.model.RadioModel;

import org.junit.*;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.CountDownLatch;

import unnamed.*;

/** Favorites, cloud favorites, sign-in and profile, from the launcher with the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @ClassRule
    public static final ExternalResource SERVER = AppRunner.server();
    /**
     * Station names that recur across tests, used in expected favorites lists.
     */
    private static final String LOFI = "Lofi Study Beats", DEEP = "Deep House Sunset";
    private final AppRunner runner = new AppRunner();
    private XMultiRadioMainActivity main;

    @Before
    public void setUp() throws Exception {
        main = runner.launch();
    }

    @After
    public void tearDown() {
        // Stops any playback the test started; runner.service.run() then carries out the queued
        // service work.
        main.startMusicService(".action.ACTION_STOP");
        runner.service.run();
        main.dataManager.release();
    }

    @Test
    public void heartOnEveryListShowsEverywhere() throws Exception {
        RecyclerView top = runner.list(FragmentTopChart.class);
        // Top row 1 and item 2 of the first section's list are the same station, so liking one
        // marks the other.
        tap(heart(top, 1));
        assertTrue(heart(section(top), 2).isLiked());
        tap(heart(section(top), 0));
        // Section item 0 and top row 4 are likewise the same station.
        assertTrue(heart(top, 4).isLiked());
        // See more on the header row opens a detail list; the hearts there follow the likes
        // already made.
        row(top, 0).findViewById(R.id.tv_see_more).performClick();
        loaded();
        RecyclerView detail = runner.list(FragmentTopRadios.class);
        assertTrue("flags follow list 5", heart(detail, 0).isLiked() && heart(detail, 2).isLiked());
        tap(heart(detail, 1));
        main.onBackPressed();
        assertTrue(heart(section(top), 1).isLiked());
        // Three stations were liked, one each from the top list, a section and the detail list.
        List<String> favorites = asList("Midnight Jazz Lounge", "Ocean Breeze FM", LOFI);
        assertEquals(favorites, names(openFavorites()));

        // Playing top row 1 and then unliking in the full player clears both list hearts and
        // removes the last name from favorites.
        row(top, 1).performClick();
        runner.service.run();
        main.findViewById(R.id.layout_small_control).performClick();
        LikeButton player = main.binding.content.playerLayout.layoutDragDrop.findViewById(R.id.btn_favorite);
        assertTrue(player.isLiked());
        tap(player);
        assertFalse(heart(top, 1).isLiked() || heart(section(top), 2).isLiked());
        assertEquals(favorites.subList(0, 2), names(runner.list(FragmentFavorite.class)));
    }

    @Test
    public void favoritesPlayAsQueueAndPersistInTheDraggedOrder() throws Exception {
        openFavorites();
        for (int i = 1; i <= 2; i++) tap(heart(runner.list(FragmentTopChart.class), i));
        RecyclerView favorites = openFavorites();
        assertEquals(asList(DEEP, LOFI), names(favorites));
        // Zero width would mean the name is not laid out in the grid cell.
        assertTrue("name shown in the grid", row(favorites, 1).findViewById(R.id.tv_name).getWidth() > 0);
        // By touch: the second cell's handle onto the first, in the same row of the two-column grid.
        int[] handle = new int[2], at = new int[2];
        // Station cells start at position 1; row 0 of this list holds the cloud favorites entry.
        row(favorites, 2).findViewById(R.id.img_drag).getLocationInWindow(handle);
        favorites.getLocationInWindow(at);
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Coordinates are relative to the list, 8 px inside the handle; each move shifts 40 px
            // left up to 200 px after five steps, the up at step 6 stays at 200 px, and event
            // times step 20 ms.
            favorites.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, handle[0] - at[0] + 8 - Math.min(i, 5) * 40, handle[1] - at[1] + 8, 0));
            idle();
        }
        // Gives time-based work a second on the service clock before the new order is read.
        runner.service.idleFor(1000);
        assertEquals(asList(LOFI, DEEP), names(favorites));

        restart();
        favorites = openFavorites();
        assertEquals("the whole list saved as shown", asList(LOFI, DEEP), names(favorites));
        // Tapping the second cell queues the whole favorites list, equal to the data manager's
        // cached list 5, and plays the tapped station.
        row(favorites, 2).performClick();
        runner.service.run();
        assertEquals(main.dataManager.getCachedList(5), MusicPlayerManager.getInstance().getPlaylist());
        assertEquals(DEEP, ((RadioModel) MusicPlayerManager.getInstance().getCurrentModel()).getName());
    }

    @Test
    public void uploadSignsInFirstThenSendsToTheCloud() throws Exception {
        tap(heart(runner.list(FragmentTopChart.class), 2));
        tap(heart(runner.list(FragmentTopChart.class), 1));
        // Uploading while signed out asks for sign-in first; the negative button cancels it.
        row(openFavorites(), 2).findViewById(R.id.btn_upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse("sign-in cancelled", SettingManager.isSignedIn(main));
        row(runner.list(FragmentFavorite.class), 2).findViewById(R.id.btn_upload).performClick();
        signIn("Ann Lee");
        RecyclerView favorites = runner.list(FragmentFavorite.class);
        // Signed in, row 1's upload succeeds and its third text becomes Uploaded.
        assertEquals("Uploaded to your cloud favorites", upload(favorites));
        assertEquals("Uploaded", texts(row(favorites, 1)).get(2));
        row(favorites, 0).findViewById(R.id.layout_cloud_fav).performClick();
        loaded();
        // Only row 1's station reaches the cloud list; the row 2 upload that triggered sign-in
        // sent nothing.
        assertEquals("nothing sent before sign-in", asList(LOFI), names(runner.list(FragmentCloudFavorite.class)));
    }

    @Test
    public void drawerHeaderSignsInThenOpensTheProfile() throws Exception {
        assertEquals(asList("Radio Relax", "Tap to sign in"), texts(header()));
        header().findViewById(R.id.tv_info_member).performClick();
        signIn("Bo Chen");
        assertEquals(asList("Bo Chen", "Tap to see your profile"), texts(header()));
        // Tapping the signed-in name finishes main and starts the profile screen; back from the
        // profile starts main anew rather than returning to the finished one.
        header().findViewById(R.id.tv_user_name).performClick();
        assertTrue(main.isFinishing());
        XRadioProfileActivity profile = (XRadioProfileActivity) runner.next(main).get();
        assertEquals(asList("Profile", "Bo Chen"), texts(profile.findViewById(android.R.id.content)));
        profile.onBackPressed();
        assertEquals(XMultiRadioMainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favoritesFirstSwitchMovesTheTabAtOnce() throws Exception {
        // One favorite makes the favorites tab show a row when it moves to the front.
        tap(heart(runner.list(FragmentTopChart.class), 1));
        setFavoritesFirst(true);
        assertEquals(asList("Favorites", "Top chart"), texts(main.findViewById(R.id.tab_layout)).subList(0, 2));
        assertEquals("the first tab loads at once", asList(LOFI), names(runner.list(FragmentFavorite.class)));

        setFavoritesFirst(false);
        assertEquals(asList("Top chart", "Favorites"), texts(main.findViewById(R.id.tab_layout)).subList(0, 2));
        // The top chart is back in front with its sections.
        assertTrue(texts(runner.list(FragmentTopChart.class)).contains("Editor's choice"));
    }

    private void loaded() throws InterruptedException {
        runner.await(() -> !main.hasLoadingFragment());
    }

    private void setFavoritesFirst(boolean on) throws InterruptedException {
        drawer().getMenu().performIdentifierAction(R.id.action_fav_display, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CompoundButton favoritesFirst = dialog.findViewById(R.id.sw_fav_display);
        // Clicks only when the switch differs from the wanted state, so calling it twice with the
        // same value changes nothing.
        if (favoritesFirst.isChecked() != on) favoritesFirst.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        loaded();
    }

    private NavigationView drawer() {
        return main.findViewById(R.id.navigation_view);
    }

    private View header() {
        return drawer().getHeaderView(0);
    }

    /**
     * Resetting first means the wait below ends only on a toast from this click, not an older one.
     */
    private String upload(RecyclerView favorites) throws InterruptedException {
        ShadowToast.reset();
        row(favorites, 1).findViewById(R.id.btn_upload).performClick();
        runner.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the name in the sign-in dialog, presses "Sign in" and waits for the rebuilt main screen. */
    private void signIn(String name) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        XMultiRadioMainActivity old = main;
        // The old instance is held in a local so the wait compares against it, not against the
        // field that is reassigned next.
        runner.await(() -> runner.mainController.get() != old);
        main = runner.mainController.get();
        loaded();
    }

    /** A new main screen from the launcher over the stored data only. */
    private void restart() throws InterruptedException {
        // Tearing down and releasing before the launch means anything not yet persisted is gone
        // when the new screen loads.
        runner.mainController.pause().stop().destroy();
        main.dataManager.release();
        main = runner.launch();
    }

    private RecyclerView openFavorites() throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        loaded();
        return runner.list(FragmentFavorite.class);
    }

    /** Taps (if given a view), waits for the disk thread's favorite work, runs what it posted. */
    private void tap(View view) throws InterruptedException {
        view.performClick();
        CountDownLatch done = new CountDownLatch(1);
        AppExecutors.getInstance().diskIO().execute(done::countDown);
        runner.await(() -> done.getCount() == 0);
        idle();
    }

    private static RecyclerView section(RecyclerView top) {
        // The first top-chart row's header holds the sections; its child 1 is the list under the
        // first section.
        return (RecyclerView) ((ViewGroup) row(top, 0).findViewById(R.id.layout_header)).getChildAt(1);
    }

    private static LikeButton heart(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.btn_favorite);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
