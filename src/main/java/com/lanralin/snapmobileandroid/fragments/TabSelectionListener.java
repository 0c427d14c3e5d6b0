package com.lanralin.snapmobileandroid.fragments;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import app.settings.SettingsScreen;
import callcenter.CallCenterFragment;

/**
 * Tab bar listener. (owner): the main TabFragment, whose tabs switch the pager page and the
 * toolbar; the "more" tab opens the settings hub. (1, owner): the call-center calls/callbacks
 * tabs.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final int kind;
    public final Object owner;

    public TabSelectionListener(Object owner) {
        this(0, owner);
    }

    public TabSelectionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        switch (kind) {
            case 1:
                ((CallCenterFragment) owner).viewPager.setCurrentItem(position, false);
                break;
            default: {
                TabFragment fragment = (TabFragment) owner;
                if (TabFragment.viewPager != null) {
                    TabFragment.viewPager.setCurrentItem(position, false);
                    // Every page stays laid out, so the jump scrolls nothing: the page transformer
                    // (which shows only the current page) is run again once the pages are placed.
                    TabFragment.viewPager.post(TabFragment.viewPager::requestTransform);
                }
                fragment.selectedTabPosition = position;
                if (position == TabFragment.morePage) {
                    fragment.showMoreTab();
                    openSettings(fragment);
                } else {
                    fragment.selectTab(position);
                }
                break;
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        if (kind != 1 && tab.getPosition() == TabFragment.morePage) {
            openSettings((TabFragment) owner);
        }
    }

    private static void openSettings(TabFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            SettingsScreen.open(activity);
        }
    }
}
