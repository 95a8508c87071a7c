/*
 * Base fragment that inflates its view through createBinding and keeps the binding only while the
 * view exists. Its screen name comes from the "name_screen" argument. When it is recreated from
 * saved state as a non-tab fragment inside a YPYFragmentActivity, it puts its tag back on that
 * activity's stack. Subclasses override onViewCreated() for setup once the binding is set, and
 * startLoadData or isLoading if they load data; the defaults do nothing and report not loading.
 */
package com.talrevio.radiorelax.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.talrevio.radiorelax.ypylibs.activity.YPYFragmentActivity;

/**
 * A fragment over a view binding, named by "name_screen"; a restored detail (not "is_tab")
 * fragment puts itself back on the activity's stack.
 */
public abstract class YPYFragment<T extends ViewBinding> extends Fragment {
    protected T viewBinding;
    protected View rootView;
    /**
     * Set to the tag in onCreate. It is null for fragments added without a tag, such as pager
     * pages.
     */
    protected String idFragment;
    private boolean firstTab;

    protected abstract T createBinding(LayoutInflater inflater, ViewGroup container);

    /**
     * Runs once the view binding is set.
     */
    public void onViewCreated() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idFragment = getTag();
        // Only a restore re-stacks the fragment, because goToFragmentFrom already stacks new ones.
        // Tab fragments and fragments without arguments are skipped.
        if (savedInstanceState != null && getArguments() != null && !getArguments().getBoolean("is_tab")
                && getActivity() instanceof YPYFragmentActivity) {
            ((YPYFragmentActivity) getActivity()).addFragmentToStack(idFragment);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewBinding = createBinding(inflater, container);
        rootView = viewBinding.getRoot();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the binding does not outlive its view. It stays null from here until the next
        // onCreateView.
        viewBinding = null;
        rootView = null;
    }

    public String getScreenName() {
        return getArguments() != null ? getArguments().getString("name_screen") : null;
    }

    public void setFirstTab(boolean firstTab) {
        this.firstTab = firstTab;
    }

    public boolean isFirstTab() {
        return firstTab;
    }

    public void startLoadData() {
    }

    public boolean isLoading() {
        return false;
    }
}
