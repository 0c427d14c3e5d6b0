/*
 * Pager callback that keeps a tab bar in step with swipes. Kind 2 takes the tab bar from a
 * CallCenterFragment, and every other kind takes it from a QueuePagerFragment.
 */
package callbacks;

import androidx.viewpager2.widget.ViewPager2;

import callcenter.CallCenterFragment;
import callcenter.QueuePagerFragment;

/**
 * Keeps a tab bar on the page its pager shows: kind 2 the call-center screen, kind 3 a queue's
 * pages.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object owner;

    public PageChangeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        com.google.android.material.tabs.TabLayout tabLayout;
        switch (kind) {
            case 2:
                tabLayout = ((CallCenterFragment) owner).tabLayout;
                break;
            default:
                tabLayout = ((QueuePagerFragment) owner).tabLayout;
                break;
        }
        // Skips a missing tab bar, a tab that is already selected, and a page that has no tab, for
        // example position 3 when there are only 3 tabs (0 to 2).
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != position && position < tabLayout.getTabCount()) {
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
    }
}
