/*
 * Lists the signed-in user's server-side favorites page by page. The first load and every later
 * page both go through loadMoreFromServer to FavoriteRepository.getCloudFavorites with an offset
 * and a count. Each loaded batch passes through updateListModels to set its favorite flags, and a
 * footer RadioModel marks the end of the list while more can load.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.dataMng.FavoriteRepository;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

/**
 * The signed-in user's favorites kept on the server, paged.
 */
public class FragmentCloudFavorite extends XRadioListFragment<RadioModel> {

    @Override
    RadioModel createFooterModel() {
        return new RadioModel(true);
    }

    @Override
    ArrayList<RadioModel> prepareListModels(ArrayList<RadioModel> list, boolean sortByMostPlayed) {
        return updateListModels(list, sortByMostPlayed);
    }

    @Override
    public ResultModel<RadioModel> getListModelFromServer() {
        // The first page starts at offset 0 with the standard page size, so later pages line up
        // with it: page 1 starts at numberItemPerPage.
        return loadMoreFromServer(0, numberItemPerPage);
    }

    @Override
    public ResultModel<RadioModel> loadMoreFromServer(int offset, int count) {
        return FavoriteRepository.getCloudFavorites(mainActivity, offset, count);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> list) {
        return createRadioAdapter(list, 1);
    }
}
