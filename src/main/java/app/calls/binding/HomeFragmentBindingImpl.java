/*
 * Finds the home layout's views in a 23-slot binding array, attaches one BindingClickListener per
 * clickable view on the first binding pass, and turns each listener's numeric id into an action on
 * the presenter. The constructor marks the binding dirty and requests a rebind, executeBindings
 * consumes that flag under a lock and installs the listeners, and onClick later dispatches by id.
 * Every action reads the presenter at click time and does nothing when it is null. Each action
 * casts the presenter to MeetingListFragment and uses that fragment's profile, domain and helpers
 * to show a bottom sheet or dialog, open a conference or change progress visibility.
 */
package app.calls.binding;

import android.app.Dialog;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import actions.ActionHandler;

import app.conference.ConferenceHelper;

import binding.BindingUtil;
import databinder.DataBinder;

import app.meetings.ui.InputDialogClickListener;
import app.meetings.ui.MeetingListFragment;

import presenter.MeetingPresenter;

import conference.UserProfile;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.snackbar.ActionClickListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;


import app.chat.DismissListener;

/**
 * Binds the home layout and routes its click listeners to the presenter.
 */
public final class HomeFragmentBindingImpl extends HomeFragmentBinding implements ActionHandler {

    /**
     * Maps view ids to slots 10 through 22 of the binding array; slots 0 through 9 are not in this
     * map and are exactly the views the constructor clears tags on.
     */
    public static final SparseIntArray idMap;
    /**
     * Each listener carries an id from 1 to 9 that onClick switches on, and the field names don't
     * match the actions: moreListener has id 1 (copy to clipboard) while more has id 5 (hide
     * progress).
     */
    public final BindingClickListener editListener;
    public final BindingClickListener moreListener;
    public final BindingClickListener video;
    public final BindingClickListener dial;
    public final BindingClickListener more;
    public final BindingClickListener back;
    public final BindingClickListener call;
    public final BindingClickListener message;
    public final BindingClickListener add;
    /**
     * Bit value 2 means the listeners still need installing; executeBindings resets it to 0. Reads
     * and writes happen under this instance's lock.
     */
    public long dirtyFlags;

    /**
     * Initialize all view bindings and click listeners for the layout.
     *
     * @param view The root view to bind.
     */
    public HomeFragmentBindingImpl(View view) {
        // mapBindings runs once per argument over the same view and map, so every slot index here
        // must agree with idMap and the layout; a view of the wrong type at a slot fails with
        // ClassCastException.
        super(view, (View) DataBinder.mapBindings(view, 23, idMap)[5], (Group) DataBinder.mapBindings(view, 23, idMap)[22], (Group) DataBinder.mapBindings(view, 23, idMap)[12], (FloatingActionButton) DataBinder.mapBindings(view, 23, idMap)[9], (FloatingActionButton) DataBinder.mapBindings(view, 23, idMap)[8], (FloatingActionButton) DataBinder.mapBindings(view, 23, idMap)[7], (FloatingActionButton) DataBinder.mapBindings(view, 23, idMap)[6], (ImageView) DataBinder.mapBindings(view, 23, idMap)[1], (ImageView) DataBinder.mapBindings(view, 23, idMap)[2], (RecyclerView) DataBinder.mapBindings(view, 23, idMap)[17], (SwipeRefreshLayout) DataBinder.mapBindings(view, 23, idMap)[0], (TextView) DataBinder.mapBindings(view, 23, idMap)[16], (TextView) DataBinder.mapBindings(view, 23, idMap)[4], (TextView) DataBinder.mapBindings(view, 23, idMap)[3], (TextView) DataBinder.mapBindings(view, 23, idMap)[13], (TextView) DataBinder.mapBindings(view, 23, idMap)[18]);
        // -1 marks everything dirty while the fields are being set up; it is replaced by 2 below
        // before the rebind is requested.
        dirtyFlags = -1L;
        // A further lookup for views held only as locals; the casts still require slots 10, 11,
        // 14, 15 and 19 to 21 to hold views of these types.
        Object[] objArr = DataBinder.mapBindings(view, 23, idMap);
        CardView cardView1 = (CardView) objArr[10];
        CardView cardView2 = (CardView) objArr[14];
        TextView textView1 = (TextView) objArr[11];
        TextView textView2 = (TextView) objArr[15];
        TextView textView3 = (TextView) objArr[21];
        TextView textView4 = (TextView) objArr[20];
        TextView textView5 = (TextView) objArr[19];
        // Clears the tags on slots 0 through 9, the views not found through idMap, before the root
        // itself is tagged.
        rootView.setTag(null);
        addFab.setTag(null);
        callFab.setTag(null);
        messageFab.setTag(null);
        videoFab.setTag(null);
        avatarImage.setTag(null);
        iconImage.setTag(null);
        refreshLayout.setTag(null);
        subtitleText.setTag(null);
        countText.setTag(null);
        setRootTag(view);
        // The first argument is the id handed back to onClick; the second is 1 for every listener
        // here.
        add = new BindingClickListener(9, 1, this);
        call = new BindingClickListener(7, 1, this);
        more = new BindingClickListener(5, 1, this);
        back = new BindingClickListener(3, 1, this);
        message = new BindingClickListener(8, 1, this);
        video = new BindingClickListener(6, 1, this);
        editListener = new BindingClickListener(4, 1, this);
        dial = new BindingClickListener(2, 1, this);
        moreListener = new BindingClickListener(1, 1, this);
        synchronized (this) {
            // Only bit 2 is set, so the requested rebind runs the listener-installing branch of
            // executeBindings once, unless the flag is set again.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Installs the click listeners on the first binding pass.
     */
    @Override
    public void executeBindings() {
        long flags;
        // Reading and clearing the flags under one lock means a flag set concurrently is handled
        // by this pass or the next, never lost.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        // Example: after construction flags is 2, so 2 & 2 = 2 and the listeners are installed; a
        // later pass with flags 0 sets nothing.
        if ((2L & flags) != 0L) {
            rootView.setOnClickListener(more);
            addFab.setOnClickListener(add);
            // callFab gets the listener with id 8, which opens the input dialog, and messageFab
            // gets id 7, which hides progress and opens the conference with mode 2.
            callFab.setOnClickListener(message);
            messageFab.setOnClickListener(call);
            videoFab.setOnClickListener(video);
            avatarImage.setOnClickListener(moreListener);
            iconImage.setOnClickListener(dial);
            // subtitleText (id 4) and avatarImage (id 1) both copy to the clipboard; countText (id
            // 3) opens the details bottom sheet.
            subtitleText.setOnClickListener(editListener);
            countText.setOnClickListener(back);
        }
    }

    /**
     * Check if any pending data-binding updates exist.
     *
     * @return True if dirty flags are non-zero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a click from the listener with the given id to the presenter.
     */
    @Override
    public void onClick(int i) {
        // Each branch reads presenter afresh, so a click before it is set or after it is cleared
        // is ignored; a presenter that is not a MeetingListFragment throws ClassCastException.
        if (i == 1) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                ((MeetingListFragment) meetingPresenter).copyToClipboard();
            }
        } else if (i == 2) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                ((MeetingListFragment) meetingPresenter).togglePasswordVisibility();
            }
        } else if (i == 3) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                MeetingListFragment meetingListFragment = (MeetingListFragment) meetingPresenter;
                // A new sheet and a new inflated view are built on every click, so repeated clicks
                // create separate sheets.
                BottomSheetDialog sheetDialog = new BottomSheetDialog(meetingListFragment.requireContext());
                View sheetView = meetingListFragment.getLayoutInflater().inflate(2131558442, null, false);
                // Each required view is looked up in turn; the id of the first missing one is reported.
                int missingId = 2131361838;
                // Example: if only the view with id 2131362831 is missing, the chain stops at the
                // third check with missingId already set to that id, and the throw below names it.
                if ((AppCompatImageView) sheetView.findViewById(2131361838) != null) {
                    missingId = 2131362031;
                    View close = (Button) sheetView.findViewById(2131362031);
                    if (close != null) {
                        missingId = 2131362831;
                        if ((AppCompatImageView) sheetView.findViewById(2131362831) != null) {
                            missingId = 2131363045;
                            if ((TextView) sheetView.findViewById(2131363045) != null) {
                                missingId = 2131363116;
                                if ((AppCompatImageView) sheetView.findViewById(2131363116) != null) {
                                    missingId = 2131363506;
                                    TextView sipDialoutNumber = (TextView) sheetView.findViewById(2131363506);
                                    if (sipDialoutNumber != null) {
                                        missingId = 2131363512;
                                        TextView limit = (TextView) sheetView.findViewById(2131363512);
                                        if (limit != null) {
                                            missingId = 2131363513;
                                            TextView timezone = (TextView) sheetView.findViewById(2131363513);
                                            if (timezone != null) {
                                                missingId = 2131363515;
                                                TextView sipNumber = (TextView) sheetView.findViewById(2131363515);
                                                if (sipNumber != null) {
                                                    missingId = 2131363518;
                                                    TextView deviceName = (TextView) sheetView.findViewById(2131363518);
                                                    if (deviceName != null) {
                                                        sheetDialog.setContentView((ConstraintLayout) sheetView);
                                                        // These lines read profile and its number and
                                                        // timezone values without null checks, so all must
                                                        // be set before this click; a profile may lack the
                                                        // dial-out number (see id 7).
                                                        deviceName.setText(meetingListFragment.profile.getDeviceName() + meetingListFragment.getString(2131952925));
                                                        sipNumber.setText(meetingListFragment.getString(2131951998) + " " + meetingListFragment.profile.getSipNumber().getValue());
                                                        // A null dial-out number shows the label followed by
                                                        // a space and nothing else, instead of failing.
                                                        sipDialoutNumber.setText(meetingListFragment.getString(2131951671) + " " + (meetingListFragment.profile.getDialoutNumber() == null ? "" : meetingListFragment.profile.getDialoutNumber().getValue()));
                                                        timezone.setText(meetingListFragment.getString(2131952375) + " " + meetingListFragment.profile.getTimezone().getValue());
                                                        limit.setText(meetingListFragment.profile.getLimit());
                                                        // Closing is delegated to ActionClickListener with
                                                        // the fragment, code 6 and this sheet, so the sheet
                                                        // is reachable from its own close button.
                                                        close.setOnClickListener(new ActionClickListener(meetingListFragment, 6, sheetDialog));
                                                        // Returning here is the only exit from the success
                                                        // path; reaching the lines below means one lookup
                                                        // returned null.
                                                        sheetDialog.show();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // getResourceName turns missingId into a readable name for the message; it throws
                // its own NotFoundException if the id has no resource.
                String resourceName = sheetView.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        } else if (i == 4) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                ((MeetingListFragment) meetingPresenter).copyToClipboard();
            }
        } else if (i == 5) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                ((MeetingListFragment) meetingPresenter).setProgressVisible(Boolean.FALSE);
            }
        } else if (i == 6) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                ((MeetingListFragment) meetingPresenter).setProgressVisible(Boolean.TRUE);
            }
        } else if (i == 7) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                MeetingListFragment meetingListFragment = (MeetingListFragment) meetingPresenter;
                // Progress is hidden before the profile check, so it is hidden even when nothing
                // opens.
                meetingListFragment.setProgressVisible(Boolean.FALSE);
                UserProfile userProfile = meetingListFragment.profile;
                if (userProfile != null && userProfile.getDialoutNumber() != null) {
                    // Same arguments as id 9 except the mode, 2 here and 1 there; getMeetingId()
                    // is converted with toString, so it must be non-null when the dial-out number
                    // is present.
                    ConferenceHelper.openConferenceInBrowser(meetingListFragment.requireContext(), 2, meetingListFragment.profile.getDialoutNumber().getValue(), meetingListFragment.iotumDomain, meetingListFragment.profile.getMeetingId().toString(), meetingListFragment.profile.getPasscode());
                }
            }
        } else if (i == 8) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                MeetingListFragment meetingListFragment = (MeetingListFragment) meetingPresenter;
                meetingListFragment.setProgressVisible(Boolean.FALSE);
                // A plain Dialog is created per click, with the root of a freshly inflated
                // DialogBinding as its content.
                Dialog dialog = new Dialog(meetingListFragment.requireContext());
                DialogBinding dialogBinding = (DialogBinding) BindingUtil.inflate(LayoutInflater.from(meetingListFragment.requireContext()), 2131558514, null);
                Window window = dialog.getWindow();
                dialog.setContentView(dialogBinding.root);
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // -1 is MATCH_PARENT, so the dialog spans the window's width; this step is
                    // skipped when the dialog has no window.
                    layoutParams.width = -1;
                    window.setAttributes(layoutParams);
                }
                // cancelButton gets the input handler, which receives the fragment, binding and
                // dialog, while confirmButton gets only a DismissListener with code 2; keep this
                // pairing in mind before relabeling either button.
                dialogBinding.cancelButton.setOnClickListener(new InputDialogClickListener(meetingListFragment, dialogBinding, dialog));
                dialogBinding.confirmButton.setOnClickListener(new DismissListener(dialog, 2));
                dialog.show();
            }
        } else if (i == 9) {
            MeetingPresenter meetingPresenter = presenter;
            if (meetingPresenter != null) {
                MeetingListFragment meetingListFragment = (MeetingListFragment) meetingPresenter;
                // As for id 7, nothing opens without a profile or its dial-out number. The progress
                // is hidden after opening rather than before.
                if (meetingListFragment.profile != null && meetingListFragment.profile.getDialoutNumber() != null) {
                    ConferenceHelper.openConferenceInBrowser(meetingListFragment.requireContext(), 1, meetingListFragment.profile.getDialoutNumber().getValue(), meetingListFragment.iotumDomain, meetingListFragment.profile.getMeetingId().toString(), meetingListFragment.profile.getPasscode());
                }
                meetingListFragment.setProgressVisible(Boolean.FALSE);
            }
        }
    }

    /** The ID-to-index mapping for the layout. */
    static {
        // Slot numbers start at 10 because slots 0 to 9 are filled without this map; each key must
        // be unique, since a repeated put replaces the earlier slot.
        SparseIntArray sparseArray = new SparseIntArray();
        idMap = sparseArray;
        sparseArray.put(2131362116, 10);
        sparseArray.put(2131363458, 11);
        sparseArray.put(2131362183, 12);
        sparseArray.put(2131363512, 13);
        sparseArray.put(2131362117, 14);
        sparseArray.put(2131363467, 15);
        sparseArray.put(2131363464, 16);
        sparseArray.put(2131363198, 17);
        sparseArray.put(2131363514, 18);
        sparseArray.put(2131363516, 19);
        sparseArray.put(2131363511, 20);
        sparseArray.put(2131363507, 21);
        sparseArray.put(2131362182, 22);
    }
}
