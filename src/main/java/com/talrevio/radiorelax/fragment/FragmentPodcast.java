/*
 * Pages the top podcasts. Each page asks ITunesNetUtils.getTopModels for the feed's first offset +
 * count entries and keeps those from offset on, so every page fetches the earlier entries again.
 * The first load is page 0 through loadMoreFromServer, so a subclass changes the feed for both the
 * first load and later pages by overriding that one method. Items show in a two-column grid, and a
 * tap opens the podcast's episodes.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.itunes.model.PodCastModel;
import com.talrevio.radiorelax.itunes.model.TopITunesModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.ITunesNetUtils;
import unnamed.PodcastAdapter;

/**
 * The trending podcasts, paged; one opens its episodes.
 */
public class FragmentPodcast extends XRadioListFragment<PodCastModel> {

    /**
     * The podcasts of a country's top feed from offset on ("" is every country).
     */
    ResultModel<PodCastModel> getTopPodcasts(String country, int offset, int count) {
        if (!ApplicationUtils.isOnline(mainActivity)) {
            return null;
        }
        // For offset 20 and count 20 it requests 40 entries and keeps entries 20 to 39; a feed of
        // only 30 gives 10, a short page that ends paging.
        TopITunesModel model = ITunesNetUtils.getTopModels(country, "podcasts", "top-podcasts", offset + count);
        if (model == null || model.getFeedModel() == null || model.getFeedModel().getListPodcast() == null) {
            return null;
        }
        ArrayList<PodCastModel> podcasts = model.getFeedModel().getListPodcast();
        ResultModel<PodCastModel> result = new ResultModel<>(200, "");
        // Math.min keeps subList in range: an offset past the end, such as 20 in a feed of 15,
        // gives an empty page.
        result.setListModels(new ArrayList<>(podcasts.subList(Math.min(offset, podcasts.size()), podcasts.size())));
        return result;
    }

    @Override
    public ResultModel<PodCastModel> getListModelFromServer() {
        return loadMoreFromServer(0, numberItemPerPage);
    }

    @Override
    public ResultModel<PodCastModel> loadMoreFromServer(int offset, int count) {
        return getTopPodcasts("", offset, count);
    }

    @Override
    public BaseRecyclerAdapter<PodCastModel> createAdapter(ArrayList<PodCastModel> list) {
        // itemSize is half the screen width, matching the two grid columns.
        PodcastAdapter adapter = new PodcastAdapter(mainActivity, list, itemSize);
        adapter.setOnItemClickListener(mainActivity::openPodcastDetail);
        return adapter;
    }

    @Override
    public void setUpUI() {
        setUpLayoutType(2);
    }
}
