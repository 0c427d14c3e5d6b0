/*
 * Supplies ViewPager2 pages in one of two modes set at construction. Mode 0 shows three fixed
 * pages for one queue, with data holding a Queue. Any other mode builds the main tabs from
 * UserSession feature flags, with data holding a Context. A main-tab page's position is the number
 * of enabled pages before it in a fixed order (call center, contacts, voicemail, chat, video, call
 * history), so turning a feature off shifts later tabs left. createFragment recomputes every
 * position on each call and returns the first page whose position matches, or an empty Fragment.
 */
package queue.adapters;

import app.calls.VoicemailFragment;
import app.calls.AppState;
import app.calls.DialerFragment;
import app.calls.CallHistoryFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.text.StringFormatter;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueAgentsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;

import app.session.UserSession;

import callcenter.CallCenterFragment;
import callcenter.QueueDetailsFragment;
import callcenter.QueueInfoFragment;

import app.meetings.ui.MeetingListFragment;

import models.Queue;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

public final class TabFragmentAdapter extends FragmentStateAdapter {
    public final int mode;
    /**
     * This holds a Queue in mode 0 and a Context otherwise. The casts throw ClassCastException if
     * the type does not match the mode.
     */
    public final Object data;

    public TabFragmentAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, Object obj, int i) {
        super(fragmentManager, lifecycle);
        this.mode = i;
        this.data = obj;
    }

    /**
     * Counts the true entries, and an empty list gives 0. Every element must be a non-null Boolean
     * for the unboxing to work.
     */
    public static int countTrue(ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        int iNextInt = 0;
        while (it.hasNext()) {
            if (((Boolean) it.next()).booleanValue()) {
                iNextInt++;
            }
        }
        return iNextInt;
    }

    // Tab position of a page: the number of enabled pages before it, or -1 if the page is disabled
    public final int getPageTabPosition(int i) {
        Logger2.log("getPageTabPosition: page : ", i, "TabFragmentAdapter");
        Object obj = this.data;
        // Page 15 exists only when the MOBILE_ANDROID_SHOW_VIDEO config is true (default true),
        // and it then sits after the same four pages as page 4.
        if (i == 15) {
            Context context = (Context) obj;
            if (UserSession.getBoolConfig(context, "MOBILE_ANDROID_SHOW_VIDEO", true)) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isContactsEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isVoicemailEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isChatEnabled(context)));
                return countTrue(arrayList);
            }
            return -1;
        }
        // For pages 1 to 5, the list holds only the flags of the pages placed before that page.
        // For example, with call center off and contacts and voicemail on, chat (page 3) gets 0 +
        // 1 + 1 = 2.
        switch (i) {
            case 0:
                if (UserSession.isCallCenterEnabled((Context) obj)) {
                    return 0;
                }
                return -1;
            case 1:
                Context context2 = (Context) obj;
                if (UserSession.isContactsEnabled(context2)) {
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context2)));
                    return countTrue(arrayList2);
                }
                return -1;
            case 2:
                Context context3 = (Context) obj;
                if (UserSession.isVoicemailEnabled(context3)) {
                    ArrayList arrayList3 = new ArrayList();
                    arrayList3.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context3)));
                    arrayList3.add(Boolean.valueOf(UserSession.isContactsEnabled(context3)));
                    return countTrue(arrayList3);
                }
                return -1;
            case 3:
                Context context4 = (Context) obj;
                if (UserSession.isChatEnabled(context4)) {
                    ArrayList arrayList4 = new ArrayList();
                    arrayList4.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context4)));
                    arrayList4.add(Boolean.valueOf(UserSession.isContactsEnabled(context4)));
                    arrayList4.add(Boolean.valueOf(UserSession.isVoicemailEnabled(context4)));
                    return countTrue(arrayList4);
                }
                return -1;
            case 4:
                Context context5 = (Context) obj;
                if (UserSession.isIotumVideoEnabled(context5)) {
                    ArrayList arrayList5 = new ArrayList();
                    arrayList5.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context5)));
                    arrayList5.add(Boolean.valueOf(UserSession.isContactsEnabled(context5)));
                    arrayList5.add(Boolean.valueOf(UserSession.isVoicemailEnabled(context5)));
                    arrayList5.add(Boolean.valueOf(UserSession.isChatEnabled(context5)));
                    return countTrue(arrayList5);
                }
                return -1;
            case 5:
                Context context6 = (Context) obj;
                if (UserSession.isCallHistoryEnabled(context6)) {
                    ArrayList arrayList6 = new ArrayList();
                    arrayList6.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context6)));
                    arrayList6.add(Boolean.valueOf(UserSession.isContactsEnabled(context6)));
                    arrayList6.add(Boolean.valueOf(UserSession.isVoicemailEnabled(context6)));
                    arrayList6.add(Boolean.valueOf(UserSession.isChatEnabled(context6)));
                    // The video flag is added only when it is true, which counts the same as
                    // adding it every time. Call history therefore sits after video when video is
                    // on.
                    if (UserSession.isIotumVideoEnabled(context6)) {
                        arrayList6.add(Boolean.valueOf(UserSession.isIotumVideoEnabled(context6)));
                    }
                    return countTrue(arrayList6);
                }
                return -1;
            case 6:
                ArrayList arrayList7 = new ArrayList();
                Context context7 = (Context) obj;
                arrayList7.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context7)));
                arrayList7.add(Boolean.valueOf(UserSession.isContactsEnabled(context7)));
                arrayList7.add(Boolean.valueOf(UserSession.isVoicemailEnabled(context7)));
                arrayList7.add(Boolean.valueOf(UserSession.isChatEnabled(context7)));
                arrayList7.add(Boolean.valueOf(UserSession.isCallHistoryEnabled(context7)));
                arrayList7.add(Boolean.valueOf(UserSession.getBoolConfig(context7, "MOBILE_ANDROID_SHOW_VIDEO", true)));
                arrayList7.add(Boolean.valueOf(UserSession.isIotumVideoEnabled(context7)));
                // This count uses seven flags, including call history and the show-video config,
                // unlike getItemCount. createFragment takes the last position from getItemCount,
                // not from this case.
                int iCountTrue = countTrue(arrayList7);
                // With no flag set, the count of 0 becomes 1.
                return iCountTrue <= 0 ? iCountTrue + 1 : iCountTrue;
            case 7:
                // Page 7 is at position 0 in plain SIP mode and absent otherwise, so it can share
                // position 0 with the call center page.
                if (UserSession.isPlainSipMode((Context) obj)) {
                    return 0;
                }
                return -1;
            // Any other page number has no tab.
            default:
                return -1;
        }
    }

    @Override
    public final int getItemCount() {
        int i;
        switch (this.mode) {
            // Mode 0 always has the three queue pages.
            case 0:
                return 3;
            default:
                ArrayList arrayList = new ArrayList();
                Context context = (Context) this.data;
                arrayList.add(Boolean.valueOf(UserSession.isCallCenterEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isContactsEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isVoicemailEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isChatEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isIotumVideoEnabled(context)));
                arrayList.add(Boolean.valueOf(UserSession.isCallHistoryEnabled(context)));
                // Six flags are counted, and one more page is added after them as the last page.
                // For example, call center, voicemail and chat on give 3 + 1 = 4 pages. With no
                // flag on, 2 pages are reported.
                int iCountTrue = countTrue(arrayList);
                if (iCountTrue > 0) {
                    i = iCountTrue + 1;
                } else {
                    i = 2;
                }
                return i;
        }
    }

    @Override
    public final Fragment createFragment(int i) {
        int i2 = this.mode;
        Object obj = this.data;
        String format = "createFragment: Constants Redefined : \nCALL_CENTER_PAGE : ";
        switch (i2) {
            case 0:
                // Positions 0 and 1 get the whole Queue as a Serializable under "queue". Every
                // other position gets the info page, whose "queue" argument is the queue name
                // string instead.
                if (i == 0) {
                    Queue queue = (Queue) obj;
                    QueueDetailsFragment queueDetailsFragment = new QueueDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("queue", queue);
                    queueDetailsFragment.setArguments(bundle);
                    return queueDetailsFragment;
                }
                if (i == 1) {
                    Queue queue2 = (Queue) obj;
                    QueueAgentsFragment queueAgentsFragment = new QueueAgentsFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("queue", queue2);
                    queueAgentsFragment.setArguments(bundle2);
                    return queueAgentsFragment;
                }
                String str = ((Queue) obj).queueName;
                QueueInfoFragment queueInfoFragment = new QueueInfoFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("queue", str);
                queueInfoFragment.setArguments(bundle3);
                return queueInfoFragment;
            default:
                // Disabled pages get -1, which never equals a pager position, so the checks below
                // skip them.
                int pageTabPosition = getPageTabPosition(0);
                int pageTabPosition2 = getPageTabPosition(1);
                int pageTabPosition3 = getPageTabPosition(2);
                int pageTabPosition4 = getPageTabPosition(3);
                int pageTabPosition5 = getPageTabPosition(4);
                int pageTabPosition6 = getPageTabPosition(5);
                Context context = (Context) obj;
                // The more page is the last page.
                int pageTabPosition7 = getItemCount() - 1;
                int pageTabPosition8 = getPageTabPosition(7);
                StringBuilder sbT = StringFormatter.builderOf(format, pageTabPosition, "\nCONTACT_PAGE : ", pageTabPosition2, "\nCHAT_PAGE : ");
                sbT.append(pageTabPosition4);
                sbT.append("\nIOTUM_VIDEO_PAGE : ");
                sbT.append(pageTabPosition5);
                sbT.append("\ncallHistoryPage : ");
                sbT.append(pageTabPosition6);
                sbT.append("\nVOICEMAIL_PAGE : ");
                sbT.append(pageTabPosition3);
                sbT.append("\nDIALER_PAGE : ");
                sbT.append(pageTabPosition8);
                sbT.append("\nMORE_PAGE : ");
                sbT.append(pageTabPosition7);
                Log.d("TabFragmentAdapter", sbT.toString());
                // The checks run in this order, so when two pages share a position the earlier one
                // wins. In plain SIP mode with call center on, position 0 returns
                // CallCenterFragment and the dialer is never created.
                if (i == pageTabPosition) {
                    return new CallCenterFragment();
                }
                if (i == pageTabPosition2) {
                    return new AppState();
                }
                if (i == pageTabPosition3) {
                    return new VoicemailFragment();
                }
                if (i == pageTabPosition4) {
                    return new ChatAndSMSFragment();
                }
                if (UserSession.isIotumVideoEnabled(context) && i == pageTabPosition5) {
                    return new MeetingListFragment();
                }
                if (i == pageTabPosition6) {
                    return new CallHistoryFragment();
                }
                // The last position is checked before the dialer, so a dialer position equal to
                // getItemCount() - 1 gives the empty Fragment. With no feature on and plain SIP
                // mode on, the count is 2: position 1 is the empty page and position 0 is the
                // dialer.
                if (i == pageTabPosition7) {
                    return new Fragment();
                }
                if (i == pageTabPosition8) {
                    return new DialerFragment();
                }
                // Positions that match no page still get an empty Fragment so the pager has
                // something to show. One example is position 0 when no feature is on and plain SIP
                // mode is off.
                Log.wtf("DigitalPhone Log Helper", "TabFragmentAdapter " + StringFormatter.format("Returning undefined fragment! Position: ", i));
                return new Fragment();
        }
    }
}
