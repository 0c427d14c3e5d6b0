/*
 * Applies a chosen sending number to a chat screen and then opens the matching conversation. Both
 * branches store the row index and the number in preferences, relabel the number view, cancel the
 * picker dialog, and show or hide the attachment controls. They then build a conversation key from
 * participant addresses, or, when there are no participants, from the contact number, the sending
 * number, user@domain and the domain. The parts are normalized, sorted with ParticipantComparator,
 * joined, stripped of commas and passed to ApiClient.hash, and that hash becomes the conversation
 * id.
 */
package app.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.text.StringFormatter;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.NumberOnlyContact;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneNumber;
import app.session.UserSession;

import logging.Logger2;

import app.participants.ParticipantComparator;

import api.ApiClient;
import androidx.navigation.Navigation;

import org.linphone.LinphoneActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles picking the sending number. Position i indexes PhoneNumber.numbers, so that list must
 * still match the one the dialog showed. Kind 1 drives the bubble activity and navigates to the
 * chat. Any other kind drives the details fragment and opens the chat through its hosting
 * activity.
 */
public final class SmsNumberClickListener implements AdapterView.OnItemClickListener {
    public final View numberView;
    public final int kind;
    public final Object host;
    public final Object dialog;

    /**
     * The argument order differs from the field order, with kind passed last.
     */
    public SmsNumberClickListener(Object obj, TextView textView, AlertDialog alertDialog2, int i2) {
        this.kind = i2;
        this.host = obj;
        this.numberView = textView;
        this.dialog = alertDialog2;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        AlertDialog alertDialog = (AlertDialog) this.dialog;
        View view2 = this.numberView;
        Object temp = this.host;
        switch (this.kind) {
            case 1:
                PhoneNumber phoneNumber = (PhoneNumber) PhoneNumber.numbers.get(i);
                ChatAndSmsDetailsBubbleActivity chatAndSmsDetailsBubbleActivity = (ChatAndSmsDetailsBubbleActivity) temp;
                chatAndSmsDetailsBubbleActivity.smsNumber = phoneNumber.number;
                // Both the index and the number are saved; apply updates the in-memory preferences
                // immediately, so the index read back further down already sees i.
                chatAndSmsDetailsBubbleActivity.prefs.edit().putInt("Saved SMS Number", i).apply();
                chatAndSmsDetailsBubbleActivity.prefs.edit().putString("Default SMS Number", chatAndSmsDetailsBubbleActivity.smsNumber).apply();
                // The label is a string resource followed by a space and the formatted sending
                // number.
                String str = chatAndSmsDetailsBubbleActivity.getString(2131952757) + " " + DisplayNameFormatter.format(chatAndSmsDetailsBubbleActivity.smsNumber);
                ((TextView) view2).setText(str);
                alertDialog.cancel();
                // In this branch, attachments also require API version 41 or later; when they are
                // hidden, the media panel is closed too.
                if (phoneNumber.mmsCapable && UserSession.isApiVersionFortyOnePlus()) {
                    chatAndSmsDetailsBubbleActivity.attachImage.setVisibility(View.VISIBLE);
                    chatAndSmsDetailsBubbleActivity.attachContainer.setVisibility(View.VISIBLE);
                } else {
                    chatAndSmsDetailsBubbleActivity.attachImage.setVisibility(View.GONE);
                    chatAndSmsDetailsBubbleActivity.attachContainer.setVisibility(View.GONE);
                    chatAndSmsDetailsBubbleActivity.setMediaPanelVisible(false);
                }
                String str2 = ChatAndSmsDetailsBubbleActivity.contactNumber;
                ArrayList arrayList = ChatAndSmsDetailsBubbleActivity.participants;
                // Stays null when there are no participants, so the bundle then carries a null
                // list; participants without a stored contact are left out.
                ArrayList arrayList2 = null;
                if (arrayList != null) {
                    arrayList2 = new ArrayList();
                    for (int i4 = 0; i4 < arrayList.size(); i4++) {
                        Contact a2 = ContactLookup.findContact((String) arrayList.get(i4));
                        if (a2 != null) {
                            arrayList2.add(a2);
                        }
                    }
                }
                ArrayList arrayList3 = ChatAndSmsDetailsBubbleActivity.participants;
                ArrayList arrayList4 = new ArrayList();
                // With no participants, the key is built from the contact number, the saved
                // sending number (when the number list is not empty), user@domain and the domain.
                if (arrayList3 == null || arrayList3.isEmpty()) {
                    ArrayList f2 = PhoneNumber.numbers;
                    // Reads back the index saved above, so this normally resolves to the number
                    // just picked; a null or empty list leaves it out of the key.
                    PhoneNumber phoneNumber2 = (f2 == null || f2.isEmpty()) ? null : (PhoneNumber) f2.get(SharedPreferencesUtility.getIntSafe(chatAndSmsDetailsBubbleActivity.prefs, "Saved SMS Number"));
                    String str3 = ChatAndSmsDetailsBubbleActivity.contactNumber;
                    // Ten-digit numbers get a leading 1, so 0123456789 becomes 10123456789, and
                    // other lengths pass through unchanged; contactNumber must not be null here.
                    if (str3.length() == 10) {
                        str3 = "1".concat(str3);
                    }
                    arrayList4.add(str3);
                    if (phoneNumber2 != null) {
                        arrayList4.add(phoneNumber2.number);
                    }
                    arrayList4.add(UserSession.getUser() + "@" + UserSession.getDomain());
                    arrayList4.add(UserSession.getDomain());
                } else {
                    Iterator<String> it = arrayList3.iterator();
                    while (it.hasNext()) {
                        String next = it.next();
                        // Null entries are skipped, and ten-digit entries get the same leading 1
                        // as in the one-to-one case.
                        if (next != null && next.length() == 10) {
                            arrayList4.add("1".concat(next));
                        } else if (next != null) {
                            arrayList4.add(next);
                        }
                    }
                }
                // Sorting fixes the order of the parts, so the key follows the comparator rather
                // than the order in which participants were stored.
                arrayList4.sort(new ParticipantComparator(4, chatAndSmsDetailsBubbleActivity));
                Iterator it2 = arrayList4.iterator();
                String str4 = "";
                while (it2.hasNext()) {
                    str4 = StringFormatter.concat(str4, (String) it2.next());
                }
                // Commas are removed after joining, including any inside an entry, so the bare
                // concatenation is what gets hashed.
                String replaceAll = str4.replaceAll(",", "");
                // The hash is computed once for the log and again for use, both times from the
                // same text.
                Logger2.log("New chat hash", StringFormatter.builderOf("Before: ", replaceAll, ", Hash: ").append(ApiClient.hash(replaceAll)).toString());
                String hash = ApiClient.hash(replaceAll);
                Bundle bundle = new Bundle();
                bundle.putString("number", str2);
                ArrayList arrayList5 = null;
                if (arrayList2 != null) {
                    arrayList5 = new ArrayList();
                    // If the first contact is a ContactCallEntry whose phone number is null, empty
                    // or shorter than 10 characters, the list is user@domain followed by each
                    // contact's userId@domain; in every other case, each contact's phone number is
                    // used.
                    if (!arrayList2.isEmpty() && arrayList2.get(0) instanceof ContactCallEntry) {
                        String string = ((Contact) arrayList2.get(0)).getPhoneNumber();
                        if (string == null || string.equals("") || string.length() < 10) {
                            arrayList5.add(UserSession.getUser() + "@" + UserSession.getDomain());
                            Iterator it3 = arrayList2.iterator();
                            while (it3.hasNext()) {
                                arrayList5.add(((Contact) it3.next()).getUserId() + "@" + UserSession.getDomain());
                            }
                        } else {
                            Iterator it4 = arrayList2.iterator();
                            while (it4.hasNext()) {
                                arrayList5.add(((Contact) it4.next()).getPhoneNumber());
                            }
                        }
                    } else {
                        Iterator it5 = arrayList2.iterator();
                        while (it5.hasNext()) {
                            arrayList5.add(((Contact) it5.next()).getPhoneNumber());
                        }
                    }
                    Logger2.log("Get participants from contacts", arrayList5.toString());
                }
                // The destination receives the contact number, the participant list (which may be
                // null) and the hash as its id.
                bundle.putStringArrayList("participants", arrayList5);
                bundle.putString("id", hash);
                // requireViewById throws if the nav host view is missing from the bubble
                // activity's layout.
                Navigation.findNavController(chatAndSmsDetailsBubbleActivity.requireViewById(R.id.nav_host_fragment))
                        .navigate(R.id.action_chatAndSmsDetailsBubbleActivity_to_messagesBubbleChatFragment, bundle);
                return;
            default:
                PhoneNumber phoneNumber3 = (PhoneNumber) PhoneNumber.numbers.get(i);
                ChatAndSMSDetailsFragment chatAndSMSDetailsFragment = (ChatAndSMSDetailsFragment) temp;
                chatAndSMSDetailsFragment.fromNumber = phoneNumber3.number;
                // Unlike the bubble branch, this branch also publishes the sending number through
                // MessageQueue.activeAni.
                MessageQueue.activeAni = chatAndSMSDetailsFragment.fromNumber;
                chatAndSMSDetailsFragment.prefs.edit().putInt("Saved SMS Number", i).apply();
                chatAndSMSDetailsFragment.prefs.edit().putString("Default SMS Number", chatAndSMSDetailsFragment.fromNumber).apply();
                String str5 = chatAndSMSDetailsFragment.getString(2131952757) + " " + DisplayNameFormatter.format(chatAndSMSDetailsFragment.fromNumber);
                ((TextView) view2).setText(str5);
                alertDialog.cancel();
                // Here only mmsCapable decides whether attachments are shown; the debug log
                // records the media setting and the API check for reference.
                if (phoneNumber3.mmsCapable) {
                    chatAndSMSDetailsFragment.attachImage.setVisibility(View.VISIBLE);
                    chatAndSMSDetailsFragment.attachContainer.setVisibility(View.VISIBLE);
                } else {
                    String mmsMessage = "SMA-2092";
                    StringBuilder sb = new StringBuilder("onItemClick: Hiding paperclip icon since User.user.mmsEnabled is ");
                    sb.append(UserSession.instance.mediaEnabled);
                    sb.append(" or because User.ApiVersionFortyOnePlus() is ");
                    sb.append(UserSession.isApiVersionFortyOnePlus());
                    sb.append(" If any of those is false then we hide the paperclip icon");
                    Log.d(mmsMessage, sb.toString());
                    chatAndSMSDetailsFragment.attachImage.setVisibility(View.GONE);
                    chatAndSMSDetailsFragment.attachContainer.setVisibility(View.GONE);
                    chatAndSMSDetailsFragment.setMediaPanelVisible(false);
                }

                // Without a hosting activity, the number is still saved and shown, but no
                // conversation is opened.
                if ((LinphoneActivity) chatAndSMSDetailsFragment.getActivity() != null) {
                    LinphoneActivity linphoneActivity = (LinphoneActivity) chatAndSMSDetailsFragment.getActivity();
                    String str6 = ChatAndSMSDetailsFragment.contactNumber;
                    ArrayList arrayList6 = ChatAndSMSDetailsFragment.participants;
                    // Unlike the bubble branch, every participant keeps an entry, so this list has
                    // one item per participant.
                    ArrayList arrayList7 = null;
                    if (arrayList6 != null) {
                        arrayList7 = new ArrayList();
                        for (int i5 = 0; i5 < arrayList6.size(); i5++) {
                            String str7 = (String) arrayList6.get(i5);
                            Contact a3 = ContactLookup.findContact(str7);
                            if (a3 != null) {
                                arrayList7.add(a3);
                            } else {
                                // Participants without a stored contact still get an entry carrying the raw number
                                Contact placeholder = new NumberOnlyContact();
                                placeholder.address = str7;
                                arrayList7.add(placeholder);
                            }
                        }
                    }
                    ArrayList arrayList8 = ChatAndSMSDetailsFragment.participants;
                    ArrayList arrayList9 = new ArrayList();
                    // The key follows the same rules as the bubble branch, but reads the
                    // fragment's static fields and the fragment's preferences.
                    if (arrayList8 == null || arrayList8.isEmpty()) {
                        ArrayList f3 = PhoneNumber.numbers;
                        PhoneNumber phoneNumber4 = (f3 == null || f3.isEmpty()) ? null : (PhoneNumber) f3.get(SharedPreferencesUtility.getIntSafe(chatAndSMSDetailsFragment.prefs, "Saved SMS Number"));
                        String str8 = ChatAndSMSDetailsFragment.contactNumber;
                        if (str8.length() == 10) {
                            str8 = "1".concat(str8);
                        }
                        arrayList9.add(str8);
                        if (phoneNumber4 != null) {
                            arrayList9.add(phoneNumber4.number);
                        }
                        arrayList9.add(UserSession.getUser() + "@" + UserSession.getDomain());
                        arrayList9.add(UserSession.getDomain());
                    } else {
                        Iterator it6 = arrayList8.iterator();
                        while (it6.hasNext()) {
                            String str9 = (String) it6.next();
                            if (str9 != null && str9.length() == 10) {
                                arrayList9.add("1".concat(str9));
                            } else if (str9 != null) {
                                arrayList9.add(str9);
                            }
                        }
                    }
                    // The comparator is built with kind 9 here, where the bubble branch uses kind
                    // 4.
                    arrayList9.sort(new ParticipantComparator(9, chatAndSMSDetailsFragment));
                    Iterator it7 = arrayList9.iterator();
                    String str10 = "";
                    while (it7.hasNext()) {
                        str10 = StringFormatter.concat(str10, (String) it7.next());
                    }
                    String replaceAll2 = str10.replaceAll(",", "");
                    Logger2.log("New chat hash", StringFormatter.builderOf("Before: ", replaceAll2, ", Hash: ").append(ApiClient.hash(replaceAll2)).toString());
                    // Opens the conversation with the contact number, the resolved contacts and
                    // the hash, where the bubble branch navigates with a bundle instead.
                    linphoneActivity.openConversation(str6, arrayList7, ApiClient.hash(replaceAll2));
                }
                return;
        }
    }
}
