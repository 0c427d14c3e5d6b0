/*
 * Shows one queue as a full-screen dialog with three tabbed pages. The Queue travels as a
 * serialized argument and is handed to TabFragmentAdapter, which builds the pages in the pager.
 * The toolbar shows the queue's title and closes the dialog. Tab taps move the pager, and a
 * PageChangeCallback is registered on the pager as well.
 */
package callcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import callbacks.PageChangeCallback;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;

import models.Queue;

import queue.adapters.TabFragmentAdapter;

/**
 * Full-screen pages of one queue: waiting callers, agents and info (TabFragmentAdapter mode 0).
 */
public class QueuePagerFragment extends DialogFragment {
    public Queue queue;
    public TabLayout tabLayout;
    public ViewPager2 pager;

    public static QueuePagerFragment newInstance(Queue queue) {
        QueuePagerFragment fragment = new QueuePagerFragment();
        Bundle args = new Bundle();
        // The Queue must be Serializable for this argument to be stored and restored with the
        // fragment.
        args.putSerializable("queue", queue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created in the DialogFragment lifecycle, so
        // it is set in onCreate, ahead of onCreateView.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        queue = (Queue) requireArguments().getSerializable("queue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_pager, container, false);
        Toolbar toolbar = view.findViewById(R.id.queue_toolbar);
        toolbar.setTitle(queue.description != null && !queue.description.isEmpty() ? queue.description : queue.queueName);
        toolbar.setNavigationIcon(2131230875);
        // The navigation button dismisses the dialog.
        toolbar.setNavigationOnClickListener(v -> dismiss());
        tabLayout = view.findViewById(R.id.queue_tabs);
        pager = view.findViewById(R.id.queue_pager);
        // Pages are child fragments tied to this dialog's own lifecycle, so they are removed along
        // with the dialog.
        pager.setAdapter(new TabFragmentAdapter(getChildFragmentManager(), getLifecycle(), queue, 0));
        pager.registerOnPageChangeCallback(new PageChangeCallback(3, this));
        // Tabs are added in this order, so tab positions 0 to 2 match the pager's pages by
        // position.
        int[] titles = {R.string.queue_details, R.string.queue_agents, R.string.queue_info};
        for (int title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false switches the page without a smooth-scroll animation.
                pager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }
}
