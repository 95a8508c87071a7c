/*
 * Lists the genres by name from XRadioNetUtils.getGenres, fetched only when online, and sends a
 * tapped genre to mainActivity.openGenre.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.adapter.NameAdapter;
import com.talrevio.radiorelax.dataMng.XRadioNetUtils;
import com.talrevio.radiorelax.model.GenreModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;

/**
 * The discover tab: the genres; one opens its radios.
 */
public class FragmentGenre extends XRadioListFragment<GenreModel> {

    @Override
    public ResultModel<GenreModel> getListModelFromServer() {
        // Returning null offline lets the base class use its cached copy when the arguments enable
        // caching.
        return ApplicationUtils.isOnline(mainActivity) ? XRadioNetUtils.getGenres(mainActivity, urlHost, apiKey) : null;
    }

    @Override
    public BaseRecyclerAdapter<GenreModel> createAdapter(ArrayList<GenreModel> list) {
        NameAdapter<GenreModel> adapter = new NameAdapter<>(mainActivity, list, GenreModel::getName);
        adapter.setOnItemClickListener(mainActivity::openGenre);
        return adapter;
    }
}
