/*
 * Lists one podcast's episodes, loaded in a single call from ITunesNetUtils.getEpisodes with the
 * id of the PodCastModel parceled under "model". They show as a one-column radio list, where a tap
 * plays the episode list.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.itunes.model.PodCastModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.ITunesNetUtils;

/**
 * The episodes of one podcast ("model"); a tap plays them.
 */
public class FragmentDetailPodCast extends XRadioListFragment<RadioModel> {

    @Override
    public ResultModel<RadioModel> getListModelFromServer() {
        // A missing podcast or no network gives null, which leaves the list to the cache fallback.
        PodCastModel podcast = requireArguments().getParcelable("model");
        return podcast != null && ApplicationUtils.isOnline(mainActivity) ? ITunesNetUtils.getEpisodes(podcast.getId()) : null;
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> list) {
        return createRadioAdapter(list, 1);
    }
}
