package queue.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import callcenter.QueueListFragment;

/**
 * The two pages of the call-center screen: 0 calls (every queue), 1 callbacks (queues that offer
 * callbacks).
 */
public final class CallCenterPagerAdapter extends FragmentStateAdapter {
    public CallCenterPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        return QueueListFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
