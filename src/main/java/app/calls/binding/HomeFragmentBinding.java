/*
 * Holds references to the home layout's views and the presenter that receives their clicks. It is
 * the abstract half of a data binding: its subclass locates the views and wires their listeners.
 * The constructor only stores the views it is given. The presenter field is public and mutable and
 * is read only at click time, so it can be assigned after construction.
 */
package app.calls.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import databinder.DataBinder;

import presenter.MeetingPresenter;

/**
 * Data-binding base class that holds the presenter and the view references of the home layout.
 */
public abstract class HomeFragmentBinding extends DataBinder {

    public static final int NONE = 0;

    /** The presenter receiving click actions. */
    public MeetingPresenter presenter;

    /**
     * A plain View rather than a typed widget; the subclass takes it from slot 5 of the mapped
     * bindings and makes it clickable.
     */
    public final View rootView;

    public final Group loadingGroup;

    public final Group emptyGroup;

    /**
     * The subclass sends callFab clicks to handler id 8 (input dialog) and messageFab clicks to
     * handler id 7 (conference open), so the field names alone don't tell which action a button
     * runs.
     */
    public final FloatingActionButton addFab;

    public final FloatingActionButton callFab;

    public final FloatingActionButton messageFab;

    public final FloatingActionButton videoFab;

    public final ImageView avatarImage;

    public final ImageView iconImage;

    /** The recycler view of the layout. */
    public final RecyclerView recyclerView;

    /** The swipe-to-refresh layout. */
    public final SwipeRefreshLayout refreshLayout;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView countText;

    public final TextView statusText;

    public final TextView hintText;

    /**
     * Initialize the layout's view references and pass root to superclass.
     *
     * @param root The root layout view.
     */
    public HomeFragmentBinding(View root, View rootView, Group loadingGroup, Group emptyGroup, FloatingActionButton addFab, FloatingActionButton callFab, FloatingActionButton messageFab, FloatingActionButton videoFab, ImageView avatarImage, ImageView iconImage, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, TextView titleText, TextView subtitleText, TextView countText, TextView statusText, TextView hintText) {
        // The superclass receives only the root; every other view is kept in a final field here,
        // fixed for the life of the binding.
        super(null, root, 0);
        this.rootView = rootView;
        this.loadingGroup = loadingGroup;
        this.emptyGroup = emptyGroup;
        this.addFab = addFab;
        this.callFab = callFab;
        this.messageFab = messageFab;
        this.videoFab = videoFab;
        this.avatarImage = avatarImage;
        this.iconImage = iconImage;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.countText = countText;
        this.statusText = statusText;
        this.hintText = hintText;
    }
}
