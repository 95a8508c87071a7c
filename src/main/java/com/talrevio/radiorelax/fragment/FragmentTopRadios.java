/*
 * Lists the radios of one top type, paging them from the server by offset and count. topType is
 * saved under "type_top" and read back in restoreState. Both server requests return null while
 * offline or while topType is empty. setUpUI picks the item layout from the detail-genre setting,
 * falling back to 2.
 */
package com.talrevio.radiorelax.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talrevio.radiorelax.dataMng.XRadioNetUtils;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.activity.YPYFragmentActivity;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.RadioAdapter;

public class FragmentTopRadios extends XRadioListFragment<RadioModel> {

    /**
     * Key for the server queries. Within this class it is assigned only in restoreState, and an
     * empty or null value stops all loading.
     */
    private String topType;

    /**
     * Layout type set in setUpUI and handed to RadioAdapter.
     */
    private int detailLayoutType;

    @Override
    RadioModel createFooterModel() {
        return new RadioModel(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreState reads.
        outState.putString("type_top", topType);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to an empty string when the key is absent, which makes both server
            // requests return null.
            topType = savedInstanceState.getString("type_top", "");
            // The fragment id is pushed back onto the host activity's stack only when the view and
            // getActivity() are present.
            if (rootView != null && getActivity() != null) {
                ((YPYFragmentActivity) getActivity()).addFragmentToStack(idFragment);
            }
        }
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(final ArrayList<RadioModel> list) {
        // No header view is passed here, so list positions map directly to adapter positions.
        RadioAdapter adapter = new RadioAdapter(mainActivity,
                list,
                urlHost,
                itemSize,
                detailLayoutType
        );
        adapter.setOnItemClickListener(model -> {
            onRadioItemClicked(list, model);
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

    private void onRadioItemClicked(final ArrayList<RadioModel> list, RadioModel model) {
        // A tap plays the station with the whole loaded list as the queue.
        mainActivity.playRadioWithAd(model, list);
    }

    @Override
    ArrayList<RadioModel> prepareListModels(ArrayList<RadioModel> list, boolean sortByMostPlayed) {
        return updateListModels(list, sortByMostPlayed);
    }


    @Override
    public ResultModel<RadioModel> getListModelFromServer() {
        if (ApplicationUtils.isOnline(mainActivity) && !TextUtils.isEmpty(topType)) {
            // The first page starts at offset 0 and requests numberItemPerPage items.
            return XRadioNetUtils.getRadiosByTopType(mainActivity, urlHost, apiKey, topType, 0, numberItemPerPage);
        }
        return null;
    }

    @Override
    public ResultModel<RadioModel> loadMoreFromServer(int offset, int count) {
        if (ApplicationUtils.isOnline(mainActivity) && !TextUtils.isEmpty(topType)) {
            // Uses the same top-type query as the first page, shifted by offset.
            return XRadioNetUtils.getRadiosByTopType(mainActivity, urlHost, apiKey, topType, offset, count);
        }
        return null;
    }

    @Override
    public void setUpUI() {
        // Falls back to layout type 2 when no UI configuration is present.
        detailLayoutType = uiConfigModel != null ? uiConfigModel.getUiDetailGenre() : 2;
        setUpLayoutType(detailLayoutType);
    }

}
