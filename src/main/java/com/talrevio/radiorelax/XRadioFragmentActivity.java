/*
 * Base activity for the app's screens, with two content styles: a subclass returns a ViewBinding
 * from createBinding, or a layout id from getLayoutId that onCreate binds with ButterKnife, and
 * either way initViews then runs setupViews. onCreate loads the data manager and config, and
 * creates an ad manager for non-premium users; onResume drops it once the user is premium. Player
 * commands go to MusicService as intents and come back through a broadcast receiver to
 * onPlayerAction, while network changes reach onNetworkAvailable or onNetworkLost. Both receivers
 * are registered on request and unregistered in onDestroy. System back and the toolbar home button
 * both go through onBackAction, and favorite edits run on a disk executor before list fragments
 * are notified.
 */
package com.talrevio.radiorelax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talrevio.radiorelax.dataMng.RadioDataManager;
import com.talrevio.radiorelax.fragment.XRadioListFragment;
import com.talrevio.radiorelax.model.ConfigureModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.activity.YPYFragmentActivity;
import com.talrevio.radiorelax.ypylibs.fragment.YPYFragment;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;
import com.talrevio.radiorelax.ypylibs.music.MusicService;

import java.util.ArrayList;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.ActionCallback;
import unnamed.AdManager;
import unnamed.AppExecutors;
import unnamed.ApplicationUtils;
import unnamed.CastManager;
import unnamed.MusicPlayerManager;
import unnamed.PlayerCallbacks;
import unnamed.SearchViewListener;
import unnamed.SettingManager;
import unnamed.ShareUtils;
import unnamed.SignInManager;

/**
 * Base of the app's screens: a view binding (createBinding, setupViews) or a layout bound with
 * ButterKnife (getLayoutId, initViews); toolbar, dialogs, player commands and broadcasts, network
 * and cast state, favorites, sign-in and premium.
 */
public abstract class XRadioFragmentActivity<T extends ViewBinding> extends YPYFragmentActivity {
    /**
     * Suffix only: it is prefixed with the package name when the receiver is registered, so the
     * receiver hears only this app's player action.
     */
    private static final String ACTION_BROADCAST_PLAYER = ".action.ACTION_BROADCAST_PLAYER";

    /**
     * Null when the subclass uses the layout-id style instead of a view binding.
     */
    protected T binding;
    protected Bundle savedState;
    public RadioDataManager dataManager;
    protected ConfigureModel appConfig;
    public CastManager castManager;
    public AdManager adManager;
    protected SearchView searchView;
    protected View layoutContainer;
    protected Drawable backDrawable;

    /**
     * Set only on the ButterKnife path, which is why onDestroy checks it for null.
     */
    private Unbinder unbinder;
    /**
     * At most one is tracked, because showProgressDialog dismisses the previous dialog before it
     * builds a new one.
     */
    private MaterialDialog progressDialog;
    /**
     * Null until registerMusicReceiver or registerNetworkReceiver runs; onDestroy unregisters only
     * the non-null ones.
     */
    private BroadcastReceiver musicReceiver;
    private BroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they are already available while the superclass sets up.
        dataManager = RadioDataManager.getInstance(this);
        appConfig = dataManager.getConfigModel();
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        // Ads are created only for non-premium users; refreshPurchases can later null this field.
        if (!isPremiumMember()) {
            adManager = new AdManager(this);
        }
        // A binding takes precedence, and getLayoutId is read only when createBinding returns
        // null, so a subclass overrides exactly one of the two.
        binding = createBinding();
        if (binding != null) {
            setContentView(binding.getRoot());
        } else {
            setContentView(getLayoutId());
            // Must follow setContentView, because ButterKnife looks the views up in the content
            // just set.
            unbinder = ButterKnife.bind(this);
        }
        // Null when the layout has no view with this id.
        layoutContainer = findViewById(R.id.layout_container);
        // Runs after the content is set and bound, so setupViews can reach every view.
        initViews();
        // Player icons are re-set up only in right-to-left layouts; the default hook does nothing.
        if (ApplicationUtils.isRtl()) {
            setupPlayerIcons();
        }
    }

    /**
     * Returning null selects the layout-id path in onCreate.
     */
    protected T createBinding() {
        return null;
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * The one set-up hook of both styles: initViews runs setupViews.
     */
    public void initViews() {
        setupViews();
    }

    public void setupViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so a purchase made on another screen removes ads when the
        // user comes back.
        refreshPurchases();
    }

    /**
     * A premium member gets no ads.
     */
    public void refreshPurchases() {
        // Only clears the ad manager; it never creates one.
        if (isPremiumMember()) {
            adManager = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A receiver is unregistered only if its register method was called.
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends system back through onBackAction, so subclasses override one hook for both back
        // and the toolbar home button.
        onBackAction();
    }

    /**
     * The one back hook of both styles: what handleBackPressed does not consume exits.
     */
    public boolean onBackAction() {
        // A true result from handleBackPressed means the press was consumed; otherwise onExit
        // finishes the activity by default. The method returns true in every case.
        if (!handleBackPressed()) {
            onExit();
        }
        return true;
    }

    /**
     * Closes an open search view.
     */
    public boolean handleBackPressed() {
        // An expanded search view (not iconified) consumes the first back press.
        if (searchView != null && !searchView.isIconified()) {
            collapseSearchView();
            return true;
        }
        return false;
    }

    public void onExit() {
        finish();
    }

    public boolean hasLoadingFragment() {
        // fragmentStack comes from the superclass; any YPYFragment that reports loading makes the
        // result true.
        for (Fragment fragment : fragmentStack) {
            if (fragment instanceof YPYFragment && ((YPYFragment) fragment).isLoading()) {
                return true;
            }
        }
        return false;
    }

    public void setupPlayerIcons() {
    }

    /**
     * Called by the music receiver with the broadcast's action and its "value" extra, which is 0
     * when absent.
     */
    public void onPlayerAction(String action, long pos) {
    }

    public void updateArtWork(String coverUrl) {
    }

    public void refreshTheme() {
    }

    /**
     * Called by the network receiver when ApplicationUtils.isOnline reports no connection.
     */
    public void onNetworkLost() {
    }

    public void onNetworkAvailable() {
    }

    /**
     * Handed to CastManager as its callback in setUpCast.
     */
    public void onCastStateChanged(boolean connected) {
    }

    /**
     * A radio's favorite flag changed: the detail lists follow.
     */
    public void onFavoriteChanged(long radioId, boolean isFavorite) {
        // Every XRadioListFragment in the stack is notified, not only the visible one.
        for (Fragment fragment : fragmentStack) {
            if (fragment instanceof XRadioListFragment) {
                ((XRadioListFragment) fragment).notifyFavorite(radioId, isFavorite);
            }
        }
    }

    private void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the registration carries an export flag; RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering broadcasts to these receivers.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void registerMusicReceiver() {
        musicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an "action" extra are ignored.
                String action = intent.getStringExtra("action");
                if (action != null) {
                    onPlayerAction(action, intent.getLongExtra("value", 0));
                }
            }
        };
        registerReceiverCompat(musicReceiver, new IntentFilter(getPackageName() + ACTION_BROADCAST_PLAYER));
    }

    public void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Online state is taken from ApplicationUtils.isOnline, not from the intent's
                // extras.
                if (ApplicationUtils.isOnline(context)) {
                    onNetworkAvailable();
                } else {
                    onNetworkLost();
                }
            }
        };
        registerReceiverCompat(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setUpCast() {
        // The cast manager exists only after this call; until then playOnCast does nothing.
        castManager = new CastManager(this, this::onCastStateChanged);
    }

    public void playOnCast(String urlEndPoint, RadioModel radio, int type) {
        // Ignored silently when cast is not set up or the radio is null.
        if (castManager != null && radio != null) {
            castManager.play(radio.getLinkRadio(urlEndPoint), radio.getName(), radio.getArtWork(urlEndPoint));
        }
    }

    public boolean isPlayerServiceRunning() {
        return MusicService.isRunning();
    }

    public void startMusicService(String action) {
        startPlayerActionValue(action, 0);
    }

    public void startPlayerActionValue(String action, long value) {
        // The intent action is the package name followed by the suffix, for example
        // ".action.ACTION_SLEEP_MODE", and the value travels as the long extra "value".
        startService(new Intent(this, MusicService.class).setAction(getPackageName() + action).putExtra("value", value));
    }

    /**
     * A player left from an earlier session without its service is cleared.
     */
    public void resetPlayerData() {
        // Only when MusicService is not running is the shared player released.
        if (!isPlayerServiceRunning()) {
            MusicPlayerManager.getInstance().release();
        }
    }

    /**
     * Drops the "loading more" rows that a list shows at its end.
     */
    public void prepareListForPlayback(ArrayList<RadioModel> list) {
        // Walks from the end so a removal does not shift items not yet visited; with footers at
        // indexes 3 and 4 of 5, index 4 goes first and then 3. The list is changed in place.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isFooter()) {
                list.remove(i);
            }
        }
    }

    public void requestRecordPermission() {
        // Request code 1001 is what the permission result callback receives.
        ActivityCompat.requestPermissions(this, PlayerCallbacks.RECORD_PERMISSION, 1001);
    }

    public boolean isPremiumMember() {
        // Any member level above 0 counts as premium; 0 or below means a free user.
        return SettingManager.getMemberLevel(this) > 0;
    }

    public void goToPremium() {
        startActivity(new Intent(this, XRadioUpgradePremiumActivity.class));
        // Finishing here means back from the premium screen does not return to this one.
        finish();
    }

    /**
     * Signs in through the account service; the screen is rebuilt for the signed-in user.
     */
    public void goToLogin() {
        SignInManager.signIn(this, (id, name, avatarUrl) -> {
            // A null id means sign-in produced no user: nothing is saved and the screen stays as
            // it is. Otherwise recreate runs onCreate again with the saved user.
            if (id != null) {
                SettingManager.saveUser(this, id, name, avatarUrl);
                recreate();
            }
        });
    }

    public void goToUrl(String title, String url) {
        ShareUtils.openUrl(this, url);
    }

    /**
     * Picks a sleep time (0 turns the timer off) and hands it to the player service.
     */
    public void showSleepModeDialog() {
        int[] minutes = getResources().getIntArray(R.array.array_sleep_minutes);
        CharSequence[] items = new CharSequence[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            // A 0 entry is labelled off; every other entry is formatted as minutes.
            items[i] = minutes[i] == 0 ? getString(R.string.title_off) : getString(R.string.format_minutes, minutes[i]);
        }
        new MaterialDialog.Builder(this).title(R.string.title_sleep_mode).items(items)
                .itemsCallback((dialog, itemView, position, text) ->
                        startPlayerActionValue(".action.ACTION_SLEEP_MODE", minutes[position] * 60000L)).show();
    }

    public void setUpActionBar() {
        setUpActionBar(0, false);
    }

    /**
     * The toolbar becomes the action bar; showBack makes its home button go back.
     */
    public void setUpActionBar(int homeIconRes, boolean showBack) {
        // The layout must contain a view with id my_toolbar.
        setSupportActionBar(findViewById(R.id.my_toolbar));
        if (showBack && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button takes the same path as system back.
        if (item.getItemId() == android.R.id.home) {
            onBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarBackground(int color) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setActionBarTitle(int titleRes) {
        setActionBarTitle(getString(titleRes));
    }

    public void setActionBarTitleRes(int titleRes) {
        setActionBarTitle(getString(titleRes));
    }

    public void initToolbar(Toolbar toolbar) {
        // Dark mode uses the dark card background colour; otherwise the primary colour.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, SettingManager.isDarkMode(this)
                ? R.color.dark_mode_card_bg : R.color.colorPrimary));
    }

    public void setUpRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void setUpLayoutBackground(boolean show) {
        // The view is optional, and layouts without it skip this step.
        ImageView background = findViewById(R.id.img_background);
        if (background != null) {
            background.setVisibility(show ? View.VISIBLE : View.GONE);
            // The background is repainted even when it is hidden.
            updateBackground(background);
        }
    }

    /**
     * Paints the saved theme's gradient, or the primary colour without one.
     */
    public void updateBackground(ImageView imageView) {
        String start = SettingManager.getGradStartColor(this);
        String end = SettingManager.getGradEndColor(this);
        // If either colour is missing, the background is solid primary colour.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            imageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
            return;
        }
        GradientDrawable.Orientation[] orientations = GradientDrawable.Orientation.values();
        GradientDrawable drawable = new GradientDrawable(
                orientations[SettingManager.getGradOrientation(this) % orientations.length],
                new int[]{Color.parseColor(start), Color.parseColor(end)});
        imageView.setImageDrawable(drawable);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void setUpSearchView(Menu menu, int itemId, SearchViewListener listener) {
        MenuItem item = menu.findItem(itemId);
        // The menu item's action view must be a SearchView; it is kept in the field so back
        // handling and collapseSearchView can reach it.
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onQuerySubmit(query);
                // Returning true marks the submit as handled, so SearchView does not run its
                // default submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onQueryChange(newText);
                return true;
            }
        });
        searchView.setOnSearchClickListener(v -> listener.onSearchOpened());
        searchView.setOnCloseListener(() -> {
            listener.onSearchClosed();
            // Returning false lets SearchView do its default clear and collapse after the listener
            // runs.
            return false;
        });
    }

    public void collapseSearchView() {
        if (searchView != null && !searchView.isIconified()) {
            // The query is cleared without submitting, then setIconified(true) collapses the view.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    public MaterialDialog.Builder createDialogBuilder(int titleRes, int positiveRes, int negativeRes) {
        return new MaterialDialog.Builder(this).title(titleRes).positiveText(positiveRes).negativeText(negativeRes);
    }

    public MaterialDialog createAlertDialog(int iconRes, int titleRes, int positiveRes, int negativeRes, String message,
                                            ActionCallback onPositive, ActionCallback onNegative) {
        return createDialogBuilder(titleRes, positiveRes, negativeRes).content(message)
                .onPositive((dialog, which) -> {
                    // Either callback may be null, and that button then runs nothing.
                    if (onPositive != null) {
                        onPositive.onAction();
                    }
                }).onNegative((dialog, which) -> {
                    if (onNegative != null) {
                        onNegative.onAction();
                    }
                }).build();
    }

    public void showConfirmDialog(int titleRes, String message, int positiveRes, int negativeRes,
                                  ActionCallback onPositive, ActionCallback onNegative) {
        createAlertDialog(-1, titleRes, positiveRes, negativeRes, message, onPositive, onNegative).show();
    }

    public void showProgressDialog() {
        // Dismisses any earlier dialog first, so it is not left on screen untracked.
        dismissProgressDialog();
        // Indeterminate and not cancelable, so only dismissProgressDialog closes it.
        progressDialog = new MaterialDialog.Builder(this).content(R.string.info_loading).progress(true, 0)
                .cancelable(false).build();
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastText(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showResultError(ResultModel result) {
        // The server's message is preferred; a null result or an empty msg shows the generic
        // server error.
        if (result != null && !TextUtils.isEmpty(result.getMsg())) {
            showToastText(result.getMsg());
        } else {
            showToast(R.string.info_server_error);
        }
    }

    /**
     * Runs the request off the UI thread, answering on it; without onError an error is shown.
     */
    public void executeRequest(Observable<ResultModel> request, Consumer<ResultModel> onResult, Consumer<Throwable> onError) {
        // The request runs on the IO scheduler and its result is delivered on the main thread; the
        // default error handler ignores the throwable and shows the generic error.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, onError != null ? onError : e -> showResultError(null));
    }

    /**
     * Adds the radio to list 5 or removes it, off the UI thread, then reports onFavoriteChanged.
     */
    @SuppressWarnings("unchecked")
    public void updateFavorite(RadioModel model, int listType, boolean isFavorite) {
        if (model == null) {
            return;
        }
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Cached list 5 is the favorites list.
            ArrayList<RadioModel> favorites = (ArrayList<RadioModel>) dataManager.getCachedList(5);
            // indexOf uses RadioModel's equals to find the stored entry, and a missing list yields
            // -1, so a radio can then be added but not removed.
            int index = favorites != null ? favorites.indexOf(model) : -1;
            // The cache changes only when the request differs from what it holds; adding a present
            // radio or removing an absent one leaves it alone, but the flag and notification below
            // still happen.
            if (isFavorite && index < 0) {
                RadioModel favorite = (RadioModel) model.cloneObject();
                favorite.setFavorite(true);
                dataManager.addToCache(5, favorite);
            } else if (!isFavorite && index >= 0) {
                favorites.remove(index);
                // After a removal, list 5 is written back with saveListData.
                dataManager.saveListData(5);
            }
            model.setFavorite(isFavorite);
            // This line and the flag change above both run on the disk-IO thread.
            onFavoriteChanged(model.getId(), isFavorite);
        });
    }

    /**
     * A radio's menu: add it to or remove it from the favorites.
     */
    public void showPopupMenu(View view, RadioModel model) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // One item whose label matches the radio's current state.
        popupMenu.getMenu().add(model.isFavorite() ? R.string.title_remove_favorite : R.string.title_add_favorite);
        popupMenu.setOnMenuItemClickListener(item -> {
            // Toggles the radio's current flag.
            updateFavorite(model, 0, !model.isFavorite());
            return true;
        });
        popupMenu.show();
    }
}
