/*
 * Shows a top-chart radio list whose first row is a header holding horizontal sections for editor
 * choices, new releases and trending podcasts. getListModelFromServer fetches the chart, the first
 * page of top radios and, when none are cached, the podcasts, and keeps the chart and podcasts in
 * fields. createAdapter then rebuilds the header sections from those fields and gives the header
 * to the list adapter only when a chart is loaded, which is why notifyPositionChanged shifts
 * positions by one. setUpUI must run before a chart is loaded, because it creates the headerLayout
 * that createAdapter fills. notifyFavorite mirrors favorite changes into both radio sections and
 * refreshes their adapters on the UI thread.
 */
package com.talrevio.radiorelax.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.dataMng.XRadioNetUtils;
import com.talrevio.radiorelax.itunes.model.FeedModel;
import com.talrevio.radiorelax.itunes.model.PodCastModel;
import com.talrevio.radiorelax.itunes.model.TopITunesModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.model.TopRadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.ITunesNetUtils;
import unnamed.PodcastAdapter;
import unnamed.RadioAdapter;
import unnamed.RadioHorizontalAdapter;
import unnamed.SettingManager;

public class FragmentTopChart extends XRadioListFragment<RadioModel> {

    /**
     * Adapters of the two horizontal radio sections. createAdapter resets both to null, and each
     * stays null when its section is missing, so notifyFavorite and the notify helpers check them
     * before use.
     */
    private RadioHorizontalAdapter newReleasesAdapter;
    private RadioHorizontalAdapter editorChoicesAdapter;

    /**
     * Trending podcasts from the iTunes feed. They are kept across reloads and released in
     * onDestroyView.
     */
    private ArrayList<PodCastModel> podcasts = null;

    /**
     * Row inflated from item_header_feature by setupHeaderView. Its layout_header child becomes
     * headerLayout, which holds every section view.
     */
    private View headerView;

    private LinearLayout headerLayout;

    /**
     * Assigned by getListModelFromServer only when the chart request succeeds, so a failed request
     * keeps the previous chart. It stays null until the first success.
     */
    private TopRadioModel topChartModel;

    /**
     * Pixel value of dialog_margin. It is the top margin of each horizontal list and also enters
     * the itemSize formula.
     */
    private int marginSize;

    /**
     * chartLayoutType is passed to RadioAdapter. topSectionMargin spaces the sections that are
     * built with hasTopMargin set.
     */
    private int chartLayoutType, topSectionMargin;

    @Override
    RadioModel createFooterModel() {
        return new RadioModel(true);
    }

    /**
     * The header is only passed to the adapter once topChartModel is loaded, so the offset is
     * applied only then.
     */
    @Override
    public void notifyPositionChanged(int position) {
        // the feature header takes the first position of the list
        if (headerView != null && topChartModel != null) {
            // Example: with the header shown, list position 3 is notified as adapter position 4.
            super.notifyPositionChanged(position + 1);
        } else {
            super.notifyPositionChanged(position);
        }
    }

    /**
     * Adds a title row and then a horizontal list to headerLayout, in that order. Returns null and
     * adds nothing when the section is missing or has no first model.
     */
    private RadioHorizontalAdapter buildRadioSection(final ResultModel<RadioModel> resultModel, boolean hasTopMargin) {
        if (resultModel == null || resultModel.firstModel() == null) return null;
        // The title row is added to headerLayout before the list, so the list appears below its
        // title.
        final View header = createSectionHeader(resultModel.getMsg(), hasTopMargin);

        TextView seeMore = header.findViewById(R.id.tv_see_more);
        seeMore.setOnClickListener(v -> onSeeMoreClicked(resultModel, v));

        // A new RecyclerView is made on every build. createAdapter empties headerLayout first, so
        // older lists do not accumulate.
        RecyclerView itemList = new RecyclerView(mainActivity);
        configureRecyclerView(itemList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginSize;
        headerLayout.addView(itemList, params);

        RadioHorizontalAdapter adapter = new RadioHorizontalAdapter(mainActivity,
                resultModel.getListModels(), urlHost, itemSize);
        itemList.setAdapter(adapter);
        // Favorite toggles in a section take the same activity path, with this fragment's
        // listType, as toggles in the main list.
        adapter.setOnFavoriteListener((model, isFavorite) -> {
            mainActivity.updateFavorite(model, listType, isFavorite);
        });
        adapter.setOnItemClickListener(model -> {
            // A tap plays with this section's own list as the queue, not the main chart list.
            onSectionItemClicked(resultModel, model);
        });
        adapter.setOnMenuListener((view, model) -> {
            mainActivity.showPopupMenu(view, model);
        });
        return adapter;
    }

    private View createSectionHeader(String title, boolean hasTopMargin) {
        boolean isDarkMode = SettingManager.isDarkMode(mainActivity);
        // The header is inflated against headerLayout but not attached. It is added below with its
        // own margin parameters.
        View header = LayoutInflater.from(mainActivity).inflate(R.layout.item_header_radio_title, headerLayout, false);
        TextView tvTitle = header.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        View mainLayout = header.findViewById(R.id.layout_root);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        mainLayout.setLayoutParams(params);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // createAdapter passes false only for editor choices, the first section, so later sections
        // get topSectionMargin above them.
        layoutParams.topMargin = hasTopMargin ? topSectionMargin : 0;
        headerLayout.addView(header, layoutParams);
        View tvSeeMore = header.findViewById(R.id.tv_see_more);
        tvSeeMore.setVisibility(View.VISIBLE);
        // Only dark mode recolors the title and see-more text. onDarkModeChanged does not touch
        // these views, so they keep their colors until createAdapter rebuilds the sections.
        if (isDarkMode) {
            tvTitle.setTextColor(mainActivity.getResources().getColor(R.color.dark_text_main_color));
            TextView seeMore = header.findViewById(R.id.tv_see_more);
            seeMore.setTextColor(mainActivity.getResources().getColor(R.color.dark_mode_accent));
        }
        return header;
    }

    private void addPodcastSection() {
        // A null or empty podcast list adds neither a title nor a list.
        if (podcasts == null || podcasts.size() == 0) return;
        final View header = createSectionHeader(mainActivity.getString(R.string.title_trending_podcasts), true);

        TextView seeMore = header.findViewById(R.id.tv_see_more);
        seeMore.setOnClickListener(v -> onPodcastSeeMoreClicked(v));

        RecyclerView itemList = new RecyclerView(mainActivity);
        configureRecyclerView(itemList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginSize;
        headerLayout.addView(itemList, params);

        BaseRecyclerAdapter adapter = new PodcastAdapter(mainActivity,
                podcasts, itemSize);
        itemList.setAdapter(adapter);
        // PodcastAdapter is held as a raw BaseRecyclerAdapter, so the cast types the listener's
        // argument as PodCastModel.
        adapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener<PodCastModel>) model -> {
            onPodcastClicked(model);
        });
    }

    private void onSeeMoreClicked(ResultModel<RadioModel> resultModel, View view) {
        mainActivity.openTopModel(resultModel.getMsg(), resultModel.getStatus());
    }

    private void onSectionItemClicked(ResultModel<RadioModel> resultModel, RadioModel model) {
        mainActivity.playRadioWithAd(model, resultModel.getListModels());
    }

    private void onPodcastSeeMoreClicked(View view) {
        mainActivity.openTrendingPodcasts();
    }

    private void onPodcastClicked(PodCastModel model) {
        mainActivity.openPodcastDetail(model);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(final ArrayList<RadioModel> list) {
        // Both adapters are reset before any rebuild, so when no chart is loaded the notify
        // helpers see null.
        newReleasesAdapter = null;
        editorChoicesAdapter = null;
        if (topChartModel != null) {
            // headerLayout is emptied so that repeated createAdapter calls replace the sections
            // instead of stacking them.
            headerLayout.removeAllViews();
            // Sections are built in this order: editor choices, new releases, podcasts.
            editorChoicesAdapter = buildRadioSection(topChartModel.getListEditorChoices(), false);
            newReleasesAdapter = buildRadioSection(topChartModel.getListNewReleases(), true);
            addPodcastSection();
        }
        RadioAdapter adapter = new RadioAdapter(mainActivity,
                list,
                topChartModel != null ? headerView : null,
                urlHost,
                itemSize,
                chartLayoutType
        );
        adapter.setOnItemClickListener(model -> {
            // A tap in the main list plays with the whole loaded list as the queue.
            onTopChartItemClicked(list, model);
        });
        adapter.setOnRadioListener(new RadioAdapter.OnRadioListener() {
            @Override
            public void onFavorite(RadioModel model, boolean isFavorite) {
                mainActivity.updateFavorite(model, listType, isFavorite);
            }

            @Override
            public void onShowMenu(View view, RadioModel model, boolean play) {
                mainActivity.showPopupMenu(view, model);
            }
        });
        return adapter;
    }

    private void onTopChartItemClicked(final ArrayList<RadioModel> list, RadioModel model) {
        mainActivity.playRadioWithAd(model, list);
    }

    @Override
    ArrayList<RadioModel> prepareListModels(ArrayList<RadioModel> list, boolean sortByMostPlayed) {
        return updateListModels(list, sortByMostPlayed);
    }

    @Override
    public ResultModel<RadioModel> getListModelFromServer() {
        // When offline, this returns null and leaves the cached chart and podcasts untouched.
        if (ApplicationUtils.isOnline(mainActivity)) {
            ResultModel<RadioModel> result = null;
            ResultModel<TopRadioModel> resultTopChart = XRadioNetUtils.getTopChart(mainActivity, urlHost, apiKey, 10);
            if (resultTopChart != null && resultTopChart.isResultOk()) {
                // If the response succeeds but holds no model, topChartModel becomes null and
                // createAdapter builds no header.
                topChartModel = resultTopChart.firstModel();
                if (topChartModel != null) {
                    if (topChartModel.getListEditorChoices() != null) {
                        mainActivity.dataManager.syncFavorites(topChartModel.getListEditorChoices().getListModels(), 5);
                    }

                    if (topChartModel.getListNewReleases() != null) {
                        mainActivity.dataManager.syncFavorites(topChartModel.getListNewReleases().getListModels(), 5);
                    }
                }
            }
            // Top radios are fetched whatever the chart outcome. Only this result is returned; the
            // chart and podcasts reach createAdapter through fields.
            result = XRadioNetUtils.getTopRadios(mainActivity, urlHost, apiKey, 0, numberItemPerPage);
            // Podcasts are cached across reloads and fetched only while absent or empty. onDestroyView clears
            // them so that a later load fetches them again.
            if (podcasts == null || podcasts.size() == 0) {
                TopITunesModel iTunesModel = ITunesNetUtils.getTopModels("", "podcasts", "top-podcasts", 5);
                // If the model or its feed is null, podcasts stays unchanged, so the next load
                // tries again.
                if (iTunesModel != null) {
                    FeedModel feedModel = iTunesModel.getFeedModel();
                    if (feedModel != null) {
                        podcasts = feedModel.getListPodcast();
                    }
                }
            }
            // Favorites are synced only on a successful result, but a failed result is still
            // returned to the caller.
            if (result != null && result.isResultOk()) {
                mainActivity.dataManager.syncFavorites(result.getListModels(), 5);
            }
            return result;
        }
        return null;
    }

    @Override
    public ResultModel<RadioModel> loadMoreFromServer(int offset, int count) {
        // Unlike the first page, load-more also requires an online-app configuration, and checks
        // it before connectivity.
        if (configureModel == null || !configureModel.isOnlineApp()) return null;
        if (ApplicationUtils.isOnline(mainActivity)) {
            ResultModel<RadioModel> result = XRadioNetUtils.getTopRadios(mainActivity, urlHost, apiKey, offset, count);
            if (result != null && result.isResultOk()) {
                mainActivity.dataManager.syncFavorites(result.getListModels(), 5);
            }
            return result;
        }
        return null;
    }

    /**
     * Posted by notifyFavorite: a rebuild in between may have reset the adapter to null.
     */
    private void notifyNewReleasesChanged(int index) {
        if (newReleasesAdapter != null) newReleasesAdapter.notifyItemChanged(index);
    }

    private void notifyEditorChoicesChanged(int index) {
        if (editorChoicesAdapter != null) editorChoicesAdapter.notifyItemChanged(index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (podcasts != null) {
            // The list is cleared and dropped, so the next getListModelFromServer fetches podcasts
            // again.
            podcasts.clear();
            podcasts = null;
        }
    }

    @Override
    public void notifyFavorite(long id, boolean isFavorite) {
        // super handles the main list. The code below applies the same change to the two sections,
        // because a station may appear in both.
        super.notifyFavorite(id, isFavorite);
        try {
            // update new releases or editor choices section
            if (mainActivity != null && topChartModel != null) {
                ResultModel<RadioModel> newReleases = topChartModel.getListNewReleases();
                if (newReleasesAdapter != null && newReleases != null &&
                        newReleases.firstModel() != null) {
                    // setRadioFavorite returns an index into the section list. A negative value
                    // skips the refresh.
                    int index = mainActivity.dataManager.setRadioFavorite(newReleases.getListModels(), id, isFavorite);
                    if (index >= 0) {
                        // The refresh is posted to the UI thread. The helper checks the adapter
                        // again when the post runs.
                        mainActivity.runOnUiThread(() -> {
                            notifyNewReleasesChanged(index);
                        });
                    }
                }
                ResultModel<RadioModel> editorChoices = topChartModel.getListEditorChoices();
                if (editorChoicesAdapter != null && editorChoices != null &&
                        editorChoices.firstModel() != null) {
                    int index = mainActivity.dataManager.setRadioFavorite(editorChoices.getListModels(), id, isFavorite);
                    if (index >= 0) {
                        mainActivity.runOnUiThread(() -> {
                            notifyEditorChoicesChanged(index);
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the section updates is printed and swallowed, after super has
            // already updated the main list.
            e.printStackTrace();
        }
    }

    @Override
    public void setUpUI() {
        // Falls back to layout type 2 when no UI configuration is present.
        chartLayoutType = uiConfigModel != null ? uiConfigModel.getUiTopChart() : 2;
        setUpLayoutType(chartLayoutType);
        // Runs after the layout type is set. It creates headerLayout and the sizes that
        // createAdapter and buildRadioSection use.
        setupHeaderView();
    }

    private void setupHeaderView() {
        headerView = LayoutInflater.from(mainActivity).inflate(R.layout.item_header_feature, viewBinding.recyclerView, false);
        headerLayout = headerView.findViewById(R.id.layout_header);
        marginSize = mainActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        // Two cards per screen width after eight margins. Example: width 1080 and marginSize 16
        // give (1080 - 128) / 2 = 476.
        itemSize = (int) ((mainActivity.getScreenWidth() - marginSize * 8) / 2.0f);
        int padding = mainActivity.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        topSectionMargin = mainActivity.getResources().getDimensionPixelOffset(R.dimen.top_section_margin);
        // Only start and end padding of small_margin are set; top and bottom stay 0.
        viewBinding.recyclerView.setPaddingRelative(padding, 0, padding, 0);

    }

    private void configureRecyclerView(RecyclerView recyclerView) {
        // Each section list scrolls horizontally with a fixed-size RecyclerView.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        super.onDarkModeChanged(isDarkMode);
        if (headerView != null) {
            // Only the tv_trending label is recolored here. Section titles are colored when
            // createSectionHeader builds them.
            TextView tvTrending = headerView.findViewById(R.id.tv_trending);
            tvTrending.setTextColor(mainActivity.getResources().getColor(isDarkMode ? R.color.dark_text_main_color : R.color.main_color_text));
        }
    }
}
