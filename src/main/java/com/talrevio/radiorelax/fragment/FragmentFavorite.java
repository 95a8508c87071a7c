/*
 * Shows the favourite radios in an XRadioListFragment list, with a cloud-favourites header as the
 * first row. setUpUI chooses the layout and builds the header before createAdapter hands that
 * header to the FavoriteAdapter. The adapter's callbacks send taps to playback, moves to saving
 * the list, upload to the sync request, and favourite or menu actions to the main activity. No
 * server fetch is made: getListModelFromServer returns null, and refreshData starts a local load
 * when no list is present.
 */
package com.talrevio.radiorelax.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.dataMng.FavoriteRepository;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;
import com.talrevio.radiorelax.ypylibs.view.MaterialIconView;

import java.util.ArrayList;

import unnamed.BaseRadioAdapter;
import unnamed.SettingManager;
import unnamed.DragItemCallback;
import unnamed.FavoriteAdapter;

public class FragmentFavorite extends XRadioListFragment<RadioModel> {
    private int uiFavorite;
    private ItemTouchHelper itemTouchHelper;
    private View headerView;
    private TextView nameText;
    private TextView descText;
    private View dividerView;
    private MaterialIconView chevronIcon;
    private TextView localFavText;

    /**
     * Plays the tapped radio with the full adapter list as its queue.
     */
    private void addToQueue(ArrayList<RadioModel> subList, RadioModel radioModel) {
        mainActivity.playRadioWithAd(radioModel, subList);
    }

    /**
     * Saves the whole list of this type. The positions passed by the adapter are not used.
     */
    private void saveFavorites(int fromPosition, int toPosition) {
        mainActivity.dataManager.saveListData(listType);
    }

    /**
     * Called from the adapter's drag handle. It does nothing until createAdapter has built the
     * touch helper.
     */
    private void startDragHolder(RecyclerView.ViewHolder viewHolder) {
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(viewHolder);
        }
    }

    private void openCloudFavorites(View v) {
        mainActivity.openCloudFavorites();
    }

    /**
     * On success the radio is marked as uploaded, the list is refreshed and list type 5 is saved.
     * A null or failed result goes to showResultError.
     */
    private void handleUploadResult(RadioModel radioModel, ResultModel model) {
        if (model != null && model.isResultOk()) {
            mainActivity.showToast(R.string.info_upload_fv_done);
            radioModel.setUploaded(true);
            refreshData();
            mainActivity.dataManager.saveListData(5);
        } else {
            mainActivity.showResultError(model);
        }
    }

    private void setupCloudHeader() {
        // Inflated against the RecyclerView for layout parameters but not attached, because the
        // adapter places it as a row.
        headerView = LayoutInflater.from(mainActivity).inflate(R.layout.item_header_cloud_favorite, viewBinding.recyclerView, false);
        nameText = headerView.findViewById(R.id.tv_name);
        descText = headerView.findViewById(R.id.tv_des);
        dividerView = headerView.findViewById(R.id.divider);
        chevronIcon = headerView.findViewById(R.id.img_chevron);
        localFavText = headerView.findViewById(R.id.tv_local_fav);

        // The description asks the user to save favourites to the cloud when signed out, and to
        // see them when signed in.
        final boolean cloudOn = SettingManager.isSignedIn(mainActivity);
        descText.setText(cloudOn ? R.string.info_see_favorite_cloud : R.string.info_save_favorite_cloud);

        View headerBg = headerView.findViewById(R.id.layout_cloud_fav);
        headerBg.setOnClickListener(this::openCloudFavorites);
        applyHeaderTheme(SettingManager.isDarkMode(mainActivity));
    }

    /**
     * Does nothing before setupCloudHeader has built the header. Each colour has a dark-mode and a
     * light-mode resource.
     */
    private void applyHeaderTheme(boolean isDark) {
        if (headerView != null) {
            int mainTextColor = ContextCompat.getColor(mainActivity, isDark ? R.color.dark_text_main_color : R.color.list_view_color_main_text);
            int secondaryTextColor = ContextCompat.getColor(mainActivity, isDark ? R.color.dark_text_second_color : R.color.list_view_color_secondary_text);
            int dividerColor = ContextCompat.getColor(mainActivity, isDark ? R.color.dark_divider_color : R.color.list_view_color_divider);
            int headerBgColor = ContextCompat.getColor(mainActivity, isDark ? R.color.dark_mode_card_bg : R.color.list_view_bg_color);
            headerView.findViewById(R.id.layout_cloud_fav).setBackgroundColor(headerBgColor);
            nameText.setTextColor(mainTextColor);
            descText.setTextColor(secondaryTextColor);
            descText.setSelected(true);
            dividerView.setBackgroundColor(dividerColor);
            chevronIcon.setTextColor(secondaryTextColor);
            localFavText.setTextColor(mainTextColor);
        }
    }

    /**
     * A user who is not signed in is sent to login and nothing is uploaded. Otherwise the radio id
     * is synced with the "fav" type, and the result comes back through handleUploadResult.
     */
    private void uploadFavorite(RadioModel radioModel) {
        if (mainActivity != null) {
            if (!SettingManager.isSignedIn(mainActivity)) {
                mainActivity.goToLogin();
                return;
            }
            final io.reactivex.Observable<ResultModel> request = FavoriteRepository.syncFavorite(mainActivity, radioModel.getId(), "fav", 1);
            mainActivity.executeRequest(request, result -> handleUploadResult(radioModel, result), null);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // If the superclass refresh still leaves no list, a fresh load is started.
        if (listModels == null) {
            startLoadData();
        }
    }

    @Override
    public void loadPage(int pageNumber) {
        // Shifts the page number by one before passing it on, so page 0 is requested as 1.
        pageNumber += 1;
        super.loadPage(pageNumber);
    }

    @Override
    public BaseRadioAdapter<RadioModel> createAdapter(ArrayList<RadioModel> radioModels) {
        FavoriteAdapter adapter = new FavoriteAdapter(mainActivity, radioModels, itemConfig, itemStyle, uiFavorite, true, headerView);
        adapter.setOnItemClickListener(radioModel -> addToQueue(radioModels, radioModel));
        adapter.setOnItemMovedListener(this::saveFavorites);
        adapter.setOnUploadListener(this::uploadFavorite);

        adapter.setOnFavoriteListener(new FavoriteAdapter.Listener() {
            @Override
            public void onFavorite(RadioModel item, boolean isChecked) {
                mainActivity.updateFavorite(item, listType, isChecked);
            }

            @Override
            public void onMenu(View popup, RadioModel item, boolean isChecked) {
                mainActivity.showPopupMenu(popup, item);
            }
        });

        adapter.setOnStartDragListener(this::startDragHolder);
        DragItemCallback callback = new DragItemCallback(adapter);
        // Long-press dragging is off, so a drag starts only through startDragHolder.
        callback.setLongPressDragEnabled(false);
        // A rebuilt adapter first detaches the old helper, so two helpers never act on the same
        // RecyclerView.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(viewBinding.recyclerView);
        return adapter;
    }

    @Override
    public void setUpUI() {
        // Layout variant 2 is the default when there is no UI config.
        uiFavorite = uiConfigModel != null ? uiConfigModel.getUiFavorite() : 2;
        setUpLayoutType(uiFavorite);

        setupCloudHeader();
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        super.onDarkModeChanged(isDarkMode);
        applyHeaderTheme(isDarkMode);
    }

    @Override
    public ResultModel<RadioModel> getListModelFromServer() {
        return null;
    }
}
