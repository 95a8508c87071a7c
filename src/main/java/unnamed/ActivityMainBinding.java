/*
 * Hand-written view binding for the main activity. inflate builds the layout without a parent, and
 * the constructor looks up the drawer, the navigation view and the nested content and player
 * groups by id. Content and PlayerLayout each search only their own subtree, so their ids need to
 * be unique only there. getRoot returns the drawer, which is the inflated root itself.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.ypylibs.view.YPYViewPager;

/**
 * View binding of activity_main.xml, with its content (content_main.xml) and player
 * (layout_player.xml) parts.
 */
public class ActivityMainBinding implements ViewBinding {
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;
    public final Content content;

    private ActivityMainBinding(View root) {
        // The root element of activity_main must be a DrawerLayout, or this cast throws
        // ClassCastException.
        drawerLayout = (DrawerLayout) root;
        navigationView = root.findViewById(R.id.navigation_view);
        content = new Content(root.findViewById(R.id.content));
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach the root, for example through
        // setContentView.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    public static class Content {
        public final AppBarLayout appBar;
        public final TabLayout tabLayout;
        public final YPYViewPager viewPager;
        public final FrameLayout container;
        public final ImageView imgBackground;
        public final PlayerLayout playerLayout;

        /**
         * Searches only under the content view. A missing id leaves that field null, except
         * player_layout: a null there makes PlayerLayout throw when it searches.
         */
        Content(View root) {
            appBar = root.findViewById(R.id.app_bar);
            tabLayout = root.findViewById(R.id.tab_layout);
            viewPager = root.findViewById(R.id.view_pager);
            container = root.findViewById(R.id.container);
            imgBackground = root.findViewById(R.id.img_background);
            playerLayout = new PlayerLayout(root.findViewById(R.id.player_layout));
        }
    }

    public static class PlayerLayout {
        /**
         * Stored as the cast RelativeLayout and exposed through getRoot, unlike the public view
         * fields.
         */
        private final RelativeLayout root;
        public final ImageView btnSmallPrev;
        public final ImageView btnSmallNext;
        public final ImageView btnSmallPlay;
        public final View layoutSmallControl;
        public final View layoutDragDrop;
        public final TextView tvRadioName;
        public final TextView tvRadioInfo;
        public final ImageView imgSong;
        public final ProgressBar progressBar;

        PlayerLayout(View root) {
            // player_layout must be a RelativeLayout, or this cast throws.
            this.root = (RelativeLayout) root;
            btnSmallPrev = root.findViewById(R.id.btn_small_prev);
            btnSmallNext = root.findViewById(R.id.btn_small_next);
            btnSmallPlay = root.findViewById(R.id.btn_small_play);
            layoutSmallControl = root.findViewById(R.id.layout_small_control);
            layoutDragDrop = root.findViewById(R.id.layout_drag_drop);
            tvRadioName = root.findViewById(R.id.tv_radio_name);
            tvRadioInfo = root.findViewById(R.id.tv_radio_info);
            imgSong = root.findViewById(R.id.img_song);
            progressBar = root.findViewById(R.id.progress_bar);
        }

        public RelativeLayout getRoot() {
            return root;
        }
    }
}
