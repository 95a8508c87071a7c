package com.talrevio.radiorelax.ypylibs.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrevio.radiorelax.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

/**
 * Keeps a stack of detail fragments shown over the home screen. Only the top one is visible; the
 * ones below it are hidden and come back one by one.
 */
public class YPYFragmentActivity extends AppCompatActivity {
    protected final ArrayList<Fragment> fragmentStack = new ArrayList<>();

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public String getCurrentFragmentTag() {
        return fragmentStack.size() > 0 ? fragmentStack.get(fragmentStack.size() - 1).getTag() : null;
    }

    /**
     * Adds a new fragment of the class to the container and the stack (a first one has no parent).
     */
    public void goToFragment(String tag, int containerId, String className, int parentId, Bundle args) {
        goToFragmentFrom(tag, containerId, className, null, args);
    }

    /**
     * Like goToFragment, hiding prevTag's fragment; stacked before it starts, so one that stacks
     * itself (restoreState) is not stacked twice.
     */
    public void goToFragmentFrom(String tag, int containerId, String className, String prevTag, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment prevFragment = TextUtils.isEmpty(prevTag) ? null : manager.findFragmentByTag(prevTag);
        if (prevFragment != null) {
            transaction.hide(prevFragment);
        }
        fragmentStack.add(fragment);
        transaction.add(containerId, fragment, tag).commitNowAllowingStateLoss();
    }

    /**
     * Puts a fragment that the fragment manager restored back on the stack, once.
     */
    public void addFragmentToStack(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && !fragmentStack.contains(fragment)) {
            fragmentStack.add(fragment);
        }
    }

    /**
     * Removes the top detail fragment and shows the one below with its title; false if none.
     */
    public boolean backToHome() {
        if (fragmentStack.size() == 0) {
            return false;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragmentStack.remove(fragmentStack.size() - 1));
        if (fragmentStack.size() > 0) {
            Fragment top = fragmentStack.get(fragmentStack.size() - 1);
            transaction.show(top);
            if (top instanceof YPYFragment && !TextUtils.isEmpty(((YPYFragment) top).getScreenName())) {
                setActionBarTitle(((YPYFragment) top).getScreenName());
            }
        }
        transaction.commitNowAllowingStateLoss();
        return true;
    }
}
