/*
 * Shows the podcast directory's countries by name, fetched in one call from
 * ITunesNetUtils.getCountries only while the device is online. A tap hands the country to
 * mainActivity.openCountryDetail.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.adapter.NameAdapter;
import com.talrevio.radiorelax.model.CountryModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.ITunesNetUtils;

/**
 * The podcast tab: the countries of the podcast directory; one opens its podcasts.
 */
public class FragmentCountry extends XRadioListFragment<CountryModel> {

    @Override
    public ResultModel<CountryModel> getListModelFromServer() {
        // Offline it returns null, so the base class falls back to its cache when the arguments
        // enable caching, and otherwise shows the no-result text.
        return ApplicationUtils.isOnline(mainActivity) ? ITunesNetUtils.getCountries() : null;
    }

    @Override
    public BaseRecyclerAdapter<CountryModel> createAdapter(ArrayList<CountryModel> list) {
        NameAdapter<CountryModel> adapter = new NameAdapter<>(mainActivity, list, CountryModel::getName);
        adapter.setOnItemClickListener(mainActivity::openCountryDetail);
        return adapter;
    }
}
