/*
 * Lists radios for either a search keyword or a genre id, both read from the arguments in
 * restoreState; a non-null keyword always wins over the genre. When the configuration marks an
 * online app, the first load and later pages go to XRadioNetUtils with an offset and a count.
 * Otherwise the whole result comes from the data manager's bundled search, and paging adds
 * nothing. Loaded radios get their favorite flags through updateListModels.
 */
package com.talrevio.radiorelax.fragment;

import android.os.Bundle;

import com.talrevio.radiorelax.dataMng.XRadioNetUtils;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;

/**
 * The radios of a genre ("cat_id") or of a search ("search_data"), paged from the server in an
 * online app and found in the bundled radios otherwise.
 */
public class FragmentDetailList extends XRadioListFragment<RadioModel> {
    private long genreId;
    private String keyword;

    @Override
    RadioModel createFooterModel() {
        return new RadioModel(true);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // getLong gives 0 when "cat_id" is absent, as it is for a search.
        genreId = savedInstanceState.getLong("cat_id");
        keyword = savedInstanceState.getString("search_data");
    }

    /**
     * Shows the results of another query in this screen.
     */
    public void startSearch(String query) {
        keyword = query;
        // Stored in the arguments so that a recreated view reads the new query back in
        // restoreState.
        requireArguments().putString("search_data", query);
        // startLoadData returns at once when data is already loaded, so the flag is cleared first;
        // a load still in flight also makes it return early.
        setLoadedData(false);
        startLoadData();
    }

    @Override
    ArrayList<RadioModel> prepareListModels(ArrayList<RadioModel> list, boolean sortByMostPlayed) {
        return updateListModels(list, sortByMostPlayed);
    }

    @Override
    public ResultModel<RadioModel> getListModelFromServer() {
        // A null configuration counts as the bundled mode, which searches the local radios even
        // without a network.
        if (configureModel == null || !configureModel.isOnlineApp()) {
            return keyword != null ? mainActivity.dataManager.searchRadios(mainActivity, keyword)
                    : mainActivity.dataManager.searchRadiosByGenre(mainActivity, genreId);
        }
        return loadMoreFromServer(0, numberItemPerPage);
    }

    @Override
    public ResultModel<RadioModel> loadMoreFromServer(int offset, int count) {
        // Null here makes onPageLoaded keep the list as it is and hide the footer.
        if (configureModel == null || !configureModel.isOnlineApp() || !ApplicationUtils.isOnline(mainActivity)) {
            return null;
        }
        return keyword != null ? XRadioNetUtils.searchRadios(mainActivity, urlHost, apiKey, keyword, offset, count)
                : XRadioNetUtils.getRadiosByGenre(mainActivity, urlHost, apiKey, genreId, offset, count);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> list) {
        // Without a UI config the layout type is 2, a two-column grid; setUpUI uses the same value
        // so that the adapter and the layout manager match.
        return createRadioAdapter(list, uiConfigModel != null ? uiConfigModel.getUiDetailGenre() : 2);
    }

    @Override
    public void setUpUI() {
        setUpLayoutType(uiConfigModel != null ? uiConfigModel.getUiDetailGenre() : 2);
    }
}
