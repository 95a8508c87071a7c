/*
 * Pages one country's top podcasts; the inherited first load also goes through this override, with
 * the country read from the "search_data" argument.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.itunes.model.PodCastModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

/**
 * The podcasts of one country ("search_data").
 */
public class FragmentDetailListPod extends FragmentPodcast {

    @Override
    public ResultModel<PodCastModel> loadMoreFromServer(int offset, int count) {
        return getTopPodcasts(requireArguments().getString("search_data"), offset, count);
    }
}
