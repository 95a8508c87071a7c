/*
 * Lists the themes by name, fetched only when online. Picking one saves it through SettingManager,
 * stores it as the single item of cache list 12, and then asks the activity to refresh its theme
 * and its fragments.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.adapter.NameAdapter;
import com.talrevio.radiorelax.dataMng.DataLoader;
import com.talrevio.radiorelax.model.ThemeModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApplicationUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.SettingManager;

/**
 * The themes; picking one saves it as the current theme and redraws the screen with it.
 */
public class FragmentTheme extends XRadioListFragment<ThemeModel> {

    @Override
    public ResultModel<ThemeModel> getListModelFromServer() {
        // Null offline lets the base class fall back to its cache when caching is enabled.
        return ApplicationUtils.isOnline(mainActivity) ? DataLoader.fetchThemes(urlHost, apiKey) : null;
    }

    @Override
    public BaseRecyclerAdapter<ThemeModel> createAdapter(ArrayList<ThemeModel> list) {
        NameAdapter<ThemeModel> adapter = new NameAdapter<>(mainActivity, list, ThemeModel::getName);
        adapter.setOnItemClickListener(this::applyTheme);
        return adapter;
    }

    /**
     * The save and the cache update both come before the two refresh calls. The cache holds the
     * result of theme.cloneObject() rather than the list's own item.
     */
    private void applyTheme(ThemeModel theme) {
        SettingManager.saveTheme(mainActivity, theme, urlHost);
        ArrayList<ThemeModel> current = new ArrayList<>();
        current.add((ThemeModel) theme.cloneObject());
        mainActivity.dataManager.putCacheList(12, current);
        mainActivity.refreshTheme();
        mainActivity.refreshFragments();
    }
}
