/*
 * Base of the list screens. onViewCreated reads the arguments, sets the layout and calls
 * restoreState, then starts startLoadData, which runs loadList and prepareListModels on a network
 * thread and posts onListLoaded back to the UI thread. onListLoaded replaces listModels, adds the
 * footer item and builds the adapter through createAdapter. Scrolling to the end calls
 * checkLoadMore, then loadPage and onPageLoaded, which append to listModels and redraw. The
 * loading and loadingMore flags keep one first load and one page request running at a time.
 */
package com.talrevio.radiorelax.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.XMultiRadioMainActivity;
import com.talrevio.radiorelax.dataMng.RadioDataManager;
import com.talrevio.radiorelax.model.ConfigureModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.model.UIConfigModel;
import com.talrevio.radiorelax.ypylibs.fragment.YPYFragment;
import com.talrevio.radiorelax.ypylibs.model.AbstractModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.AppExecutors;
import unnamed.BaseRecyclerAdapter;
import unnamed.FragmentRecyclerViewBinding;
import unnamed.RadioAdapter;

/**
 * A list screen, loaded off the UI thread as its arguments say: "offline_data" lists come from the
 * cache under their "type", the others from getListModelFromServer, cached ("read_cache",
 * "cache_when_no_data") as a fallback. With "allow_more" the end of the list loads pages of
 * "number_item_page" items until a short one.
 */
public abstract class XRadioListFragment<T extends AbstractModel> extends YPYFragment<FragmentRecyclerViewBinding> {
    /**
     * Set in onViewCreated; every subclass fetch goes through it, so nothing loads before the view
     * exists.
     */
    protected XMultiRadioMainActivity mainActivity;
    protected String urlHost;
    protected String apiKey;
    protected int itemSize;
    /**
     * The "type" argument: key of the offline cache, base of the server cache id, and the list
     * passed to updateFavorite.
     */
    protected int listType;
    /**
     * Null until the first load finishes; replaced by each full load, and it also holds the footer
     * item while one is shown.
     */
    protected ArrayList<T> listModels;
    protected UIConfigModel uiConfigModel;
    protected ConfigureModel configureModel;
    /**
     * Page size from "number_item_page", default 20; it sets both the server offsets and the
     * full-page test.
     */
    protected int numberItemPerPage;
    /**
     * What the favorites adapter is built with: the end point for artwork and the item size.
     */
    protected String itemConfig;
    protected int itemStyle;

    private boolean offlineData;
    private boolean useCache;
    private boolean allowMore;
    private boolean allowShowNoData;
    /**
     * True once a load succeeded; startLoadData does nothing while it is set.
     */
    private boolean loadedData;
    private boolean loading;
    private boolean loadingMore;
    /**
     * True while the last page was full or failed; checkLoadMore only fetches while it is set.
     */
    private boolean hasMore;
    /**
     * Last page appended, 0 for the first load.
     */
    private int currentPage;
    /**
     * The footer item currently in listModels, kept so it can be removed again.
     */
    private T footerModel;
    private BaseRecyclerAdapter<T> adapter;

    public abstract BaseRecyclerAdapter<T> createAdapter(ArrayList<T> list);

    public void setUpUI() {
        setUpLayoutType(1);
    }

    /**
     * Null means no footer row; only radio lists override it.
     */
    T createFooterModel() {
        return null;
    }

    ArrayList<T> prepareListModels(ArrayList<T> list, boolean sortByMostPlayed) {
        return list;
    }

    /**
     * Flags each radio of the list as a favorite when it is in the favorites (list 5).
     */
    @SuppressWarnings("unchecked")
    ArrayList<T> updateListModels(ArrayList<T> list, boolean sortByMostPlayed) {
        // The raw cast lets the data manager treat the list as radios; only RadioModel subclasses
        // call this.
        mainActivity.dataManager.syncFavorites((ArrayList) list, 5);
        return list;
    }

    /**
     * The radio list of the detail screens: a tap plays the list, the heart and the menu go to the
     * activity.
     */
    RadioAdapter createRadioAdapter(ArrayList<RadioModel> list, int layoutType) {
        RadioAdapter adapter = new RadioAdapter(mainActivity, list, urlHost, itemSize, layoutType);
        // The tap passes the whole list along with the tapped radio.
        adapter.setOnItemClickListener(model -> mainActivity.playRadioWithAd(model, list));
        adapter.setOnRadioListener(new RadioAdapter.OnRadioListener() {
            @Override
            public void onFavorite(RadioModel model, boolean isFavorite) {
                // listType tells the activity which list the heart was pressed in.
                mainActivity.updateFavorite(model, listType, isFavorite);
            }

            @Override
            public void onShowMenu(View view, RadioModel model, boolean play) {
                mainActivity.showPopupMenu(view, model);
            }
        });
        return adapter;
    }

    /**
     * The default null sends loadList to its cache fallback or an empty list.
     */
    public ResultModel<T> getListModelFromServer() {
        return null;
    }

    public ResultModel<T> loadMoreFromServer(int offset, int count) {
        return null;
    }

    /**
     * Called from onViewCreated with the arguments bundle, after setUpUI and before the first
     * load.
     */
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected FragmentRecyclerViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentRecyclerViewBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated() {
        // Missing arguments act as an empty bundle, so every flag reads false and the page size
        // reads 20.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        listType = args.getInt("type");
        offlineData = args.getBoolean("offline_data");
        // Either argument turns caching on, both for writing results and for reading the fallback.
        useCache = args.getBoolean("read_cache") || args.getBoolean("cache_when_no_data");
        allowMore = args.getBoolean("allow_more");
        allowShowNoData = args.getBoolean("allow_show_no_data");
        numberItemPerPage = args.getInt("number_item_page", 20);
        mainActivity = (XMultiRadioMainActivity) getActivity();
        RadioDataManager dataManager = mainActivity.dataManager;
        urlHost = dataManager.getUrlEndPoint();
        apiKey = dataManager.getApiKey();
        uiConfigModel = dataManager.getUiConfig();
        configureModel = dataManager.getConfigModel();
        // Half the screen width, one grid column: 1080 pixels give 540.
        itemSize = mainActivity.getScreenWidth() / 2;
        itemConfig = urlHost;
        itemStyle = itemSize;
        // Every scroll event checks whether the end of the list is in view.
        viewBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
        // The layout manager is set before any adapter exists; the span lookup reads adapter
        // lazily for that reason.
        setUpUI();
        restoreState(args);
        // Only a screen that is not a tab, or the first tab, loads at once; other tabs wait for a
        // later startLoadData call.
        if (!args.getBoolean("is_tab") || isFirstTab()) {
            startLoadData();
        }
    }

    /**
     * Type 1 is a one-column list, the other layout types a two-column grid in which the header and
     * footer rows take the whole width.
     */
    public void setUpLayoutType(int layoutType) {
        // Layout type 1 is the single-column list; every other value gives the grid.
        if (layoutType == 1) {
            viewBinding.recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        } else {
            GridLayoutManager manager = new GridLayoutManager(mainActivity, 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Full-span rows take both columns, all other rows one column.
                    return adapter != null && adapter.isFullSpan(position) ? 2 : 1;
                }
            });
            viewBinding.recyclerView.setLayoutManager(manager);
        }
    }

    @Override
    public void startLoadData() {
        // Skips a load with no view, one already done, or one already running.
        if (viewBinding == null || loadedData || loading) {
            return;
        }
        loading = true;
        viewBinding.progressBar.setVisibility(View.VISIBLE);
        viewBinding.tvNoResult.setVisibility(View.GONE);
        // The server or cache read runs off the UI thread; prepareListModels runs there too.
        AppExecutors.getInstance().networkIO().execute(() -> {
            ArrayList<T> list = loadList();
            ArrayList<T> result = list != null ? prepareListModels(list, false) : null;
            // The result goes back to the UI thread, since onListLoaded touches views.
            mainActivity.runOnUiThread(() -> onListLoaded(result));
        });
    }

    /**
     * Offline lists come only from the cache under listType. Other lists take a good server result
     * and cache it when caching is enabled; a failed or null result reads the cache instead, and
     * without caching the result is null.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<T> loadList() {
        RadioDataManager dataManager = mainActivity.dataManager;
        if (offlineData) {
            return (ArrayList<T>) dataManager.getCachedList(listType);
        }
        ResultModel<T> result = getListModelFromServer();
        // Each section ("type_top") of a list type is cached apart
        int cacheId = listType + getArguments().getString("type_top", "").hashCode();
        if (result != null && result.isResultOk() && result.getListModels() != null) {
            if (useCache) {
                dataManager.putCacheList(cacheId, result.getListModels());
            }
            return result.getListModels();
        }
        return useCache ? (ArrayList<T>) dataManager.getCachedList(cacheId) : null;
    }

    private void onListLoaded(ArrayList<T> list) {
        // Cleared before the view check so a destroyed view does not leave later loads blocked.
        loading = false;
        if (viewBinding == null) {
            return;
        }
        // An offline list always counts as loaded; a null server result leaves the flag false, so
        // the next startLoadData tries again.
        loadedData = offlineData || list != null;
        currentPage = 0;
        listModels = list != null ? list : new ArrayList<>();
        viewBinding.progressBar.setVisibility(View.GONE);
        // Only a full first page allows paging: 20 items with a page size of 20 allow it, 13 do
        // not.
        hasMore = allowMore && listModels.size() >= numberItemPerPage;
        // The footer goes in before showList, so the new adapter starts with it.
        setFooterShown(hasMore);
        showList();
    }

    private void showList() {
        boolean empty = listModels == null || listModels.isEmpty();
        viewBinding.tvNoResult.setVisibility(empty ? View.VISIBLE : View.GONE);
        // With an empty list and no "allow_show_no_data" the adapter stays null, which also stops
        // checkLoadMore and onPageLoaded.
        adapter = !empty || allowShowNoData ? createAdapter(listModels) : null;
        viewBinding.recyclerView.setAdapter(adapter);
    }

    private void setFooterShown(boolean shown) {
        if (footerModel != null) {
            // Removing the old footer first keeps a single footer, always at the end.
            listModels.remove(footerModel);
            footerModel = null;
        }
        if (shown) {
            footerModel = createFooterModel();
            if (footerModel != null) {
                listModels.add(footerModel);
            }
        }
    }

    private void checkLoadMore() {
        // No fetch while paging is off, a page is pending, or no adapter is shown.
        if (!hasMore || loadingMore || adapter == null) {
            return;
        }
        RecyclerView.LayoutManager manager = viewBinding.recyclerView.getLayoutManager();
        // The end is reached when the last visible position is the last item: with 20 radios and a
        // footer, position 20 loads page 1. GridLayoutManager extends LinearLayoutManager, so
        // grids page too.
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            // Set before the request so further scroll events do not start a second one.
            loadingMore = true;
            loadPage(currentPage + 1);
        }
    }

    /**
     * Loads page pageNumber (the first page is 0) and appends it.
     */
    public void loadPage(int pageNumber) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            // The offset is the page number times the page size: page 2 of 20 starts at 40.
            ResultModel<T> result = loadMoreFromServer(pageNumber * numberItemPerPage, numberItemPerPage);
            ArrayList<T> more = result != null && result.isResultOk() && result.getListModels() != null
                    ? prepareListModels(result.getListModels(), false) : null;
            mainActivity.runOnUiThread(() -> onPageLoaded(pageNumber, more));
        });
    }

    private void onPageLoaded(int pageNumber, ArrayList<T> more) {
        loadingMore = false;
        // A page that arrives after the view or adapter is gone is dropped.
        if (viewBinding == null || adapter == null) {
            return;
        }
        // The footer is removed before appending, so new items follow the real ones and a new
        // footer can go last.
        setFooterShown(false);
        if (more != null) {
            listModels.addAll(more);
            // The page counter moves only on success, so a failed page is asked for again on the
            // next scroll.
            currentPage = pageNumber;
        }
        // A failure keeps paging on; a short page ends it: 7 items with a page size of 20 set
        // hasMore to false.
        hasMore = more == null || more.size() >= numberItemPerPage;
        setFooterShown(more != null && hasMore);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads a cached ("offline_data") list again and shows it.
     */
    @SuppressWarnings("unchecked")
    public void refreshData() {
        // Only acts on "offline_data" lists that have already loaded.
        if (viewBinding != null && offlineData && loadedData) {
            listModels = (ArrayList<T>) mainActivity.dataManager.getCachedList(listType);
            // A null cache clears the loaded flag and leaves the old adapter on screen.
            loadedData = listModels != null;
            if (loadedData) {
                showList();
            }
        }
    }

    /**
     * Rereads the cache, so it has an effect only on offline lists.
     */
    public void notifyFavoriteChanged() {
        refreshData();
    }

    public void notifyPositionChanged(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Sets the favorite flag of the radio with this id in the list, then redraws its row.
     */
    @SuppressWarnings("unchecked")
    public void notifyFavorite(long id, boolean isFavorite) {
        // setRadioFavorite gives the radio's index, or a negative value when it is absent; the
        // redraw is posted to the UI thread, so callers may be on any thread.
        if (mainActivity != null && listModels != null) {
            int index = mainActivity.dataManager.setRadioFavorite((ArrayList) listModels, id, isFavorite);
            if (index >= 0) {
                mainActivity.runOnUiThread(() -> notifyPositionChanged(index));
            }
        }
    }

    public void updateDarkMode(boolean isDarkMode) {
        onDarkModeChanged(isDarkMode);
    }

    /**
     * Redraws every row so they pick up the new mode.
     */
    public void onDarkModeChanged(boolean isDarkMode) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isLoadedData() {
        return loadedData;
    }

    /**
     * Clearing it lets startLoadData run again, as startSearch does.
     */
    public void setLoadedData(boolean loadedData) {
        this.loadedData = loadedData;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a recreated view builds a new adapter and loads again; pending callbacks
        // check viewBinding and adapter before touching anything.
        adapter = null;
        loadedData = false;
    }
}
