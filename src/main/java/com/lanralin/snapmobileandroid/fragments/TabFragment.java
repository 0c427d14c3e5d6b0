/*
 * Builds the main tabbed screen: one tab and one page per feature that the user session enables,
 * in a fixed order, with a "more" tab always added last. getPageTabPosition turns the enabled
 * flags into tab indexes. onCreateView stores those indexes in static fields before it builds the
 * tabs, and every later lookup compares positions against them. The show*Tab methods set the
 * activity's action bar title, the toolbar spinner's entries and the tab label for one page.
 * selectTab and restoreSelectedTab pick the right show*Tab method by matching a position against
 * the stored indexes. The selected position is saved in onPause and read back on the next onResume
 * or onCreateView.
 */
package com.lanralin.snapmobileandroid.fragments;

import queue.adapters.TabFragmentAdapter;


import app.calls.AppState;
import app.calls.CallHistoryFragment;
import app.calls.VoicemailFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import app.session.PhoneNumber;
import app.session.UserSession;

import logging.Logger2;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.linphone.LinphoneActivity;

/**
 * Fragment that creates the tabs (using a tablayout) and it's viewpager
 */
public class TabFragment extends Fragment {
    /**
     * Static so the static badge and label helpers can reach the tabs without an instance;
     * assigned in onCreateView from the inflated layout.
     */
    public static TabLayout tabLayout;
    public static ViewPager2 viewPager;
    @SuppressLint("StaticFieldLeak")
    public static Menu menu;
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this fragment is
     * resumed.
     */
    @SuppressLint("StaticFieldLeak")
    public static TabFragment instance;
    /**
     * Set to true by showChatTab and showIotumVideoTab, and reset to false at the start of
     * selectTab and restoreSelectedTab.
     */
    public static boolean tabChangeInProgress;
    /**
     * Copied from the tab layout in onPause and used to restore the label and toolbar on the next
     * onResume or onCreateView.
     */
    public int selectedTabPosition = 0; // Default to 0
    //region Dynamic Tab Index Management

    // region Getters

    /**
     * Maps a badge index to the position of its tab.
     *
     * @param position 0 for voicemail, 1 for chat, 2 for call history
     * @return the position of the matching tab, or -1 for any other value
     */
    public static int getPageForPosition(int position){
        // Reads the static indexes that onCreateView computed. Before the first onCreateView they
        // hold their initial values, which is -1 for voicemail and chat but 5 for call history.
        switch (position){
            case 0: return voicemailPage;
            case 1: return chatPage;
            case 2: return callHistoryPage;
        }
        return -1;
    }


    /**
     * Clears the text of every tab.
     */
    public static void clearTabTexts() {
        if( tabLayout != null){

            // Runs only when the tab layout exists, so it can be called before any view is created
            // without failing.
            for(int i = 0; i<tabLayout.getTabCount();i++){
                if( tabLayout.getTabAt( i ) != null){
                    Objects.requireNonNull( tabLayout.getTabAt( i ) ).setText( "" );
                }
            }
        }

    }

    public static TabFragment getInstance() {
        // Returns null while the fragment is paused, because onPause clears the field.
        Log.d("TabFragment", "Event XII : getInstance: callHistoryPage : " + callHistoryPage);
        return instance;
    }

    //endregion

    /**
     * Sets the badge count of the specified tab, it resets if the count is zero or less.
     *
     * @param tab   0 for voicemail, 1 for chat, 2 for call history
     * @param count the count that will be added into this tabs badge
     */
    public static void setTabBadgeCount(int tab, int count) {
        // Does nothing until onCreateView has assigned the tab layout.
        if( tabLayout == null)return;
        try {
            // A disabled feature maps to -1, and TabLayout.getTabAt returns null for an
            // out-of-range index, so the null checks below skip the badge for it. For example,
            // with voicemail on tab 1, setTabBadgeCount(0, 3) shows 3 on tab 1, and
            // setTabBadgeCount(0, 0) removes that badge.
            int tabIndex = getPageForPosition( tab );
            if (count <= 0) { // if there are less or no missed calls then reset
                if( tabLayout.getTabAt( tabIndex ) != null){
                    Objects.requireNonNull( tabLayout.getTabAt( getPageForPosition( tab ) )).removeBadge();
                }
            } else {
                if( tabLayout.getTabAt( tabIndex ) != null) {
                    Objects.requireNonNull( tabLayout.getTabAt( getPageForPosition( tab ) )).getOrCreateBadge().setNumber( count );
                }
            }
        } catch (Exception e) {
            // Any failure while setting the badge is only printed, so callers never see an
            // exception from it.
            e.printStackTrace();
        }
    }

    /**
     * Counts the enabled entries.
     *
     * @param tabs an arraylist holding booleans that will be checked for their value to determine what tabs are active.
     * @return the number of true values
     */
    public static int countTrue(ArrayList<Boolean> tabs){
        // Null entries would throw when unboxed. The callers only add booleans from UserSession.
        int count = 0;
        for( Boolean tab : tabs){
            if( tab) count ++;
        }
        return count;
    }

    public final int getPageTabPosition( int page){
        // Each position equals the number of enabled features that come before it in the fixed
        // order: call center, contacts, voicemail, chat, video, call history. A disabled feature
        // gets -1. For example, with call center off and contacts, voicemail and chat on, contacts
        // is 0, voicemail is countTrue([false, true]) = 1 and chat is countTrue([false, true,
        // true]) = 2.
        Log.d("TabFragment", "Event VI : getPageTabPosition: page : " + page);
        switch (page){
            case 0: // call center page
                if( UserSession.isCallCenterEnabled(getContext())) return 0;
                break;
            case 1: // contacts page
                if( UserSession.isContactsEnabled(getContext())) return countTrue(new ArrayList<Boolean>(){{add(UserSession.isCallCenterEnabled(getContext()));}});
                break;
            case 2: // voicemail page
                if( UserSession.isVoicemailEnabled(getContext())) return countTrue(new ArrayList<Boolean>(){{
                    add(UserSession.isCallCenterEnabled(getContext()));
                    add(UserSession.isContactsEnabled(getContext()));
                }});
                break;
            case 3: // chat page
                if( UserSession.isChatEnabled(getContext())) return countTrue(new ArrayList<Boolean>(){{
                    add(UserSession.isCallCenterEnabled(getContext()));
                    add(UserSession.isContactsEnabled(getContext()));
                    add(UserSession.isVoicemailEnabled(getContext()));
                }});
                break;
            // No check is made for this case, so page 15 always falls through to -1.
            case 15: // video page
                break;
            case 4: // iotum video page
                // Unlike the other cases, this uses requireContext, so it throws if the fragment
                // is not attached.
                if( UserSession.isIotumVideoEnabled(requireContext())) return countTrue(new ArrayList<Boolean>(){{
                    add(UserSession.isCallCenterEnabled(getContext()));
                    add(UserSession.isContactsEnabled(getContext()));
                    add(UserSession.isVoicemailEnabled(getContext()));
                    add(UserSession.isChatEnabled(getContext()));
                }});
                break;
            case 5: // call history page
                // Counts the video flag, so the count matches the tab order in onCreateView, where
                // the video tab is added before call history.
                if( UserSession.isCallHistoryEnabled(getContext())) return countTrue(new ArrayList<Boolean>(){{
                    add(UserSession.isCallCenterEnabled(getContext()));
                    add(UserSession.isContactsEnabled(getContext()));
                    add(UserSession.isVoicemailEnabled(getContext()));
                    add(UserSession.isChatEnabled(getContext()));
                    add(UserSession.isIotumVideoEnabled(getContext()));
                }});
                break;
            // The more page counts every feature, the dialer included. With nothing enabled it is
            // placed at 0.
            case 6: // more page
                int value =  countTrue(new ArrayList<Boolean>(){{
                    add(UserSession.isCallCenterEnabled(getContext()));
                    add(UserSession.isContactsEnabled(getContext()));
                    add(UserSession.isVoicemailEnabled(getContext()));
                    add(UserSession.isChatEnabled(getContext()));
                    add(UserSession.isCallHistoryEnabled(getContext()));
                    add(UserSession.isIotumVideoEnabled(getContext()));
                    add(UserSession.isDialerEnabled(getContext()));
                }});
                if(value <= 0) return 0;
                return value;
            case 7: // dialer page
                if( UserSession.isDialerEnabled(getContext())) return 0;
                break;
        }
        return -1;
    }

    //endregion Dynamic Tab Index Management

    //region Tab Indexes
    // These are used to determine the index of each tab.
    public static int callCenterPage = -1;
    /**
     * -1 means the feature has no tab. Every index is recomputed in onCreateView, except
     * iotumVideoPage, which is only updated when that feature is enabled.
     */
    public static int contactsPage = -1;
    public static int voicemailPage = -1;
    public static int chatPage = -1;
    public static int iotumVideoPage = -1;
    public static int videoPage = -1;
    public static int callHistoryPage = 5;
    public static int morePage = -1;
    public static int dialerPage = -1;

    //endregion
    public CustomSpinner toolbarSpinner;

    public TabFragment() {
        // Required empty public constructor
    }

    // region UI interface

    public final void showCallCenterTab() {
        // The toolbar spinner is hidden and a plain title is shown instead.
        View spinnerContainer = requireActivity().findViewById(R.id.toolbarSpinner);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.GONE);
        }
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setTitle( getString( R.string.call_center_title_list_item ) );
        // The -1 position is not one of the pages that restore a saved spinner choice, so
        // setupToolbarSpinner goes to its last branch and resets the selection to 0.
        setupToolbarSpinner( R.array.call_center_filter_choices, -1 );

        // setTabText throws if callCenterPage has no tab, so this is only reached when the call
        // center tab exists.
        setTabText(callCenterPage, R.string.call_center_title_list_item);
    }

    public final void showCallHistoryTab() {
        // Unlike the other show methods, this returns early when the fragment is detached.
        if (getActivity()==null) return; // Exit early if activity is null
        View spinnerContainer = getActivity().findViewById(R.id.toolbarSpinner);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.VISIBLE);
        }
        ( (LinphoneActivity) requireActivity() ).refreshToolbar();
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(false);
        // Passing callHistoryPage makes setupToolbarSpinner restore the filter kept in
        // CallHistoryFragment.selectedTab.
        setupToolbarSpinner( R.array.call_logs_list_items, callHistoryPage);

        // Labels are cleared first, so only the call history tab shows text.
        clearTabTexts();
        setTabText(callHistoryPage, R.string.call_history_title_list_item );
        hideSpinnerContainer();
    }

    public final void showChatTab() {
        if(getActivity()==null) return;
        View spinnerContainer = getActivity().findViewById(R.id.toolbarSpinner);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.GONE);
        }
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(true);
        // The title switches to the "create" string when PhoneNumber.numbers is empty. The tab
        // label below uses the same choice.
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setTitle(PhoneNumber.numbers.size() > 0 ?
                R.string.chat_title_list_item : R.string.chat_create);
        // Set before the spinner is rebuilt, and left true after this method returns.
        tabChangeInProgress = true;
        setupToolbarSpinner( R.array.chat_filter_choices, chatPage );
        setTabText(chatPage, PhoneNumber.numbers.size() > 0 ? R.string.chat_title_list_item : R.string.chat_create);
        hideSpinnerContainer();
    }

    public final void showContactsTab() {
        View spinnerContainer = requireActivity().findViewById(R.id.toolbarSpinner);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.VISIBLE);
        }
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(false);
        ( (LinphoneActivity) requireActivity() ).refreshToolbar();
        // The session flag chooses which of the two contact filter lists fills the spinner.
        // Passing contactsPage restores AppState.contactsSpinnerPosition.
        setupToolbarSpinner( UserSession.instance.useAlternateContactFilters ? R.array.contact_filter_choices_2 : R.array.contact_filter_choices, contactsPage );
        setTabText(contactsPage, R.string.contacts_title_list_item);
        hideSpinnerContainer();
    }

    public final void showDialerTab() {
        // The dialer has no filter, so the spinner is hidden directly and no adapter is set up.
        hideSpinner();
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setTitle(getString( R.string.dialer_title_list_item ));
        clearTabTexts();
        setTabText(dialerPage, R.string.dialer_title_list_item);
        hideSpinnerContainer();
    }

    public final void showIotumVideoTab() {
        View spinnerContainer = requireActivity().findViewById(R.id.toolbarSpinner);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.GONE);
        }
        // Uses getActivity here, although requireActivity above has already ensured the fragment
        // is attached.
        Objects.requireNonNull( ( (LinphoneActivity) getActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull( ( (LinphoneActivity) getActivity() ).getSupportActionBar() ).setTitle(R.string.iotum_video_title);
        tabChangeInProgress = true;
        // With -1, setupToolbarSpinner goes to its last branch, selects entry 0 and hides the
        // spinner.
        setupToolbarSpinner( R.array.iotum_video_history_choices, -1 );
        setTabText(iotumVideoPage, R.string.iotum_video_title_list_item);
        hideSpinnerContainer();
    }

    public final void showMoreTab() {
        // Unlike most tabs, this leaves the spinner_alignment container unchanged.
        View spinnerContainer = requireActivity().findViewById(R.id.toolbarSpinner);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.VISIBLE);
        }
        Objects.requireNonNull( ( (LinphoneActivity) getActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull( ( (LinphoneActivity) getActivity() ).getSupportActionBar() ).setTitle(R.string.more_title_list_item);
        setupToolbarSpinner( R.array.more_options_choices, -1 );
        setTabText(morePage, R.string.more_title_list_item);
    }

    public final void showVoicemailTab() {
        View spinnerContainer = requireActivity().findViewById(R.id.toolbarSpinner);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.VISIBLE);
        }
        Objects.requireNonNull( ( (LinphoneActivity) requireActivity() ).getSupportActionBar() ).setDisplayShowTitleEnabled(false);
        ( (LinphoneActivity) requireActivity() ).refreshToolbar();
        setupToolbarSpinner( R.array.voicemail_filter_choices, voicemailPage );
        setTabText(voicemailPage, R.string.voicemail_title_list_item);
        hideSpinnerContainer();
    }

    public final void selectTab(int tabPosition) {
        // The more tab is skipped before anything changes: no labels are cleared, no toolbar
        // update is made and the tab is not selected.
        if (tabPosition == morePage) {
            return;
        }
        clearTabTexts();
        Log.d("TabFragment", "Event VIII : updateToolbarAndSelectTab: position : " + tabPosition);
        tabChangeInProgress = false;
        // The first matching index wins, so the order of these checks decides which page is shown
        // when two stored indexes are equal.
        if (tabPosition == callCenterPage) {
            showCallCenterTab();
        } else if (tabPosition == contactsPage) {
            showContactsTab();
        } else if (tabPosition == voicemailPage) {
            showVoicemailTab();
        } else if (tabPosition == chatPage) {
            showChatTab();
        }  else if (UserSession.isIotumVideoEnabled(requireContext()) && tabPosition == iotumVideoPage) {
            showIotumVideoTab();
        } else if (tabPosition == callHistoryPage) {
            showCallHistoryTab();
        } else if (tabPosition == dialerPage) {
            showDialerTab();
        } else if (tabPosition == morePage) {
            showMoreTab();
        }
        // getTabAt returns null for a position outside the tabs, so no tab is selected in that
        // case.
        if( tabLayout.getTabAt(tabPosition) != null){
            Objects.requireNonNull( tabLayout.getTabAt(tabPosition) ).select();
        }

    }

    public final void hideSpinnerContainer(){
        // This targets the spinner_alignment view, not the toolbarSpinner view that hideSpinner
        // hides.
        View spinnerContainer = requireActivity().findViewById(R.id.spinner_alignment);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.GONE);
        }
    }

    public final void hideSpinner(){
        // Also stores the view in the toolbarSpinner field, which setupToolbarSpinner later
        // reuses.
        toolbarSpinner = requireActivity().findViewById( R.id.toolbarSpinner );
        if( toolbarSpinner != null){
            toolbarSpinner.setVisibility( View.GONE );
        }
    }

    public final void restoreSelectedTab() {
        // Returns when the saved position no longer names a tab. Unlike selectTab, this neither
        // clears labels nor selects a tab; it only redoes the toolbar for the saved page.
        if( tabLayout.getTabAt(selectedTabPosition) == null) return;
        tabChangeInProgress = false;
        if (selectedTabPosition == callCenterPage) {
            showCallCenterTab();
        } else if (selectedTabPosition == contactsPage) {
            showContactsTab();
        } else if (selectedTabPosition == voicemailPage) {
            showVoicemailTab();
        } else if (selectedTabPosition == chatPage) {
            showChatTab();
        }  else if (UserSession.isIotumVideoEnabled(requireContext()) && selectedTabPosition == iotumVideoPage) {
            showIotumVideoTab();
        } else if (selectedTabPosition == callHistoryPage) {
            showCallHistoryTab();
        } else if (selectedTabPosition == dialerPage) {
            showDialerTab();
        } else if (selectedTabPosition == morePage) {
            showMoreTab();
        }
    }

    // endregion UI interface

    // region Tab Creation

    public final void setTabText(int tabPosition, int stringId) {
        // getString here throws for an unknown string id before the label is set.
        Log.d("TabFragment", "Event VII : setTabText: tabPosition : " + tabPosition + " text : " + getString(stringId));
        // Throws NullPointerException when no tab exists at tabPosition, for example -1 for a
        // disabled feature. Callers must pass the index of a tab that exists.
        Objects.requireNonNull( tabLayout.getTabAt( tabPosition ) ).setText(stringId);

    }

    // endregion Tab Creation

    // region Spinner
    public final void setupToolbarSpinner(int listId, int viewPagerPosition) {
        // Returns when the fragment is detached, because the spinner lives in the activity's
        // layout.
        if (getActivity() == null) return;
        Logger2.log("TabFragment", "setupToolbarSpinner, position: " + viewPagerPosition+", string array: " + (getResources().getStringArray(listId) != null ? Arrays.asList(getResources().getStringArray(listId)).toString():"null"));
        Log.d("TabFragment", "Event X : setupToolbarSpinner: viewPagerPosition : " + viewPagerPosition);

        // The adapter is rebuilt from the string array on every call, so the spinner always shows
        // the list for the current page.
        toolbarSpinner =  requireActivity().findViewById(R.id.toolbarSpinner);
        ArrayAdapter adapter = new ToolbarSpinnerAdapter(getActivity(),R.layout.spinner_item,getResources().getStringArray(listId));

        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        toolbarSpinner.setAdapter(adapter);

        // Only contacts, voicemail and call history restore a saved choice, each read from a
        // static field elsewhere. Any other position resets the selection to 0 and hides the
        // spinner.
        if (viewPagerPosition == contactsPage)
        {
            toolbarSpinner.setSelection(AppState.contactsSpinnerPosition);
        }
        else if (viewPagerPosition == voicemailPage) {
            toolbarSpinner.setSelection(VoicemailFragment.voicemailType);
        }
        else if ( viewPagerPosition == callHistoryPage ){
            toolbarSpinner.setSelection(CallHistoryFragment.selectedTab);
        }
        else{
            toolbarSpinner.setSelection(0);
            hideSpinner();
        }
    }
    // endregion

    //region Overrides

    @Override
    public final void onResume() {
        // Assigned before restoreSelectedTab so callers reaching the fragment through getInstance
        // find it during the restore.
        instance  = this;
        try {
            // Failures while restoring the toolbar are printed and swallowed, so onResume still
            // reaches super.onResume.
            restoreSelectedTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    //endregion

    @Override
    public final void onPause(){
        instance = null;
        // getSelectedTabPosition returns -1 when no tab is selected, and that value is what
        // restoreSelectedTab and onCreateView then use.
        selectedTabPosition = tabLayout.getSelectedTabPosition();
        super.onPause();
    }

    /**
     * Computes the tab positions, builds the tabs and sets up the toolbar spinner of the first tab
     */
    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        @SuppressLint("InflateParams") View body = inflater.inflate(R.layout.tab_fragment, null);

        ///Set Dynamic values for tab positions

        callCenterPage = getPageTabPosition(0);
        // The indexes must be set before the tabs and callbacks below are created, because those
        // callbacks compare positions against them.
        contactsPage = getPageTabPosition(1);
        voicemailPage = getPageTabPosition(2);
        chatPage = getPageTabPosition(3);
        // Case 15 always returns -1, so videoPage is -1 after every create.
        videoPage = getPageTabPosition(15);
        Log.d("TabFragment", "onCreateView: iotumVideoEnabled : "+ UserSession.isIotumVideoEnabled(requireContext()));
        // When the feature is off, iotumVideoPage is not reset and keeps whatever value it had
        // before.
        if(UserSession.isIotumVideoEnabled(requireContext())){
            iotumVideoPage = getPageTabPosition(4);
        }
        callHistoryPage = getPageTabPosition(5);
        morePage = getPageTabPosition(6);
        dialerPage = getPageTabPosition(7);

        Log.d("TabFragment", "Event  V : onCreateView: Constants redefined : \n" +
                "CALL_CENTER_PAGE : " + callCenterPage + "\n" +
                "CONTACT_PAGE : " + contactsPage + "\n" +
                "VOICEMAIL_PAGE : " + voicemailPage + "\n" +
                "CHAT_PAGE : " + chatPage + "\n" +
                "VIDEO_PAGE : " + videoPage + "\n" +
                "IOTUM_VIDEO_PAGE : " + iotumVideoPage + "\n" +
                "callHistoryPage : " + callHistoryPage + "\n" +
                "morePage : " + morePage + "\n" +
                "DIALER_PAGE : " + dialerPage);
        tabLayout = body.findViewById(R.id.tabs);
        viewPager = body.findViewById(R.id.tf_fragment_view_pager);

        //Set tab elements
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.dark_grey_ios_color));
        tabLayout.setElevation(6);
        // With up to 7 pages kept on each side, switching pages does not recreate the pages in
        // between.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(new TabFragmentAdapter(this.getChildFragmentManager(), this.getLifecycle(), this.getContext(),1));
        // Swiping is turned off, so the page changes only through code.
        viewPager.setUserInputEnabled(false);

        viewPager.setPageTransformer((page, position) -> {
            // The share of the page on screen: in a viewpager 1000 px wide, a page whose left edge
            // is at 600 shows 0.4 and is scaled to zero width; the page at 0 shows 1 and keeps it.
            float pagePosition = 1 - Math.abs(position);

            // Pages less than half on screen are collapsed to zero width, so neighbouring pages do
            // not show during a page change.
            if (pagePosition < 0.5) {
                page.setScaleX(0);
            } else {
                page.setScaleX(1);
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Clear the badge of the selected page
                int pageToSet = position == voicemailPage ? 0 : position == chatPage ? 1 : position == callHistoryPage ? 2 : -1;
                if ( pageToSet != -1 ) {
                    setTabBadgeCount(pageToSet, 0);
                }
            }
        });


        // Starting from an empty tab list makes each added tab's index equal the count that
        // getPageTabPosition computed for it.
        tabLayout.removeAllTabs();
        Context cxt = getContext();
        if (cxt != null) {
            Drawable dialerUnselectedDrawable = ContextCompat.getDrawable(getContext(),R.drawable.call_alt_light);
            Drawable dialerSelectedDrawable = ContextCompat.getDrawable(cxt, R.drawable.call_alt_dark);
            Drawable historyUnselectedDrawable = ContextCompat.getDrawable(cxt, R.drawable.history_light );
            Drawable contactsUnselectedDrawable = ContextCompat.getDrawable(cxt, R.drawable.contacts_light);
            Drawable contactsSelectedDrawable = ContextCompat.getDrawable(cxt, R.drawable.contacts_dark);
            Drawable moreUnselectedDrawable = ContextCompat.getDrawable(cxt, R.drawable.more_light);
            Drawable moreSelectedDrawable = ContextCompat.getDrawable(cxt, R.drawable.more_dark);
            ContextCompat.getDrawable(getContext(), R.drawable.video_chat_light);
            Drawable permissionsDrawable = ContextCompat.getDrawable(getContext(), R.drawable.video_chat_light);
            if (dialerUnselectedDrawable != null) {
                dialerUnselectedDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
            if (dialerSelectedDrawable != null) {
                dialerSelectedDrawable.setColorFilter(ContextCompat.getColor(cxt, R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
            if (historyUnselectedDrawable != null) {
                historyUnselectedDrawable.setColorFilter(ContextCompat.getColor(cxt, R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
            if (contactsUnselectedDrawable != null) {
                contactsUnselectedDrawable.setColorFilter(ContextCompat.getColor(cxt, R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
            if (contactsSelectedDrawable != null) {
                contactsSelectedDrawable.setColorFilter(ContextCompat.getColor(cxt, R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
            if (moreUnselectedDrawable != null) {
                moreUnselectedDrawable.setColorFilter(ContextCompat.getColor(cxt, R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
            if (moreSelectedDrawable != null) {
                moreSelectedDrawable.setColorFilter(ContextCompat.getColor(cxt, R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
            if (permissionsDrawable != null) {
                permissionsDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.dark_grey_ios_color), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Add a tab for each enabled feature
        if( UserSession.isCallCenterEnabled(getContext())){
            // These tabs must be added in the same order that getPageTabPosition counts enabled
            // features. Otherwise the stored indexes would point to the wrong tabs.
            TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.ic_call_2);
            tabLayout.addTab( callCenterTab );
        }
        if( UserSession.isContactsEnabled(getContext())){
            TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.ic_contacts_2);
            tabLayout.addTab( callCenterTab );
        }
        if( UserSession.isVoicemailEnabled(getContext())){
            TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.ic_vm_2);
            tabLayout.addTab( callCenterTab );
        }
        if( UserSession.isChatEnabled(getContext())) {
            TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.ic_chat_2 );
            tabLayout.addTab( callCenterTab );
        }
        if( UserSession.isIotumVideoEnabled(getContext())){
            TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.ic_video_2);
            tabLayout.addTab( callCenterTab );
        }
        if( UserSession.isCallHistoryEnabled(getContext())) {
            TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.ic_call_history_2);
            tabLayout.addTab( callCenterTab );
        }
        if( UserSession.isDialerEnabled(getContext())) {
            TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.ic_keypad_2);
            tabLayout.addTab( callCenterTab );
        }

        //Always create the more tab
        TabLayout.Tab callCenterTab = tabLayout.newTab().setIcon( R.drawable.more_2);
        // Added after every feature tab, so its index is the number of enabled features, which is
        // the value case 6 of getPageTabPosition returns.
        tabLayout.addTab( callCenterTab );

        // Throws when the saved position no longer names a tab, for example when
        // selectedTabPosition is -1, or when features were disabled after it was saved.
        TabLayout.Tab tabSelectedBeforePause = Objects.requireNonNull(tabLayout.getTabAt( selectedTabPosition ) );
        Log.d("TabFragment", "Event III : setCurrentTabTitle: tabSelectedBeforePause : " + selectedTabPosition + " text : " + tabSelectedBeforePause.getText());

        // Only the restored tab gets a label. The chat branch always uses the create string here,
        // while showChatTab chooses based on PhoneNumber.numbers.
        if (selectedTabPosition == callCenterPage) {
            tabSelectedBeforePause.setText(R.string.call_center_title_list_item);
        } else if (selectedTabPosition == contactsPage) {
            tabSelectedBeforePause.setText(R.string.contacts_title_list_item);
        } else if (selectedTabPosition == voicemailPage) {
            tabSelectedBeforePause.setText(R.string.voicemail_title_list_item);
        } else if (selectedTabPosition == chatPage) {
            tabSelectedBeforePause.setText(R.string.chat_create);
        } else if (selectedTabPosition == videoPage) {
            tabSelectedBeforePause.setText(R.string.video_title_list_item);
        } else if (selectedTabPosition == iotumVideoPage) {
            tabSelectedBeforePause.setText(R.string.iotum_video_title_list_item);
        } else if (selectedTabPosition == callHistoryPage) {
            tabSelectedBeforePause.setText(R.string.call_history_title_list_item);
        } else if (selectedTabPosition == morePage) {
            tabSelectedBeforePause.setText( R.string.more_title_list_item);
        } else if (selectedTabPosition == dialerPage) {
            tabSelectedBeforePause.setText(getString( R.string.dialer_title_list_item));
        }

        // The listener is registered only after the tabs are added. TabLayout selects and
        // dispatches its first tab while adding it, so that initial selection does not reach this
        // listener.
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));

        // Set up the toolbar for the tab shown first
        if( tabLayout.getTabAt( selectedTabPosition ) !=  null) {

            if (callCenterPage == 0){
                // No spinner-restoring page index equals 0 when call center is at 0, so
                // setupToolbarSpinner resets to entry 0 and hides the spinner. The alignment
                // container is then made visible.
                setupToolbarSpinner(R.array.call_center_filter_choices, 0);
                View spinnerContainer = requireActivity().findViewById(R.id.spinner_alignment);
                if (spinnerContainer != null) {
                    spinnerContainer.setVisibility(View.VISIBLE);
                }
            }
            else if( contactsPage == 0){

                // Here contactsPage is 0, so the position 0 matches it and
                // AppState.contactsSpinnerPosition is restored.
                setupToolbarSpinner(UserSession.instance.useAlternateContactFilters ? R.array.contact_filter_choices_2 : R.array.contact_filter_choices, 0);
                hideSpinnerContainer();
            }
            else if (voicemailPage == 0){
                setupToolbarSpinner(R.array.voicemail_filter_choices, 0);
                hideSpinnerContainer();
            }
            else if (chatPage  == 0){
                setupToolbarSpinner(R.array.chat_filter_choices, -1);
                hideSpinnerContainer();
            }
            else if (videoPage == 0){
                setupToolbarSpinner(R.array.video_filter_choices, -1);
                hideSpinnerContainer();
            }
            else if (iotumVideoPage == 0){
                setupToolbarSpinner(R.array.video_filter_choices, -1);
                hideSpinnerContainer();
            }
            else if ( callHistoryPage == 0) {
                // Position 0 equals callHistoryPage here, so the filter saved in
                // CallHistoryFragment.selectedTab is restored.
                setupToolbarSpinner(R.array.call_logs_list_items, 0);
                hideSpinnerContainer();
            }
            else if ( dialerPage  == 0 ){
                // The dialer gets no adapter at all; both spinner views are simply hidden.
                hideSpinner();
                hideSpinnerContainer();
            }
        }


        return body;
    }

}
