/*
 * Serves a fixed list of fragments to a ViewPager and keeps each one attached once it has been
 * added. The constructor first removes any fragments the manager holds in the pager's container
 * that are not in the list. instantiateItem batches its adds into one pending transaction, and
 * finishUpdate commits it. destroyItem does nothing, so pages keep their state.
 */
package com.talrevio.radiorelax.ypylibs.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages exactly the given fragments, never destroyed; older ones left in the pager are removed.
 */
public class TabFragmentAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments;
    /**
     * Pending adds for the current pager update; null between updates.
     */
    private FragmentTransaction transaction;

    public TabFragmentAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, ViewPager viewPager) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        FragmentTransaction removal = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Fragments left in this pager's container but missing from the new list would
            // otherwise stay attached behind the pages.
            if (fragment.getId() == viewPager.getId() && !fragments.contains(fragment)) {
                removal.remove(fragment);
            }
        }
        removal.commitNowAllowingStateLoss();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        // A fragment that is already added is returned as it is, so a page shown again is not
        // added twice.
        if (!fragment.isAdded()) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // Added without a tag, directly into the pager's own container.
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }
}
