/*
 * Runs the main screen of a radio player: a tabbed pager of station lists, a drawer menu, a search
 * box, a container for stacked detail pages, and a bottom-sheet player with a mini bar and a full
 * drag-drop panel. User taps become action strings sent through startMusicService, and player
 * events come back through onPlayerAction to redraw both player views from the shared
 * MusicPlayerManager state. setupViews builds the toolbar, tabs and listeners, but the bottom
 * sheet is only wired on the first window focus, so bottomSheetBehavior stays null until then. The
 * tab labels from addTabs and the pages from createFragmentList are built under the same
 * conditions and must stay in the same order. Opening a detail page switches the layout into
 * home-screen mode, and handleBackPressed leaves it again.
 */
package com.talrevio.radiorelax;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.ads.consent.ConsentInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talrevio.radiorelax.dataMng.RadioDataManager;
import com.talrevio.radiorelax.fragment.FragmentCloudFavorite;
import com.talrevio.radiorelax.fragment.FragmentCountry;
import com.talrevio.radiorelax.fragment.FragmentDetailList;
import com.talrevio.radiorelax.fragment.FragmentDetailListPod;
import com.talrevio.radiorelax.fragment.FragmentDetailPodCast;
import com.talrevio.radiorelax.fragment.FragmentDragDrop;
import com.talrevio.radiorelax.fragment.FragmentFavorite;
import com.talrevio.radiorelax.fragment.FragmentGenre;
import com.talrevio.radiorelax.fragment.FragmentPodcast;
import com.talrevio.radiorelax.fragment.FragmentRecorded;
import com.talrevio.radiorelax.fragment.FragmentTheme;
import com.talrevio.radiorelax.fragment.FragmentTopChart;
import com.talrevio.radiorelax.fragment.FragmentTopRadios;
import com.talrevio.radiorelax.fragment.XRadioListFragment;
import com.talrevio.radiorelax.itunes.model.PodCastModel;
import com.talrevio.radiorelax.model.ConfigureModel;
import com.talrevio.radiorelax.model.CountryModel;
import com.talrevio.radiorelax.model.GenreModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.model.ThemeModel;
import com.talrevio.radiorelax.model.UIConfigModel;
import com.talrevio.radiorelax.ypylibs.fragment.YPYFragment;
import com.talrevio.radiorelax.ypylibs.imageloader.GlideImageLoader;
import com.talrevio.radiorelax.ypylibs.music.model.YPYMusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import unnamed.ActionCallback;
import unnamed.ActivityMainBinding;
import unnamed.AppExecutors;
import unnamed.ApplicationUtils;
import unnamed.DebugLog;
import unnamed.GDPRManager;
import unnamed.IRadioConstants;
import unnamed.MusicPlayerManager;
import unnamed.SearchViewListener;
import unnamed.SettingManager;
import unnamed.ShareUtils;
import unnamed.StreamInfoLoader;
import unnamed.ViewHelper;

/**
 * Fields such as binding, dataManager, fragmentStack, castManager, adManager, searchView,
 * savedState, layoutContainer and backDrawable are not declared here, so they are inherited from
 * the superclass. This class itself handles the three mini-player button clicks and the drawer
 * menu item selections.
 */
public class XMultiRadioMainActivity extends
		XRadioFragmentActivity<ActivityMainBinding> implements
		View.OnClickListener,
		NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Read once in loadConfig. When it is null, every isOnlineApp check here yields false and
	 * urlEndPoint stays null.
	 */
	private ConfigureModel configModel;
	/**
	 * Decides which optional tabs exist and how the light-mode background looks. When it is null,
	 * uiCountry counts as 0 and uiGenre as 5, so the third conditional tab is dropped while the
	 * discover and podcast tabs are kept.
	 */
	private UIConfigModel uiConfig;
	/**
	 * Pages currently bound to the pager, in tab order. setupViewPager replaces the list and
	 * clearFragments sets it to null, so indexOf on it matches the pager position of a page.
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * Direct handles on tab pages that other events must reach: the top chart and favorites pages
	 * react to favorite toggles, and the recorded page reloads after a save.
	 */
	private FragmentTopChart topChartFragment;
	private FragmentFavorite favoriteFragment;
	private FragmentRecorded recordedFragment;
	/**
	 * Peek height of the mini player in pixels. It is also the bottom padding on the pager and the
	 * container while the panel shows, so list content is not hidden under the bar.
	 */
	private int bigImageSize;
	/**
	 * Guards onWindowFocusChanged so that the bottom sheet is built only on the first focus gain.
	 */
	private boolean windowInitialized;
	/**
	 * Links the drawer to the toolbar; it is synced in setupToolbar and again in onPostCreate.
	 */
	private ActionBarDrawerToggle drawerToggle;
	private Drawable menuIcon;
	/**
	 * Null until onFirstWindowFocus runs. collapsePlayer, expandPlayer, setPlayerPanelVisible,
	 * setPlayerDraggable and the volume key handling all read it.
	 */
	private YPYBottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
	private FragmentDragDrop dragDropFragment;
	private Menu optionsMenu;
	/**
	 * Both listeners are kept in fields so that clearFragments can detach them before the pager is
	 * rebuilt.
	 */
	private TabLayout.OnTabSelectedListener tabSelectedListener;
	private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
	/**
	 * Tab to show after the pager is built. setupViews restores it from saved state and
	 * onSaveInstanceState writes the current page back.
	 */
	private int viewPagerIndex = 0;
	/**
	 * Counts calls to runWithAd; every third call routes through an interstitial.
	 */
	private int adCounter;

	/**
	 * Base address passed to getArtWork, playOnCast and saveTheme. It is null when there is no
	 * config model.
	 */
	public String urlEndPoint;
	/**
	 * Set when the network drops during playback and cleared when it returns. While it is set and
	 * the device is offline, playRadioWithAd and checkPlaybackAllowed refuse streams that are not
	 * offline files.
	 */
	public boolean connectionLost;

	@Override
	protected ActivityMainBinding createBinding() {
		return ActivityMainBinding.inflate(getLayoutInflater());
	}

	/**
	 * Order matters here. The saved tab index must be read before setupViewPager, and loadConfig
	 * must fill uiConfig before the tabs are built from it. If a restored fragment stack exists,
	 * the detail container is shown at once and titled with the top fragment's screen name.
	 */
	@Override
	public void setupViews() {
		super.setupViews();
		if (savedState != null) {
			viewPagerIndex = savedState.getInt("view_pager_index", 0);
		}
		menuIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);
		resetPlayerData();
		loadConfig();
		setupToolbar();
		((CoordinatorLayout.LayoutParams) binding.content.appBar.getLayoutParams())
				.setBehavior(new FixAppBarLayoutBehavior());
		setUpLayoutBackground(true);
		dragDropFragment = (FragmentDragDrop) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_drag_drop);
		// Consume touches so they do not reach the views below
		findViewById(R.id.img_touch).setOnTouchListener((v, event) -> true);
		binding.content.playerLayout.btnSmallPrev.setOnClickListener(this);
		binding.content.playerLayout.btnSmallNext.setOnClickListener(this);
		binding.content.playerLayout.btnSmallPlay.setOnClickListener(this);
		// Builds the tabs and pages from uiConfig, which loadConfig has just read.
		setupViewPager();
		registerMusicReceiver();
		registerNetworkReceiver();
		setUpCast();
		applyTabColors();
		// After a restore, detail pages may already be stacked, so detail mode is applied before
		// the user sees the tabs.
		if (fragmentStack != null && fragmentStack.size() > 0) {
			setHomeScreenMode(true);
			YPYFragment fragment = (YPYFragment) fragmentStack.get(fragmentStack.size() - 1);
			if (!TextUtils.isEmpty(fragment.getScreenName())) {
				setActionBarTitle(fragment.getScreenName());
			}
		}
	}

	/**
	 * Only a stream that is playing when the network drops gets marked, so onNetworkAvailable
	 * later resumes just that case. The service learns about the loss through its action string.
	 */
	@Override
	public void onNetworkLost() {
		super.onNetworkLost();
		if (isPlayerServiceRunning() && MusicPlayerManager.getInstance().isPlaying()) {
			connectionLost = true;
			startMusicService(".action.ACTION_CONNECTION_LOST");
		}
	}

	/**
	 * Resumes with a toggle only when onNetworkLost marked the drop. Clearing the flag first keeps
	 * a second availability callback from toggling playback again.
	 */
	@Override
	public void onNetworkAvailable() {
		super.onNetworkAvailable();
		if (isPlayerServiceRunning() && connectionLost) {
			connectionLost = false;
			startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
		}
	}

	/**
	 * Pulls the config and UI models from dataManager and sets up the action bar. Home-as-up is
	 * enabled so that the toolbar navigation icon can serve as both drawer opener and back button
	 * (see onNavigationClick).
	 */
	private void loadConfig() {
		configModel = dataManager.getConfigModel();
		uiConfig = dataManager.getUiConfig();
		setUpActionBar();
		setActionBarBackground(0);

		setActionBarTitleRes(R.string.title_home_screen);

		urlEndPoint = configModel != null ? configModel.getUrlEndPoint() : null;
		if (configModel != null) {
			configModel.getApiKey();
		}
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(false);

            // Starts unlocked with the menu icon; setHomeScreenMode locks the drawer while a
            // detail page is open.
            setDrawerLocked(false);
        }
	}

	/**
	 * Runs once, from onWindowFocusChanged. If the player service is already running, the panel is
	 * shown and the mini bar, play icon, track text and artwork are restored from
	 * MusicPlayerManager. Artwork comes from the stream info when it exists; otherwise
	 * updateArtWork falls back to the station.
	 */
	private void onFirstWindowFocus() {
		setupBottomSheet();
		boolean isServiceRunning = isPlayerServiceRunning();
		setPlayerPanelVisible(isServiceRunning);
		if (isServiceRunning) {
			boolean isPlaying = MusicPlayerManager.getInstance().isPlaying();
			// A player that is still loading shows the progress bar in place of the buttons.
			setPlayerControlsVisible(MusicPlayerManager.getInstance().isLoading());
			setPlayingState(isPlaying);

			refreshPlayerInfo(true);
            StreamInfoLoader.StreamInfo artInfo = MusicPlayerManager.getInstance().getStreamInfo();
            String coverArt = artInfo != null ? artInfo.artworkUrl : null;
			updateArtWork(coverArt);
		}
	}

	/**
	 * Turns the player layout into a bottom sheet collapsed to bigImageSize, then hides the panel
	 * until playback information arrives. Tapping the mini bar expands the sheet.
	 */
	private void setupBottomSheet() {
		findViewById(R.id.img_fake_touch).setOnTouchListener((v, event) -> {
            // Consume touches so they do not reach the views below
            return true;
        });

		bigImageSize = getResources().getDimensionPixelOffset(
				R.dimen.size_img_big);
		binding.content.playerLayout.layoutSmallControl
				.setOnClickListener(v -> expandPlayer());
		// The cast requires the layout to declare a YPYBottomSheetBehavior; any other behavior
		// type throws ClassCastException here.
		bottomSheetBehavior = (YPYBottomSheetBehavior) BottomSheetBehavior
				.from(binding.content.playerLayout.getRoot());
		bottomSheetBehavior.setPeekHeight(bigImageSize);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			// collapseNotified keeps onSlide from collapsing the app bar more than once per drag,
			// and it is reset when the sheet settles collapsed. lastOffset holds the previous
			// slide offset.
			private boolean collapseNotified;
			private float lastOffset;

			@Override
			public void onStateChanged(@NonNull View bottomSheet,
						  int newState) {
				try {
					// Expanded: the app bar collapses, the full panel comes to the front and the
					// mini bar is removed.
					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						setAppBarExpanded(false);
						setMiniPlayerVisibility(true);
						setPlayerDraggable(true);

					} else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						collapseNotified = false;
						setAppBarExpanded(true);

						setPlayerDraggable(true);
						setMiniPlayerVisibility(false);

						// After a collapse, the panel is hidden if nothing can play, meaning there
						// is no player service and no connected cast session. This is also where a
						// stop or error that arrived while the sheet was expanded finally hides
						// the panel.
						boolean isCastConnected = castManager != null && castManager.isCastConnected();

                        boolean isServiceRunning = isPlayerServiceRunning();
                        if (!isServiceRunning && !isCastConnected) {
							setPlayerPanelVisible(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onSlide(@NonNull View bottomSheet,
						  float slideOffset) {
				try {
					// Collapses the app bar once, on the first upward step after an earlier
					// positive offset. For example, offsets 0.1 then 0.2 trigger it; a first call
					// with 0.1 does not, because lastOffset starts at 0.
					if (lastOffset > 0 && slideOffset > lastOffset && !collapseNotified) {
						setAppBarExpanded(false);
						collapseNotified = true;
					}
					lastOffset = slideOffset;
					// Cross-fades the two layers. At offset 0.25 the mini bar has alpha 0.75 and
					// the full panel has alpha 0.25.
					binding.content.playerLayout.layoutSmallControl.setVisibility(View.VISIBLE);
					binding.content.playerLayout.layoutDragDrop.setVisibility(View.VISIBLE);
					binding.content.playerLayout.layoutSmallControl.setAlpha(1 - slideOffset);
					binding.content.playerLayout.layoutDragDrop.setAlpha(slideOffset);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The sheet starts hidden; updatePlayerInfo or onFirstWindowFocus shows it once there is a
		// station.
		setPlayerPanelVisible(false);
	}

	/**
	 * Shows or hides the whole player. A hide request while the sheet is expanded is ignored, so
	 * an open full player is not pulled away by it. Hiding also resets the sheet to collapsed, so
	 * the next show starts at the peek height.
	 */
	private void setPlayerPanelVisible(boolean visible) {
		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !visible) {
			return;
		}
		binding.content.playerLayout.getRoot().setVisibility(
				visible ? View.VISIBLE : View.GONE);

		// The bottom padding follows visibility: bigImageSize (for example 80px) while shown, 0
		// while hidden.
		binding.content.viewPager.setPadding(0, 0, 0, visible ? bigImageSize : 0);
		binding.content.container.setPadding(0, 0, 0, visible ? bigImageSize
				: 0);
		if (!visible) {
			bottomSheetBehavior.setState(
					BottomSheetBehavior.STATE_COLLAPSED);
		}

	}

	/**
	 * Passing true means the full player is in front: the mini bar is removed and the drag-drop
	 * layer is shown. Passing false brings the mini bar back and keeps the drag-drop layer
	 * invisible but still laid out.
	 */
	private void setMiniPlayerVisibility(boolean visible) {
		binding.content.playerLayout.layoutSmallControl.setVisibility(
				visible ? View.GONE : View.VISIBLE);
		binding.content.playerLayout.layoutDragDrop.setVisibility(
				visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * optionsMenu is null until onCreateOptionsMenu runs, so calls made before then do nothing.
	 */
	private void setSearchMenuVisible(boolean visible) {
		if (optionsMenu != null && optionsMenu.findItem(R.id.action_search) != null) {
			optionsMenu.findItem(R.id.action_search).setVisible(visible);
		}
	}

	/**
	 * Creates the drawer toggle, fills the navigation header and menu, and sets this activity as
	 * the item listener.
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.my_toolbar);

		// DrawerLayout

		drawerToggle = new ActionBarDrawerToggle(this,
				binding.drawerLayout, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		// Setting the actionbarToggle to drawer layout
		binding.drawerLayout.addDrawerListener(
				drawerToggle);

		// calling sync state is necessary or else your hamburger icon wont show
		// up
		drawerToggle.syncState();
		// The drawer indicator is turned off below, so taps on the toolbar navigation icon reach
		// this listener instead of toggling the drawer directly.
		drawerToggle
				.setToolbarNavigationClickListener(v -> onNavigationClick(v));

		setupNavHeader();
		Menu menu = binding.navigationView.getMenu();
		menu.findItem(R.id.action_visit_website)
				.setVisible(!TextUtils.isEmpty("radio-app.example"));

		// Menu items depend on membership. Remove-ads is hidden for premium members, and the ad
		// consent item is shown only to non-premium users whose consent location is in the EEA or
		// unknown.
		menu.findItem(R.id.action_remove_ads).setVisible(!isPremiumMember());

		if (!isPremiumMember()) {
			ConsentInformation consentInformation = ConsentInformation.getInstance(this);
			boolean showAdSettings = consentInformation.isRequestLocationInEeaOrUnknown();
			menu.findItem(R.id.action_setting_ads)
					.setVisible(showAdSettings);
		} else {
			menu.findItem(R.id.action_setting_ads).setVisible(false);
		}

		binding.navigationView.setNavigationItemSelectedListener(this);

		// With the indicator off, the icon shown is the home-as-up indicator chosen by
		// setDrawerLocked.
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	/**
	 * Fills the drawer header from SettingManager. The member badge shows only for premium users;
	 * the name and avatar are set only when signed in, and the launcher icon is used when there is
	 * no avatar URL. All three header views open the profile or the login screen.
	 */
	private void setupNavHeader() {
		AppCompatImageView imgMember = binding.navigationView.getHeaderView(0)
				.findViewById(R.id.img_member);
		if (!isPremiumMember()) {
			imgMember.setVisibility(View.GONE);
		} else {
			int memberLevel = SettingManager.getMemberLevel(this);
			imgMember.setVisibility(View.VISIBLE);
			// Member levels are 1-based here: level 1 picks MEMBER_ICONS[0].
			imgMember.setImageResource(IRadioConstants.MEMBER_ICONS[memberLevel - 1]);
		}
		boolean isSignedIn = SettingManager.isSignedIn(this);
		TextView tvUserName = binding.navigationView.getHeaderView(0)
				.findViewById(R.id.tv_user_name);
		ImageView imgAvatar = binding.navigationView.getHeaderView(0)
				.findViewById(R.id.img_avatar);
		if (isSignedIn) {
			tvUserName.setText(SettingManager.getUserName(this, true));
			String avatarUrl = SettingManager.getAvatarUrl(this);
			if (!TextUtils.isEmpty(avatarUrl)) {
				GlideImageLoader.displayImage(this, imgAvatar, avatarUrl, R.mipmap.ic_launcher);
			} else {
				imgAvatar.setImageResource(R.mipmap.ic_launcher);
			}
		}
		TextView tvInfoMember = binding.navigationView.getHeaderView(0)
				.findViewById(R.id.tv_info_member);
		tvInfoMember.setText(isSignedIn ? R.string.info_tap_see_profile
				: R.string.info_tap_login);
		tvInfoMember.setOnClickListener(v -> openProfile());
		tvUserName.setOnClickListener(v -> openProfile());
		imgAvatar.setOnClickListener(v -> openProfile());
	}

	/**
	 * A signed-out user goes to login and this activity stays. A signed-in user opens the profile,
	 * and this activity finishes.
	 */
	private void openProfile() {
		if (!SettingManager.isSignedIn(this)) {
			goToLogin();
			return;
		}
		startActivity(new Intent(this, XRadioProfileActivity.class));
		finish();
	}

	/**
	 * Builds the tabs and pages together and binds them to the pager. resetTabs runs it again
	 * after removeAllTabs, so it has to drop the previous adapter, listeners and list before
	 * storing the new ones.
	 */
	private void setupViewPager() {

		binding.content.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text_normal_color), getResources().getColor(
				R.color.tab_text_focus_color));
		ViewHelper.setElevation(
				binding.content.tabLayout, 0);
		binding.content.tabLayout
				.setTabRippleColor(null);
		binding.content.viewPager
				.setPagingEnabled(true);
		// The favorites setting reorders tabs and pages in the same way. Calling addTabs and
		// createFragmentList with the same flag keeps tab i bound to page i.
		boolean isFav = SettingManager.isFavoriteFirst(this);
		addTabs(isFav);
		ArrayList<Fragment> tabFragments = createFragmentList(isFav);

		// More than four pages switch the tabs to scrollable and centered. For example, with
		// uiConfig null and favorites not first there are five pages (top chart, favorites,
		// discover, podcast, recorded), so the bar scrolls.
		boolean isScrollable = tabFragments.size() > 4;

		binding.content.tabLayout
				.setTabGravity(isScrollable ? TabLayout.GRAVITY_CENTER
						: TabLayout.GRAVITY_FILL);
		binding.content.tabLayout
				.setTabMode(isScrollable ? TabLayout.MODE_SCROLLABLE
						: TabLayout.MODE_FIXED);
		// The page at the restored index is flagged as the first tab before the pager is attached.
		YPYFragment initialFragment = (YPYFragment) tabFragments
				.get(viewPagerIndex);
		initialFragment.setFirstTab(true);

		// Runs before fragments is reassigned, so only the previous list is emptied and dropped,
		// while tabFragments stays intact.
		clearFragments();
		// Passes page swipes on to the tab layout so the selected tab follows the pager.
		pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(binding.content.tabLayout) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
			}
		};

		tabSelectedListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			// Each tab selection closes search, re-expands the app bar, moves the pager and asks
			// that page to load. The listener reads the local tabFragments list captured when it
			// was built.
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				collapseSearchView();
				int position = tab.getPosition();
				binding.content.appBar.setExpanded(true);
				binding.content.viewPager
						.setCurrentItem(position);
				((YPYFragment) tabFragments.get(position))
						.startLoadData();
			}
		};
		com.talrevio.radiorelax.ypylibs.fragment.TabFragmentAdapter adapter = new com.talrevio.radiorelax.ypylibs.fragment.TabFragmentAdapter(
				getSupportFragmentManager(), tabFragments,
				binding.content.viewPager);

		binding.content.viewPager.setAdapter(adapter);
		// An offscreen limit equal to the page count keeps every page alive once it has been
		// created, so switching tabs does not recreate pages.
		binding.content.viewPager
				.setOffscreenPageLimit(tabFragments.size());

		binding.content.viewPager.addOnPageChangeListener(pageChangeListener);
		binding.content.viewPager
				.setOffscreenPageLimit(tabFragments.size());
		binding.content.tabLayout
				.addOnTabSelectedListener(tabSelectedListener);
		fragments = tabFragments;

		binding.content.viewPager
				.setCurrentItem(viewPagerIndex);
	}

	public void setAppBarExpanded(boolean expanded) {
		if (binding.content.appBar != null) {
			binding.content.appBar
					.setExpanded(expanded);
		}

	}

	/**
	 * Creates the tab pages in the same order that addTabs creates the labels, each with an
	 * argument bundle of a type code and flags that the page reads. The favorites, top chart and
	 * recorded pages are always present. The third conditional page needs uiCountry > 0, and the
	 * discover and podcast pages need uiGenre > 0.
	 */
	private ArrayList<Fragment> createFragmentList(boolean showFirst) {
		int uiCountry = uiConfig != null ? uiConfig.getUiCountry() : 0;
		if (uiConfig != null) {
			uiConfig.getUiThemes();
		}

		ArrayList<Fragment> fragments = new ArrayList<>();

		Bundle mBundle = new Bundle();
		mBundle.putInt("type", 5);
		mBundle.putBoolean("is_tab", true);
		mBundle.putBoolean("offline_data", true);
		mBundle.putBoolean("allow_refresh", false);
		mBundle.putBoolean("allow_show_no_data", true);

		// The favorites page is created once and added either first or after the top chart,
		// depending on showFirst.
		favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory().instantiate(
				getClassLoader(), FragmentFavorite.class.getName());
		favoriteFragment.setArguments(mBundle);
		if (showFirst) {
			fragments.add(favoriteFragment);
		}

		Bundle mBundleTheme = new Bundle();
		mBundleTheme.putInt("type", 14);
		mBundleTheme.putBoolean("is_tab", true);
		mBundleTheme.putBoolean("read_cache", true);
		mBundleTheme.putBoolean("cache_when_no_data", true);

		// Created up front but added only when uiCountry > 0.
		FragmentTheme fragmentTheme = (FragmentTheme) getSupportFragmentManager().getFragmentFactory()
				.instantiate(getClassLoader(), FragmentTheme.class.getName());
		fragmentTheme.setArguments(mBundleTheme);
		fragmentTheme.setFirstTab(false);

		Bundle mBundleTopChart = new Bundle();
		mBundleTopChart.putInt("type", 2);
		mBundleTopChart.putBoolean("is_tab", true);
		mBundleTopChart.putBoolean("read_cache", true);
		mBundleTopChart
				.putBoolean("allow_more", true);

		mBundleTopChart.putBoolean("allow_refresh", true);
		mBundleTopChart.putBoolean("cache_when_no_data", true);

		topChartFragment = (FragmentTopChart) getSupportFragmentManager()
				.getFragmentFactory().instantiate(getClassLoader(), FragmentTopChart.class.getName());
		topChartFragment.setArguments(mBundleTopChart);
		fragments.add(topChartFragment);
		if (!showFirst) {
			fragments.add(favoriteFragment);
		}
		if (uiCountry > 0) {
			fragments.add(fragmentTheme);
		}

		int uiGenre = uiConfig != null ? uiConfig.getUiGenre() : 5;
		if (uiGenre > 0) {
			Bundle mBundleDiscover = new Bundle();
			mBundleDiscover.putInt("type", 3);
			mBundleDiscover.putBoolean("is_tab", true);
			mBundleDiscover.putBoolean("read_cache", true);
			mBundleDiscover.putBoolean("allow_refresh", true);
			mBundleDiscover.putBoolean("cache_when_no_data", true);

			FragmentGenre fragmentDiscover = (FragmentGenre) getSupportFragmentManager()
					.getFragmentFactory().instantiate(getClassLoader(),
							FragmentGenre.class.getName());
			fragmentDiscover.setArguments(mBundleDiscover);
			fragments.add(fragmentDiscover);

			Bundle mBundlePodcast = new Bundle();
			mBundlePodcast.putInt("type", 19);
			mBundlePodcast.putBoolean("is_tab", true);
			mBundlePodcast.putBoolean("read_cache", true);
			mBundlePodcast.putBoolean("cache_when_no_data", true);

			// Built through Fragment.instantiate with its bundle, unlike the other pages, which go
			// through the fragment factory followed by setArguments.
			FragmentCountry podcastFragment = (FragmentCountry) Fragment
					.instantiate(this,
							FragmentCountry.class
									.getName(), mBundlePodcast);
			fragments.add(podcastFragment);
		}

		Bundle mBundleRecord = new Bundle();
		mBundleRecord.putInt("type", 6);
		mBundleRecord.putBoolean("is_tab", true);
		mBundleRecord.putBoolean("allow_more", false);
		mBundleRecord.putBoolean("read_cache", false);
		mBundleRecord
				.putBoolean("cache_when_no_data", false);

		// Kept in a field so that onSaveFileResult can reload it after a recording is saved.
		recordedFragment = (FragmentRecorded) getSupportFragmentManager()
				.getFragmentFactory().instantiate(getClassLoader(),
						FragmentRecorded.class.getName());

		recordedFragment.setArguments(mBundleRecord);
		fragments.add(recordedFragment);
		return fragments;
	}

	/**
	 * Must mirror createFragmentList, with the same conditions, defaults and order; otherwise tab
	 * positions would point at the wrong pages.
	 */
	private void addTabs(boolean showFavoriteFirst) {
        int uiCountry = uiConfig != null ? uiConfig.getUiCountry() : 0;

        // The favorites tab is made once and inserted either before or after the top chart tab.
        TabLayout.Tab tabF = binding.content.tabLayout
				.newTab();
		tabF.setText(R.string.title_tab_favorite);
		if (showFavoriteFirst) {
			binding.content.tabLayout.addTab(tabF);
		}

		binding.content.tabLayout.addTab(binding.content.tabLayout
				.newTab().setText(R.string.title_tab_top_chart));

		if (!showFavoriteFirst) {
			binding.content.tabLayout.addTab(tabF);
		}

		if (uiCountry > 0) {
			binding.content.tabLayout.addTab(binding.content.tabLayout
					.newTab().setText(R.string.title_tab_country));
		}

		int uiGenre = uiConfig != null ? uiConfig.getUiGenre() : 5;
		if (uiGenre > 0) {

			binding.content.tabLayout.addTab(binding.content.tabLayout
					.newTab().setText(R.string.title_tab_discover));

			binding.content.tabLayout.addTab(binding.content.tabLayout
					.newTab().setText(R.string.title_tab_podcast));
		}
		binding.content.tabLayout.addTab(binding.content.tabLayout
				.newTab().setText(R.string.title_tab_recorded));
	}

	/**
	 * Runs after the superclass has set up its icons, then aligns both mini-player texts to the
	 * end and sets the skip icons. Failures are only logged.
	 */
	@Override
	public void setupPlayerIcons() {
		super.setupPlayerIcons();
		try {
			binding.content.playerLayout.tvRadioName
					.setGravity(Gravity.END);
			binding.content.playerLayout.tvRadioInfo
					.setGravity(Gravity.END);
			binding.content.playerLayout.btnSmallPrev
					.setImageResource(R.drawable.ic_skip_previous_white_36dp);

			binding.content.playerLayout.btnSmallNext
					.setImageResource(R.drawable.ic_skip_next_white_36dp);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Returns true only when it actually closed an open drawer, which lets handleBackPressed treat
	 * the back press as consumed.
	 */
	public boolean closeDrawer() {
		try {
			if (binding.drawerLayout != null
					&& binding.drawerLayout
					.isDrawerOpen(GravityCompat.START)) {
				binding.drawerLayout
						.closeDrawer(GravityCompat.START);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reports true as soon as any tab page is loading; otherwise it returns the superclass answer.
	 */
	@Override
	public boolean hasLoadingFragment() {
		try {
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof YPYFragment
							&& ((YPYFragment) fragment).isLoading()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.hasLoadingFragment();
	}

	// Shows the detail container instead of the tabs and locks the drawer
	public void setHomeScreenMode(boolean bigMode) {
		binding.content.container
				.setVisibility(bigMode ? View.VISIBLE : View.GONE);
		binding.content.tabLayout
				.setVisibility(bigMode ? View.GONE : View.VISIBLE);

		binding.content.viewPager
				.setVisibility(bigMode ? View.GONE : View.VISIBLE);
		setDrawerLocked(bigMode);
		if (bigMode) {
			binding.content.appBar.setExpanded(true);
		}else{
			// Leaving detail mode restores the home title. Entering it keeps whatever title the
			// caller has already set.
			setActionBarTitleRes(R.string.title_home_screen);
		}
	}

	/**
	 * Returns true only when the sheet was expanded and has been asked to collapse, so back
	 * presses close the full player first.
	 */
	public boolean collapsePlayer() {
		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			setPlayerDraggable(true);
			return true;
		}
		return false;
	}

	public void setPlayerDraggable(boolean draggable) {
		bottomSheetBehavior.setAllowUserDragging(draggable);
	}

	// When loading, the play controls are hidden and the progress bar is shown
	public void setPlayerControlsVisible(boolean showLoading) {
		// INVISIBLE keeps the button slots laid out, so the mini bar does not shift while the
		// progress bar is showing.
		binding.content.playerLayout.btnSmallPlay.setVisibility(!showLoading ? View.VISIBLE : View.INVISIBLE);
		binding.content.playerLayout.btnSmallPrev.setVisibility(!showLoading ? View.VISIBLE : View.INVISIBLE);
		binding.content.playerLayout.btnSmallNext.setVisibility(!showLoading ? View.VISIBLE : View.INVISIBLE);
		binding.content.playerLayout.progressBar.setVisibility(!showLoading ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows a settings dialog whose switch is preset to the current favorites-first value. Only
	 * the positive button gets a handler here: it saves the value and rebuilds the tabs. Failures
	 * while building the dialog are only logged.
	 */
	public void showFavDisplayDialog() {
		try {
			boolean isDarkMode = SettingManager.isDarkMode(this);
            boolean showFav = SettingManager.isFavoriteFirst(this);

            View favDisplayOptions = LayoutInflater.from(this).inflate(R.layout.dialog_fav_display, null);

			SwitchCompat favSwitch = favDisplayOptions.findViewById(R.id.sw_fav_display);
			AppCompatTextView tvFavInfo = favDisplayOptions.findViewById(R.id.tv_fav_info);

			favSwitch.setChecked(showFav);
			MaterialDialog.Builder builder = createDialogBuilder(R.string.title_settings, R.string.title_done, R.string.title_cancel);
			builder.onPositive((dialog, which) -> onFavDisplayChanged(favSwitch, dialog, which));

			if (isDarkMode) {
				favSwitch.setTextColor(getResources().getColor(R.color.dark_text_main_color));
                tvFavInfo.setTextColor(getResources().getColor(R.color.dark_text_second_color));


				// ColorStateList uses the first row that matches, so the checked row has to come
				// before the unchecked one.
				int[][] states = new int[][]{
						new int[]{android.R.attr.state_checked}, // checked
						new int[]{-android.R.attr.state_checked} // unchecked
				};

				int uncheckedColor = ContextCompat.getColor(this, R.color.dark_text_second_color);

				// Track and thumb use the same pair of colors: the dark accent when checked and
				// the secondary dark text color when not.
				int[] trackColors = new int[]{
						ContextCompat.getColor(this, R.color.dark_mode_accent),
						uncheckedColor
				};

				int[] thumbColors = new int[]{
						ContextCompat.getColor(this, R.color.dark_mode_accent),
						uncheckedColor
				};

				ColorStateList trackColorTint = new ColorStateList(states, trackColors);
				ColorStateList thumbColorTint = new ColorStateList(states, thumbColors);

				favSwitch.setTrackTintList(trackColorTint);
				favSwitch.setThumbTintList(thumbColorTint);
			}

			builder.customView(favDisplayOptions, false);
			builder.build().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog and button arguments are unused. The switch value is saved and resetTabs rebuilds
	 * the pager, which opens at viewPagerIndex again.
	 */
	private void onFavDisplayChanged(SwitchCompat favSwitch,
			MaterialDialog dialog, DialogAction which) {
		SettingManager.setFavoriteFirst(this, favSwitch.isChecked());
		resetTabs();
	}

	/**
	 * Maps player action strings to UI changes, comparing them case-insensitively. The first four
	 * checks are independent ifs. The checks from connection lost down to position update form one
	 * else-if chain, where any action containing ACTION_RECORD_ goes to handleRecordAction.
	 */
	@Override
	public void onPlayerAction(@NonNull String action, long pos) {
		// Loading: the buttons give way to the progress bar, the track info is redrawn, and the
		// full panel shows buffering with the current station's cover.
		if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
			setPlayerControlsVisible(true);
			refreshPlayerInfo(true);
			if (dragDropFragment != null) {
				dragDropFragment.setBufferingState(true);
				dragDropFragment.updateTrackInfo(false);
				// The current model is assumed to be a RadioModel; a null model gives a null
				// cover.
				RadioModel mRadioModel = (RadioModel) MusicPlayerManager
						.getInstance().getCurrentModel();
				String cover = mRadioModel != null ? mRadioModel.getArtWork(urlEndPoint) : null;
				dragDropFragment.loadCoverArt(cover);
			}
		}

		if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
			setPlayerControlsVisible(false);
			if (dragDropFragment != null) {
				dragDropFragment.setBufferingState(false);
				dragDropFragment.showPlaceholder();
			}
		}

		if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
			if (dragDropFragment != null) {
				dragDropFragment.updateTrackInfo(false);
				dragDropFragment.loadCoverArt(null);
			}
		}

		// Completion shows a paused icon and an ended message, and the full panel shows its ended
		// state.
		if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
			setPlayingState(false);
			binding.content.playerLayout.tvRadioInfo
					.setText(R.string.info_radio_ended_title);

			if (dragDropFragment != null) {
				dragDropFragment.showRadioEnded();
			}
		}

		// A lost connection keeps the panel visible but shows a paused icon and a message in the
		// mini bar.
		if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
			setPlayingState(false);
			binding.content.playerLayout.tvRadioInfo
					.setText(R.string.info_connection_lost);

			if (dragDropFragment != null) {
				dragDropFragment.showRadioEnded();
			}
		} else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
			// Buffering hides the buttons and hands pos to showBuffering on the full panel.
			setPlayerControlsVisible(true);
			if (dragDropFragment != null) {
				dragDropFragment.setBufferingState(false);
				dragDropFragment.showBuffering(pos);
			}
		} else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
			setPlayingState(false);
		} else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
			setPlayingState(true);
		} else if (action.equalsIgnoreCase(".action.ACTION_STOP")
				|| action.equalsIgnoreCase(".action.ACTION_ERROR")) {
			// Stop and error both reset the play icon, zero the time label and collapse the sheet.
			// If the sheet was expanded, the hide request is ignored and the panel is hidden later
			// by the collapse callback.
			setPlayingState(false);
			setPlayerPanelVisible(false);
			if (dragDropFragment != null) {
				dragDropFragment.updateTimeLabel(0);
				dragDropFragment.setPlayingState(false);
			}
			collapsePlayer();

			// Only an error shows a toast, chosen by connectivity, and then sends a stop to the
			// service.
			if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
				// Inform the user some info now
				boolean hasNetwork = ApplicationUtils.isOnline(this);
				int resMsg = hasNetwork ? R.string.info_play_error
						: R.string.info_connect_to_play;
				showToast(resMsg);
				startMusicService(".action.ACTION_STOP");
			}

		} else if (action
				.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
			refreshPlayerInfo(false);
		} else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
			if (dragDropFragment != null) {
				dragDropFragment.updateTimeLabel(pos);
			}
		} else if (action.contains("ACTION_RECORD_")) {
			// Record state
			handleRecordAction(action);
		} else if (action.equalsIgnoreCase(".action.UPDATE_POS")) {
			if (dragDropFragment != null) {
				dragDropFragment.updateProgress(pos);
			}
		}
	}

	/**
	 * Only a record start leaves the full panel in recording state; every other record action
	 * falls through to clear it. Finish and maximum both ask whether to keep the file: Save runs
	 * saveRecording and Cancel runs deleteTempRecord.
	 */
	private void handleRecordAction(@NonNull String action) {
		if (action.equalsIgnoreCase(".action.ACTION_RECORD_START")) {

			if (dragDropFragment != null) {
				dragDropFragment.setRecordingState(true);
			}
			return;
		} else if (action.equalsIgnoreCase(".action.ACTION_RECORD_FINISH")) {
			showConfirmDialog(R.string.title_confirm, getString(R.string.info_saved_file),
					R.string.title_save, R.string.title_cancel, this::saveRecording,
					this::deleteTempRecord);
		} else if (action.equalsIgnoreCase(".action.ACTION_RECORD_ERROR_SD")) {
			showToast(R.string.info_record_error_sdcard);
		} else if (action
				.equalsIgnoreCase(".action.ACTION_RECORD_ERROR_SHORT_TIME")) {
			showToast(R.string.info_record_error_short);
		} else if (action.equalsIgnoreCase(".action.ACTION_RECORD_ERROR_UNKNOWN")) {
			showToast(R.string.info_record_error_unknown);
		} else if (action.equalsIgnoreCase(".action.ACTION_RECORD_MAXIMUM")) {
			// Maximum first formats the fixed value 240 into its message, then asks the same
			// question as finish.
			showToastText(String.format(
					getString(R.string.format_recording_maximum),
					String.valueOf(240)));
			showConfirmDialog(R.string.title_confirm, getString(R.string.info_saved_file),
					R.string.title_save, R.string.title_cancel, this::saveRecording,
					this::deleteTempRecord);
		}

		if (dragDropFragment != null) {
			dragDropFragment.setRecordingState(false);
		}
	}

	/**
	 * Redraws every list page after a theme change. Tab pages get the new dark flag and are marked
	 * unloaded, but only the page on screen reloads now; the others reload the next time their tab
	 * is selected. A running player also refreshes its notification and artwork.
	 */
	public void refreshFragments() {
		try {
			boolean isDarkMode = SettingManager.isDarkMode(this);
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof XRadioListFragment) {
						((XRadioListFragment) fragment).updateDarkMode(isDarkMode);
						((XRadioListFragment) fragment)
								.setLoadedData(false);

						// Compares the pager position with the page's index in fragments, which
						// works because fragments keeps tab order.
						if (binding.content.viewPager != null
								&& binding.content.viewPager
								.getCurrentItem() == fragments
								.indexOf(fragment)) {
							((XRadioListFragment) fragment)
									.startLoadData();
						}
					}
				}
			}

			// Every page in the detail stack reloads immediately, since none of them is reached
			// through tab selection.
			if (fragmentStack != null && fragmentStack.size() > 0) {
				for (Fragment fragment : fragmentStack) {
					if (fragment instanceof XRadioListFragment) {
						((XRadioListFragment) fragment).updateDarkMode(isDarkMode);
						((XRadioListFragment) fragment)
								.setLoadedData(false);
						((XRadioListFragment) fragment)
								.startLoadData();
					}
				}
			}

			boolean isServiceRunning = isPlayerServiceRunning();
			if (isServiceRunning) {
				startMusicService(".action.ACTION_UPDATE_NOTIFICATION");
				StreamInfoLoader.StreamInfo artInfo = MusicPlayerManager.getInstance().getStreamInfo();
				String coverArt = artInfo != null ? artInfo.artworkUrl : null;
				updateArtWork(coverArt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty URL falls back to the current station's artwork. If there is no current model, the
	 * call on it throws a NullPointerException and the catch logs it. The mini bar image and the
	 * full panel both receive the same URL.
	 */
	@Override
	public void updateArtWork(String coverUrl) {
		try {
			if (TextUtils.isEmpty(coverUrl)) {
				coverUrl = ((RadioModel) MusicPlayerManager.getInstance().getCurrentModel())
						.getArtWork(urlEndPoint);
			}
			if (!TextUtils.isEmpty(coverUrl)) {
				GlideImageLoader.displayImage(this, binding.content.playerLayout.imgSong,
						coverUrl, R.drawable.ic_rect_img_default);
			} else {
				binding.content.playerLayout.imgSong
						.setImageResource(R.drawable.ic_rect_img_default);
			}
			if (dragDropFragment != null) {
				dragDropFragment.loadCoverArt(coverUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Detaches the adapter first so the pager no longer refers to the old pages, then removes and
	 * nulls both listeners and empties the old list. It can run more than once because each step
	 * checks for null.
	 */
	private void clearFragments() {
		binding.content.viewPager
				.setAdapter(null);
		if (tabSelectedListener != null) {
			binding.content.tabLayout
					.removeOnTabSelectedListener(tabSelectedListener);
			tabSelectedListener = null;
		}

		if (pageChangeListener != null) {
			binding.content.viewPager
					.removeOnPageChangeListener(pageChangeListener);
			pageChangeListener = null;
		}

		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
	}

	/**
	 * Drops the pager pages and listeners before the superclass tears down.
	 */
	@Override
	protected void onDestroy() {
		clearFragments();
		super.onDestroy();
	}

	/**
	 * The superclass result is always computed first. After that, closing the drawer and
	 * collapsing the player are tried in order, and short-circuit evaluation stops at the first
	 * that succeeds. Next comes the return to home through backToHome, then a refusal to leave
	 * while recording. Returning false lets the caller go on with the default back action.
	 */
	@Override
	public boolean handleBackPressed() {
		boolean fullScreen = super.handleBackPressed();
		if (closeDrawer() || collapsePlayer() || fullScreen) {
			return true;
		}

		boolean homeScreenOpened = backToHome();
		if (homeScreenOpened) {
			// If backToHome reported true but detail pages remain, detail mode stays. Only an
			// empty stack restores the tabs and the search item.
			if (fragmentStack != null && fragmentStack.size() > 0) {
				return true;
			}
			setHomeScreenMode(false);
			setSearchMenuVisible(true);
			return true;
		}

		if (MusicPlayerManager.getInstance().isRecording()) {
			showToast(R.string.info_recording_file);
			return true;
		}
		return false;
	}

	/**
	 * The checks run in order: no network for a station that is not an offline file, an active
	 * recording, and the same station already loaded. Each of these stops here with at most a
	 * toast. Otherwise playback starts through runWithAd, so every third start goes through the ad
	 * manager first.
	 */
	public void playRadioWithAd(final RadioModel radio, final ArrayList<RadioModel> radioList) {
		if (!ApplicationUtils
                .isOnline(this) && !radio.isOfflineFile()) {
			// After a detected drop, only the toast is shown. Otherwise a prepared player is
			// stopped first.
			if (connectionLost) {
				showToast(R.string.info_connect_to_play);
				return;
			}

			if (MusicPlayerManager.getInstance().isPrepared()) {
				startMusicService(".action.ACTION_STOP");
			}
			showToast(R.string.info_connect_to_play);
			return;
		}
		if (MusicPlayerManager.getInstance().isRecording()) {
			showToast(R.string.info_recording_file);
			return;
		}

		// Same radio model => no need to reload
		RadioModel currentRadio = (RadioModel) MusicPlayerManager
				.getInstance().getCurrentModel();
		// equals decides what counts as the same station, so tapping the current station again
		// neither restarts the stream nor counts toward the ad.
		if (currentRadio != null && currentRadio.equals(radio)) {
			return;
		}
		runWithAd(() -> playModel(radio, radioList));
	}

	private void playModel(RadioModel radio,
                           ArrayList<RadioModel> radioList) {
		playRadio(radio, radioList);
	}

	/**
	 * With a connected cast session, the local player is stopped and the station is sent to the
	 * cast device instead. Locally, the panel and cover are updated first, and playback starts
	 * only when radioList has items.
	 */
	private void playRadio(RadioModel radio, ArrayList<RadioModel> radioList) {
		if (castManager != null && castManager.isCastConnected()) {
			if (MusicPlayerManager.getInstance().isPrepared()) {
				startMusicService(".action.ACTION_STOP");
			}

			// Play the radio on the cast device
			playOnCast(urlEndPoint, radio,
					1);
			return;
		}

		updatePlayerInfo(radio, true);
		String coverUrl = radio != null ? radio.getArtWork(urlEndPoint) : null;

		if (dragDropFragment != null) {
			dragDropFragment.loadCoverArt(coverUrl);
		}

		if (radioList != null && radioList.size() > 0) {
			ArrayList<RadioModel> currentQueue = MusicPlayerManager
					.getInstance().getPlaylist();
			// The queue is replaced only when isSameList says it differs from the given list. The
			// clone is a shallow copy, so later changes to the caller's list leave the queue order
			// alone, while the station objects themselves are shared.
			if (currentQueue == null
					|| !dataManager.isSameList(currentQueue, radioList)) {
				// Different radio list
				@SuppressWarnings("unchecked")
                ArrayList<RadioModel> playlist = (ArrayList<RadioModel>) radioList
						.clone();
				prepareListForPlayback(playlist);
				MusicPlayerManager.getInstance().setPlaylist(playlist);
			}
			onPlayStarted(radio);
		}
	}

	/**
	 * Sets the play icon, then starts playback only when setCurrentModel returns true. Any
	 * exception restores the play icon and stops the service.
	 */
	public void onPlayStarted(RadioModel radio) {
		try {
			binding.content.playerLayout.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
			if (MusicPlayerManager.getInstance().setCurrentModel(radio)) {
				startMusicService(".action.ACTION_PLAY");
			}
		} catch (Exception e) {
			e.printStackTrace();
			binding.content.playerLayout.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
			startMusicService(".action.ACTION_STOP");
		}
	}

	private void refreshPlayerInfo(boolean forceUpdate) {
		updatePlayerInfo((RadioModel) MusicPlayerManager.getInstance().getCurrentModel(), forceUpdate);
	}

	/**
	 * Does nothing for null. Otherwise it shows the panel and fills the mini bar: the name is
	 * rendered from HTML, and the subtitle is the metadata, else the tags, else the unknown title.
	 * For example, a station with no metadata and tags "jazz" shows "jazz".
	 */
	private void updatePlayerInfo(RadioModel radio, boolean forceUpdate) {
		if (radio == null) {
			return;
		}
		try {
			setPlayerPanelVisible(true);

			binding.content.playerLayout.tvRadioName
					.setText(Html.fromHtml(radio.getName()));

			String titleSong = radio.getMetaData();
			if (TextUtils.isEmpty(titleSong)) {
				titleSong = radio.getTags();
				if (TextUtils.isEmpty(titleSong)) {
					titleSong = getString(R.string.title_unknown);
				}
			}

			binding.content.playerLayout.tvRadioInfo.setText(titleSong);
			// Sets the selected state, which a marquee ellipsize needs in order to scroll long
			// titles.
			binding.content.playerLayout.tvRadioInfo
					.setSelected(true);
			String coverUrl = radio.getArtWork(urlEndPoint);
			if (!TextUtils.isEmpty(coverUrl)) {
				GlideImageLoader.displayImage(this, binding.content.playerLayout.imgSong,
						coverUrl, R.drawable.ic_rect_img_default);
			} else {
				binding.content.playerLayout.imgSong
						.setImageResource(R.drawable.ic_rect_img_default);
			}
			if (dragDropFragment != null) {
				dragDropFragment.updateTrackInfo(forceUpdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Expands the full player
	public void expandPlayer() {
		// Expanding from collapsed also sets up the volume slider; calling it while already
		// expanded does nothing.
		if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			if(dragDropFragment != null){
				dragDropFragment.initVolumeSlider();
			}
			setPlayerDraggable(true);
		}
	}

	/**
	 * Shows the pause icon while playing and the play icon otherwise, in both the mini bar and the
	 * full panel.
	 */
	public void setPlayingState(boolean isPlaying) {
		int imgRes = isPlaying ? R.drawable.ic_pause_white_36dp
				: R.drawable.ic_play_arrow_white_36dp;

		binding.content.playerLayout.btnSmallPlay
				.setImageResource(imgRes);

		if (dragDropFragment != null) {
			dragDropFragment.setPlayingState(isPlaying);
		}
	}

	/**
	 * Stops playback through the service when it is running. Without a service, the manager is
	 * released directly, before the superclass exit.
	 */
	@Override
	public void onExit() {
		resetPlayerData();
		boolean isServiceRunning = isPlayerServiceRunning();
		if (isServiceRunning) {
			startMusicService(".action.ACTION_STOP");
		} else {
			MusicPlayerManager.getInstance().release();
		}
		super.onExit();
	}

	/**
	 * Returns true when the action must be blocked, after showing the reason. It blocks a marked
	 * connection loss while offline for a model that is not offline, and it blocks playing=true
	 * while recording. For example, onClick passes true for next and previous, so those are
	 * blocked during recording, while the play button passes false and can still toggle.
	 */
	public boolean checkPlaybackAllowed(boolean playing) {

		YPYMusicModel mRadioModel = MusicPlayerManager
				.getInstance().getCurrentModel();
		boolean isOffline = mRadioModel != null
				&& mRadioModel.isOfflineModel();

		if (connectionLost && !ApplicationUtils.isOnline(this) && !isOffline) {
			showToast(R.string.info_connect_to_play);
			return true;
		}

		if (playing && MusicPlayerManager.getInstance().isRecording()) {
			// Inform the user it can't be played because of recording state
			showToast(R.string.info_recording_file);
			return true;
		}
		return false;
	}

	/**
	 * Shows progress on the UI thread, runs the rename on the disk executor, then returns to the
	 * UI thread to report. Dismissing the dialog happens only in onSaveFileResult.
	 */
	private void saveRecording() {
		showProgressDialog();
		AppExecutors.getInstance().diskIO().execute(this::saveRecordingInBackground);
	}

	private void saveRecordingInBackground() {
		boolean saveTempFile = saveTempRecording();
		runOnUiThread(() -> onSaveFileResult(saveTempFile));
	}

	/**
	 * Only a successful save marks a recorded page that had already loaded as stale. It reloads at
	 * once when it is the page on screen; otherwise it reloads on its next tab selection.
	 */
	private void onSaveFileResult(boolean saveTempFile) {
		dismissProgressDialog();
		showToast(!saveTempFile ? R.string.info_save_file_error
				: R.string.info_save_file_success);
		if (saveTempFile && recordedFragment != null
				&& recordedFragment.isLoadedData()) {
			recordedFragment.setLoadedData(false);
			// If the recorded tab is the current page, reload it straight away
			if (binding.content.viewPager
					.getCurrentItem() == fragments
					.indexOf(recordedFragment)) {
				recordedFragment.startLoadData();
			}
		}
	}

	/**
	 * Returns false when storage permission is missing, when either folder is missing, when there
	 * is no temp file, or when the rename fails; exceptions are logged and also give false. The
	 * new name is the recorded-file format filled with a yyyyMMdd_HHmmss stamp plus .mp3, placed
	 * in the records folder.
	 */
	private boolean saveTempRecording() {
		try {
			if (ApplicationUtils
					.hasPermissions(this, IRadioConstants.STORAGE_PERMISSIONS)) {
				File recordDir = dataManager.getRecordsDir(this);
				File mainFolder = dataManager.getTempDirQuietly(this);
				if (recordDir == null || mainFolder == null) {
					return false;
				}
				File tempFile = new File(mainFolder, "temp_record");

				if (!tempFile.exists() || !tempFile.isFile()) {
					return false;
				}

				// The stamp comes from the current clock, so two saves within the same second
				// produce the same name.
				String date = DateFormat.format("yyyyMMdd_HHmmss",
						new Date().getTime())
						.toString();
				String fileName = String.format(
						getString(R.string.format_recorded_file), date)
						+ ".mp3";
				return tempFile.renameTo(new File(recordDir, fileName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the same temp file that saveTempRecording would move. The result of delete is
	 * ignored, and without permission or a temp folder nothing happens.
	 */
	private void deleteTempRecord() {
		try {
			if (ApplicationUtils
					.hasPermissions(this, IRadioConstants.STORAGE_PERMISSIONS)) {
				File mainFolder = dataManager.getTempDirQuietly(this);
				if (mainFolder == null) {
					return;
				}
				File tempFile = new File(mainFolder , "temp_record");

				if (tempFile.isFile()) {
					// Simply delete the temp file
					tempFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tap on the toolbar icon does one thing: it closes an open search, opens the drawer on
	 * the home tabs, or acts as back inside detail pages.
	 */
	private void onNavigationClick(View v) {
		if (searchView != null && !searchView.isIconified()) {
			collapseSearchView();
			return;
		}
		if (fragmentStack != null
				&& fragmentStack.size() == 0
				&& binding.drawerLayout != null
				&& !binding.drawerLayout
				.isDrawerOpen(GravityCompat.START)) {
			binding.drawerLayout
					.openDrawer(GravityCompat.START);
			return;
		}

		handleBackPressed();
	}

	/**
	 * Runs the callback directly unless an ad manager exists and the incremented counter is a
	 * multiple of 3. For example, calls 1 and 2 run at once, and call 3 passes the callback to
	 * showInterstitialAd instead.
	 */
	public void runWithAd(ActionCallback onProcessListener) {
		adCounter += 1;
		if (adManager == null || adCounter % 3 != 0) {
			if (onProcessListener != null) {
				onProcessListener.onAction();
			}
			return;
		}
		adManager.showInterstitialAd(onProcessListener);
	}

	/**
	 * Opens a podcast detail page in the container: it sets the title, switches to detail mode,
	 * hides search, and passes a bundle carrying the podcast model.
	 */
	public void openPodcastDetail(final PodCastModel podcastModel) {
		if (podcastModel != null) {
			setActionBarTitle(podcastModel.getName());
			setHomeScreenMode(true);
			setSearchMenuVisible(false);
			Bundle mBundle = new Bundle();
			mBundle.putInt("type", 13);
			mBundle.putBoolean("allow_more", false);
			mBundle.putInt("number_item_page", 50);
			mBundle.putBoolean("read_cache", false);
			mBundle.putBoolean("allow_refresh", true);
			mBundle.putString("name_screen",
					podcastModel.getName());
			mBundle.putParcelable("model", podcastModel);

			// goToFragment is used when no fragment tag is current; otherwise goToFragmentFrom
			// receives the current tag. Every opener below follows this pattern.
			String prevTag = getCurrentFragmentTag();
			if (TextUtils.isEmpty(prevTag)) {
				goToFragment("TAG_FRAGMENT_DETAIL_COUNTRY", R.id.container,
						FragmentDetailPodCast.class.getName(), 0, mBundle);
			} else {
				goToFragmentFrom("TAG_FRAGMENT_DETAIL_COUNTRY", R.id.container,
						FragmentDetailPodCast.class.getName(), prevTag,
						mBundle);
			}
		}
	}

	/**
	 * Same push pattern, with the country name used both as the screen name and as search data.
	 * Unlike the other openers, it leaves the search item as it is.
	 */
	public void openCountryDetail(final CountryModel country) {
		if (country != null) {
			setActionBarTitle(country.getName());
			setHomeScreenMode(true);
			Bundle mBundle = new Bundle();
			mBundle.putInt("type", 19);
			mBundle.putBoolean("allow_more", false);
			mBundle.putInt("number_item_page", 200);
			mBundle.putBoolean("read_cache", false);
			mBundle.putBoolean("allow_refresh", true);
			mBundle.putString("name_screen",
					country.getName());
			mBundle.putString("search_data",
					country.getName());

			String prevTag = getCurrentFragmentTag();
			if (TextUtils.isEmpty(prevTag)) {
				goToFragment("TAG_FRAGMENT_DETAIL_PODCAST", R.id.container,
						FragmentDetailListPod.class.getName(), 0, mBundle);
			} else {
				goToFragmentFrom("TAG_FRAGMENT_DETAIL_PODCAST", R.id.container,
						FragmentDetailListPod.class.getName(), prevTag,
						mBundle);
			}
		}
	}

	/**
	 * Redraws the background, the toolbar of the full panel and the tab colors for the current
	 * theme.
	 */
	@Override
	public void refreshTheme() {
		updateBackground(binding.content.imgBackground);

		if (dragDropFragment != null) {
			dragDropFragment.setupToolbar();
		}
		applyTabColors();
	}

	/**
	 * Dark mode makes the pager, container and layoutContainer transparent so the background image
	 * shows through them. Light mode depends on getIsFullBg: non-zero gives the overlay tab color
	 * and transparent pages, while zero gives the solid tab background and the main background
	 * color.
	 */
	private void applyTabColors() {
        try {
            if (binding.content.tabLayout != null) {
                boolean isDark = SettingManager.isDarkMode(this);
                if (isDark) {

					binding.content.tabLayout.setTabTextColors(getResources().getColor(R.color.dark_text_second_color), getResources().getColor(
							R.color.dark_tab_focus_color));
									binding.content.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(
											R.color.dark_indicator_color));
                    binding.content.tabLayout.setBackgroundColor(getResources().getColor(R.color.tab_overlay_color));

                    // Transparent, so imgBackground shows through the pages in dark mode.
                    binding.content.viewPager.setBackgroundColor(Color.TRANSPARENT);

                    binding.content.container.setBackgroundColor(Color.TRANSPARENT);
                    if (layoutContainer != null) {
                        layoutContainer.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    int bgColor;
                    int tabColor;

                    // With uiConfig null, isFullBg is false, so the solid colors are used.
                    boolean isFullBg = uiConfig != null && uiConfig.getIsFullBg() != 0;
                    int resFullBg = isFullBg ? R.color.tab_overlay_color : R.color.tab_background_color;
                    tabColor = getResources().getColor(resFullBg);
                    bgColor = isFullBg ? Color.TRANSPARENT : getResources().getColor(R.color.color_background);


					binding.content.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text_normal_color), getResources().getColor(
							R.color.tab_text_focus_color));
									binding.content.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(
											R.color.tab_indicator_color));

                    binding.content.tabLayout.setBackgroundColor(tabColor);

                    binding.content.viewPager.setBackgroundColor(bgColor);

                    binding.content.container.setBackgroundColor(bgColor);
                    if (layoutContainer != null) {
                        layoutContainer.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	private void updateFavoriteFragments(long radioId, boolean isFavorite) {
		if (favoriteFragment != null) {
            favoriteFragment.notifyFavoriteChanged();
        }
		if (dragDropFragment != null) {
            dragDropFragment.updateLikeState(radioId, isFavorite);
        }
	}

	/**
	 * The top chart is notified on the calling thread, while the favorites page and the full panel
	 * are updated on the UI thread.
	 */
	@Override
	public void onFavoriteChanged(long radioId, boolean isFavorite) {
		super.onFavoriteChanged(radioId, isFavorite);
		if (topChartFragment != null) {
            topChartFragment.notifyFavorite(radioId, isFavorite);
        }
		runOnUiThread(() -> updateFavoriteFragments(radioId,isFavorite));
	}

	/**
	 * Stores the current tab so that setupViews can restore it into viewPagerIndex.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (binding.content.viewPager != null
				&& binding.content.viewPager
				.getCurrentItem() >= 0) {
			outState.putInt("view_pager_index", binding.content.viewPager
					.getCurrentItem());
		}
	}

	/**
	 * The bottom sheet is wired on the first focus gain rather than in setupViews; later focus
	 * changes do nothing here. Exceptions are only logged.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			if (!windowInitialized) {
				windowInitialized = true;
				onFirstWindowFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * syncState runs again after restore so the toggle matches the drawer's restored state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Closes the drawer, then acts on the selected item. It returns true for every item, including
	 * ids that are not handled here.
	 */
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
		closeDrawer();
		int id = menuItem.getItemId();

		if (id == R.id.action_remove_ads) {
			// A user already at the last entry of MEMBER_LEVELS gets a toast naming that level,
			// taken from the 1-based members array. goToPremium is called in every case.
			int memLevel = SettingManager.getMemberLevel(this);
			if (memLevel == IRadioConstants.MEMBER_LEVELS[IRadioConstants.MEMBER_LEVELS.length - 1]) {
				String[] members = getResources().getStringArray(R.array.array_members);
				String nameMember = members[memLevel - 1];
				showToastText(String.format(getString(R.string.format_full_member), nameMember));
			}
			goToPremium();
		} else if (id == R.id.action_sleep_mode) {
			showSleepModeDialog();
		} else if (id == R.id.action_fav_display) {
			showFavDisplayDialog();
		} else if (id == R.id.action_rate_me) {
			// The store page address is built from this app's package name.
			String market = String.format("https://play.google.com/store/apps/details?id=%1$s",
					getPackageName());
			ShareUtils
					.openUrl(XMultiRadioMainActivity.this, market);
		} else if (id == R.id.action_share) {
			String playStoreUrl = String.format("https://play.google.com/store/apps/details?id=%1$s",
					getPackageName());

			String shareBody = String.format(getString(R.string.info_share_app), getString(R.string.app_name), playStoreUrl);
			// Shares a line of text holding the app name and the store link through the system
			// chooser.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/*");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.title_menu_share)));

		} else if (id == R.id.action_contact_us) {
			// Opens an email to the support address with an empty subject and body.
			String emailAddress = "support@radio-app.example";
			String emailSubject = "";
			String emailBody = "";
			ShareUtils.sendEmail(XMultiRadioMainActivity.this,
					emailAddress, emailSubject, emailBody);
		} else if (id == R.id.action_visit_website) {
			goToUrl(getString(R.string.title_website), "radio-app.example");
		} else if (id == R.id.action_term_of_use) {
			goToUrl(getString(R.string.title_term_of_use), "https://radio-app.example/terms-conditions");
		} else if (id == R.id.action_privacy_policy) {
			goToUrl(getString(R.string.title_privacy_policy), "https://radio-app.example/privacy-policy/");
		} else if (id == R.id.action_setting_ads) {
			// goToPremium is passed to the consent form as its callback.
			GDPRManager.getInstance().showConsentForm(this, null, this::goToPremium);
		} else if (id == R.id.action_equalizer) {
			// Opens the system audio effects panel for music content only when some activity can
			// handle the intent; otherwise a toast reports that none was found.
			final Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
			if (getApplicationContext().getPackageManager().resolveActivity(effects, 0) == null) {
				Toast.makeText(getApplicationContext(), R.string.error_no_equalizer_found, Toast.LENGTH_SHORT).show();
			} else {
				effects.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
				startActivityForResult(effects, 1);
			}
		}
		return true;
	}

	/**
	 * Works only in an online app and only for a negative topRadio; zero or positive values return
	 * before any UI change. For example, -2 opens the list with type_top set to new_release.
	 */
	public void openTopModel(final String name, int topRadio) {
		boolean isOnlineApp = configModel != null && configModel.isOnlineApp();
		// -1 editor, other negative values new release
		if (!isOnlineApp || topRadio >= 0) {
			return;
		}


		setActionBarTitle(name);
		setHomeScreenMode(true);

		setSearchMenuVisible(false);
		Bundle mBundle = new Bundle();
		mBundle.putInt(
				"type",
				15);
		mBundle.putBoolean("allow_more", true);
		mBundle.putBoolean("read_cache", false);
		mBundle.putString(
				"name_screen", name);
		mBundle.putBoolean("cache_when_no_data", true);
		mBundle.putBoolean("allow_refresh", true);
		String releaseName;
		if (topRadio == -1) {
			releaseName = "editor";
		} else {
			releaseName = "new_release";
		}
		mBundle.putString("type_top",
				releaseName);
		String prevTag = getCurrentFragmentTag();
		if (TextUtils.isEmpty(prevTag)) {
			goToFragment(
					"TAG_FRAGMENT_DETAIL_TOP_MODEL", R.id.container,
					FragmentTopRadios.class.getName(), 0,
					mBundle);
		} else {
			goToFragmentFrom(
					"TAG_FRAGMENT_DETAIL_TOP_MODEL", R.id.container,
					FragmentTopRadios.class.getName(), prevTag,
					mBundle);
		}
	}

	/**
	 * Pushes the trending podcast list, titled from resources, with paging and refresh allowed and
	 * cache reading off.
	 */
	public void openTrendingPodcasts() {

		String title = getString(R.string.title_trending_podcasts);
		setActionBarTitle(title);
		setHomeScreenMode(true);
		setSearchMenuVisible(false);
		Bundle mBundle = new Bundle();
		mBundle.putInt("type",
				16);
		mBundle.putBoolean("allow_more", true);
		mBundle.putBoolean("read_cache", false);
		mBundle.putString("name_screen", title);
		mBundle.putBoolean("cache_when_no_data", true);
		mBundle.putBoolean("allow_refresh", true);
		String prevTag = getCurrentFragmentTag();
		if (TextUtils.isEmpty(prevTag)) {
			goToFragment(
					"TAG_FRAGMENT_TOP_PODCAST", R.id.container,
					FragmentPodcast.class.getName(), 0, mBundle);
		} else {
			goToFragmentFrom(
					"TAG_FRAGMENT_TOP_PODCAST", R.id.container,
					FragmentPodcast.class.getName(), prevTag,
					mBundle);
		}
	}

	/**
	 * Requires a signed-in user; otherwise it goes to login without changing the UI. Unlike the
	 * other openers, it reads the cache.
	 */
	public void openCloudFavorites() {
        if (!SettingManager.isSignedIn(this)) {
            goToLogin();
            return;
        }

        setSearchMenuVisible(false);
        setActionBarTitleRes(R.string.title_cloud_favorite);
        setHomeScreenMode(true);

        Bundle mBundle = new Bundle();
        mBundle.putInt("type",
                18);
        mBundle.putBoolean("allow_more", true);

        mBundle.putBoolean("read_cache", true);
        mBundle.putBoolean("allow_refresh", true);
        mBundle.putString("name_screen", getString(R.string.title_cloud_favorite));
        String prevTag = getCurrentFragmentTag();
        if (TextUtils.isEmpty(prevTag)) {
            goToFragment(
                    "TAG_FRAGMENT_USER_FAV", R.id.container,
                    FragmentCloudFavorite.class.getName(), 0,
                    mBundle);
        } else {
            goToFragmentFrom(
                    "TAG_FRAGMENT_USER_FAV", R.id.container,
                    FragmentCloudFavorite.class.getName(), prevTag, mBundle);
        }
    }

	/**
	 * Pushes the list for one genre, passing the genre id as cat_id.
	 */
	public void openGenre(final GenreModel genre) {
		if (genre != null) {
			boolean isOnlineApp = configModel != null && configModel.isOnlineApp();
			setSearchMenuVisible(false);
			setActionBarTitle(genre.getName());
			setHomeScreenMode(true);
			Bundle mBundle = new Bundle();
			mBundle.putInt("type",
					7);
			mBundle.putBoolean("allow_more", true);
			mBundle.putBoolean("read_cache", false);
			mBundle.putString("name_screen",
					genre.getName());

			// Pull-to-refresh follows isOnlineApp, so an app that is not online, or has no config,
			// gets a list without refresh.
			mBundle.putBoolean("allow_refresh",
					isOnlineApp);

			mBundle.putLong("cat_id",
					genre.getId());

			String prevTag = getCurrentFragmentTag();
			if (TextUtils.isEmpty(prevTag)) {
				goToFragment("TAG_FRAGMENT_DETAIL_GENRE", R.id.container,
						FragmentDetailList.class.getName(), 0, mBundle);
			} else {
				goToFragmentFrom("TAG_FRAGMENT_DETAIL_GENRE", R.id.container,
						FragmentDetailList.class.getName(), prevTag, mBundle);
			}
		}
	}

	/**
	 * Removes the tab labels before setupViewPager adds new ones; setupViewPager clears the old
	 * pages and listeners itself.
	 */
	private void resetTabs() {
		try {
			binding.content.tabLayout.removeAllTabs();
			setupViewPager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the three mini-player buttons by sending the matching service action.
	 */
	@Override
	public void onClick(View v) {

		// Next and previous count as starting playback; the play toggle does not, so it still
		// works while recording.
		if (checkPlaybackAllowed(
				v.getId() != R.id.btn_small_play)) {
			return;
		}

		if (v.getId() == R.id.btn_small_next) {
			startMusicService(".action.ACTION_NEXT");
		} else if (v.getId() == R.id.btn_small_prev) {
			startMusicService(".action.ACTION_PREVIOUS");
		} else if (v.getId() == R.id.btn_small_play) {
			startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
		}
	}

	/**
	 * optionsMenu must be stored before setSearchMenuVisible reads it. Search is shown only when
	 * no detail page is stacked, and the theme item shows the mode it would switch to. Any
	 * exception returns false, and the menu is then not shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_main, menu);

			optionsMenu = menu;
			setUpSearchView(menu, R.id.action_search,
					new SearchViewListener() {
						@Override
						public void onQueryChange(String query) {
						}

						@Override
						public void onSearchClosed() {
						}

						@Override
						public void onSearchOpened() {
						}

						// Only non-empty submitted queries are searched, and the text is put back
						// in the box before performSearch collapses the search view.
						@Override
						public void onQuerySubmit(final String query) {
							if (!TextUtils.isEmpty(query)) {
								searchView.setQuery(query, false);
								performSearch(query);
							}
						}
					});
			setSearchMenuVisible(fragmentStack.isEmpty());

			boolean isDarkMode = SettingManager.isDarkMode(this);
			optionsMenu.findItem(R.id.action_themes)
					.setIcon(isDarkMode ? R.drawable.ic_day_mode_24dp : R.drawable.ic_dark_mode_24dp);
			optionsMenu.findItem(R.id.action_themes)
					.setTitle(isDarkMode ? R.string.title_light_mode : R.string.title_dark_mode);

			if (castManager != null) {
				DebugLog.logD("DCM", "=======>setUpMediaRoutMenuItem");
				castManager.setUpMediaRouteMenuItem(optionsMenu, R.id.action_route_menu_item);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reuses an existing search page found by its tag and starts the new query there. Otherwise it
	 * returns to home and pushes a fresh search page, where loading more is allowed only in an
	 * online app.
	 */
	private void performSearch(@NonNull String query) {
		if (!TextUtils.isEmpty(query)) {
	        collapseSearchView();
			FragmentDetailList mFragment = (FragmentDetailList) getSupportFragmentManager()
					.findFragmentByTag(
							"TAG_FRAGMENT_DETAIL_SEARCH");

			// The tag lookup means only one search page exists at a time.
			if (mFragment != null) {
				mFragment.startSearch(query);
			} else {

				boolean isOnlineApp = configModel != null && configModel.isOnlineApp();
				backToHome();
				setActionBarTitleRes(R.string.title_search);
				setHomeScreenMode(true);
				Bundle mBundle = new Bundle();
				mBundle.putInt("type",
						8);

				mBundle.putBoolean("allow_more",
						isOnlineApp);
				mBundle.putString("search_data",
						query);

				mBundle.putBoolean("read_cache", false);
				mBundle.putBoolean("allow_refresh", false);
				mBundle.putString("name_screen",
						getString(R.string.title_search));

				goToFragment("TAG_FRAGMENT_DETAIL_SEARCH", R.id.container,
						FragmentDetailList.class.getName(), 0, mBundle);

			}
		}
	}

	/**
	 * Only the theme item is handled here; every item also goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == R.id.action_themes){
			toggleDarkMode();
		}
		return super.onOptionsItemSelected(item);
	}

    private void toggleDarkMode() {
        boolean isDarkMode = SettingManager.isDarkMode(this);

		// Leaving dark mode saves the current theme, or the default one. Entering it saves a
		// generated dark theme. refreshTheme and refreshFragments then redraw everything.
		if (isDarkMode) {
			ThemeModel theme = RadioDataManager.getInstance(this)
					.getCurrentTheme(this);
			SettingManager.saveTheme(this, theme != null ? theme : new ThemeModel(0, "", null), urlEndPoint);
		} else {
			ThemeModel theme = ThemeModel.createDarkTheme(this);
			SettingManager.saveTheme(this, theme, urlEndPoint);
		}
        refreshTheme();
		refreshFragments();
		// isDarkMode still holds the old mode, so the item now shows its negation. For example,
		// leaving dark mode sets the dark-mode icon and title, and the toast names the light mode.
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_themes)
					.setIcon(!isDarkMode ? R.drawable.ic_day_mode_24dp : R.drawable.ic_dark_mode_24dp);
			optionsMenu.findItem(R.id.action_themes)
					.setTitle(!isDarkMode ? R.string.title_light_mode : R.string.title_dark_mode);
		}

		showToastText(String.format(getString(R.string.format_update_success), getString(isDarkMode ? R.string.title_light_mode : R.string.title_dark_mode)));
	}

	/**
	 * Locks the drawer closed and shows backDrawable while a detail page is open. The unlocked
	 * state shows the menu icon again.
	 */
	public void setDrawerLocked(boolean locked) {
		if (getSupportActionBar() != null) {
			if (locked) {
				// Without an action bar, nothing changes.
				binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				getSupportActionBar().setHomeAsUpIndicator(backDrawable);
			} else {
				binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				getSupportActionBar().setHomeAsUpIndicator(menuIcon);
			}
		}
	}

	/**
	 * A newly connected cast session stops any local player that has been created, so the two do
	 * not play at once.
	 */
	@Override
	public void onCastStateChanged(boolean connected) {
		super.onCastStateChanged(connected);
		if (MusicPlayerManager.getInstance().isPlayerCreated() && connected) {
			startMusicService(".action.ACTION_STOP");
		}
	}

	/**
	 * Volume keys are taken over only while the full player is expanded, where they move its
	 * slider. Media keys need a network connection and a running service: pause acts only while
	 * playing, play only when prepared and not playing, and play/pause always toggles. Every key
	 * that is not handled goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {

		// The volume branches return true even when there is no full panel, so while the sheet is
		// expanded the system volume does not change.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
				if (dragDropFragment != null) {
					dragDropFragment.increaseVolume();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
				if (dragDropFragment != null) {
					dragDropFragment.decreaseVolume();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			if (ApplicationUtils
					.isOnline(this) && isPlayerServiceRunning()) {
				startMusicService(".action.ACTION_NEXT");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			if (ApplicationUtils
					.isOnline(this) && isPlayerServiceRunning()) {
				startMusicService(".action.ACTION_PREVIOUS");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (ApplicationUtils
					.isOnline(this) && isPlayerServiceRunning()
					&& MusicPlayerManager.getInstance()
					.isPlaying()) {
				startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (ApplicationUtils
					.isOnline(this)
					&& isPlayerServiceRunning()
					&& MusicPlayerManager.getInstance()
					.isPrepared()
					&& !MusicPlayerManager.getInstance().isPlaying()) {
				startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (ApplicationUtils
					.isOnline(this) && isPlayerServiceRunning()) {
				startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
