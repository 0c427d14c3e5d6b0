/*
 * Receives list updates for CallHistoryFragment. Type 0 takes the call-history list, splits it
 * into the lists for the four adapters and updates the display state; any other type stores the
 * delivered queue list as the fragment's contacts. onChanged hands every value to applyCalls,
 * which branches on the same type.
 */
package app.calls;

import androidx.lifecycle.Observer;

import logging.Logger2;
import app.session.CallRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CallHistoryListObserver implements Observer {
    public final int type;
    public final CallHistoryFragment owner;

    public CallHistoryListObserver(CallHistoryFragment callHistoryFragment, int i) {
        this.type = i;
        this.owner = callHistoryFragment;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.type) {
            case 0:
                applyCalls((List) o);
                return;
            default:
                applyCalls((List) o);
        }
    }

    /**
     * Every record goes into the all list. callType 2 goes to the missed list and also the
     * outgoing list, 0 goes to the outgoing list, and 1 or 3 go to the incoming list. Records
     * dated after the first input record go to the front of each list and the rest are appended,
     * so times 10:00, 09:00, 11:00 give 11:00, 10:00, 09:00. Missed records are always appended to
     * the outgoing list.
     */
    public final void applyCalls(List list) {
        boolean z = true;
        switch (this.type) {
            case 0:
                CallHistoryFragment callHistoryFragment = this.owner;
                Logger2.log("CallHistoryFragment", "Call history size: " + list.size());
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                ArrayList arrayList4 = new ArrayList();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    CallRecord callRecord = (CallRecord) it.next();
                    try {
                        // If a time is null or not in yyyy-MM-dd HH:mm:ss form, the catch puts the
                        // record at the front of the all list when its ascending flag is set and
                        // at the end otherwise, and appends it to the filtered lists.
                        if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(callRecord.timeStart).after(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((CallRecord) list.get(0)).timeStart))) {
                            // contains compares with CallRecord.equals, so a record equal to one
                            // already placed keeps only the first position.
                            if (!arrayList.contains(callRecord)) {
                                arrayList.add(0, callRecord);
                            }
                            if (callRecord.callType == 2 && !arrayList2.contains(callRecord)) {
                                arrayList2.add(0, callRecord);
                                if (!arrayList3.contains(callRecord)) {
                                    arrayList3.add(callRecord);
                                }
                            }
                            if (callRecord.callType == 0 && !arrayList3.contains(callRecord)) {
                                arrayList3.add(0, callRecord);
                            }
                            if ((callRecord.callType == 3 || callRecord.callType == 1) && !arrayList4.contains(callRecord)) {
                                arrayList4.add(0, callRecord);
                            }
                        } else {
                            if (!arrayList.contains(callRecord)) {
                                arrayList.add(callRecord);
                            }
                            if (callRecord.callType == 2 && !arrayList2.contains(callRecord)) {
                                arrayList2.add(callRecord);
                                if (!arrayList3.contains(callRecord)) {
                                    arrayList3.add(callRecord);
                                }
                            }
                            if (callRecord.callType == 0 && !arrayList3.contains(callRecord)) {
                                arrayList3.add(callRecord);
                            }
                            if ((callRecord.callType == 3 || callRecord.callType == 1) && !arrayList4.contains(callRecord)) {
                                arrayList4.add(callRecord);
                            }
                        }
                    } catch (Exception e) {
                        if (!arrayList.contains(callRecord)) {
                            arrayList.add(callRecord.ascending ? 0 : arrayList.size(), callRecord);
                        }
                        if (callRecord.callType == 2 && !arrayList2.contains(callRecord)) {
                            arrayList2.add(callRecord);
                            if (!arrayList3.contains(callRecord)) {
                                arrayList3.add(callRecord);
                            }
                        }
                        if (callRecord.callType == 0 && !arrayList3.contains(callRecord)) {
                            arrayList3.add(callRecord);
                        }
                        if ((callRecord.callType == 3 || callRecord.callType == 1) && !arrayList4.contains(callRecord)) {
                            arrayList4.add(callRecord);
                        }
                    }
                }
                int currentTab = CallHistoryFragment.currentTab;
                Logger2.log("CallHistoryFragment", "before update adpater item count" + callHistoryFragment.currentAdapter().getItemCount());
                Logger2.log("CallHistoryFragment", "before update adpater data count" + callHistoryFragment.currentAdapter().getCurrentList());
                // Each adapter gets a new list, so ListAdapter diffs it against the current one.
                callHistoryFragment.allAdapter.submitList(arrayList);
                callHistoryFragment.missedAdapter.submitList(arrayList2);
                callHistoryFragment.incomingAdapter.submitList(arrayList4);
                callHistoryFragment.outgoingAdapter.submitList(arrayList3);
                // Emptiness is judged on the list of the selected filter; for an index outside 0
                // to 3 z stays true and the empty view is chosen.
                switch (CallHistoryFragment.selectedTab) {
                    case 0:
                        z = arrayList.isEmpty();
                        break;
                    case 1:
                        z = arrayList2.isEmpty();
                        break;
                    case 2:
                        z = arrayList3.isEmpty();
                        break;
                    case 3:
                        z = arrayList4.isEmpty();
                        break;
                }
                // While a swipe reset is pending the adapters still receive the new lists, but the
                // list refresh and the state change are skipped.
                if (!CallHistoryFragment.resetPending) {
                    callHistoryFragment.callList.refresh();
                    Logger2.log("CallHistoryFragment", "after update adpater item count" + callHistoryFragment.currentAdapter().getItemCount());
                    Logger2.log("CallHistoryFragment", "after update adpater data count" + callHistoryFragment.currentAdapter().getCurrentList());
                    callHistoryFragment.setViewState(3);
                    // Called even when setViewState made no change because the state was already
                    // 3, so the empty flag for the new lists is always applied.
                    callHistoryFragment.refreshStateUi(z);
                }
                // Re-enables loadData for the next load.
                callHistoryFragment.needsRefresh = true;
                return;
            default:
                CallHistoryFragment callHistoryFragment2 = this.owner;
                // A null delivery keeps the previous contacts; otherwise a copy of the list
                // replaces them.
                if (list != null) {
                    Logger2.log("CallHistoryFragment", "All call queues fetched, size is " + list.size());
                    callHistoryFragment2.contacts = new ArrayList(list);
                }
                return;
        }
    }
}
