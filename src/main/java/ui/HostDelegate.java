/*
 * Acts as one callback object for several unrelated listener interfaces, each method casting the
 * single stored target to the type it expects: a push context, an exchange context, a Messenger, a
 * meetings list fragment or a call-history details fragment. A delegate works only for the
 * callbacks that match its target; a method that casts to a different type throws
 * ClassCastException. The accessibility node lookups return nothing, so NodeProviderAdapter
 * exposes no virtual nodes through it.
 */
package ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.conference.ConferenceHelper;
import app.meetings.ui.MeetingListFragment;
import app.meetings.ui.MeetingListRequest;
import app.session.Contact;
import app.session.PhoneContact;

import callbacks.AccessibilityListener;
import client.EventCallback;
import client.PushContext;
import client.SessionCallback;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.NumberOptionClickListener;
import com.lanralin.snapmobileandroid.objects.ConnectionListener;
import com.lanralin.snapmobileandroid.objects.ContactSelectListener;
import com.lanralin.snapmobileandroid.objects.RequestHandler;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;

import dispatch.PushHost;
import exchange.ExchangeContext;
import logging.Logger2;
import nodes.NodeInfoProvider;
import requests.Request;
import status.Event;

import org.linphone.LinphoneActivity;

public class HostDelegate implements AccessibilityListener, RequestHandler, NodeInfoProvider, ConnectionListener, SessionCallback, EventCallback, ContactSelectListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Fixed at construction; its runtime type decides which methods of this class can run without
     * a ClassCastException.
     */
    public final Object target;

    public HostDelegate(Object target)
    {
        this.target = target;
    }

    public HostDelegate()
    {
        // DefaultHostTarget's constructor receives this delegate before target is assigned, so it sees
        // target as null if it reads it.
        this.target = new DefaultHostTarget(this);
    }

    /**
     * Wraps a non-hierarchical CollectionInfo. Every casting method expects a different type, so
     * such a delegate is useful only through get().
     */
    public static HostDelegate obtainCollectionInfo(int rowCount, int columnCount, int selectionMode)
    {
        return new HostDelegate(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    @Override
    public void onEvent(Event event)
    {
        // Status code 0 reconnects the target PushContext with its own stored options; any other
        // code is forwarded as a failure.
        boolean isFinishEvent = event.statusCode == 0;
        Object rawHost = this.target;
        if (isFinishEvent)
        {
            PushContext ctx = (PushContext) rawHost;
            ctx.connect(null, ctx.options);
            return;
        }
        HostDelegate host = ((PushContext) rawHost).callbackDelegate;
        // If no failure delegate is registered on the context, the event is dropped.
        if (host == null) return;
        // The forwarded delegate's own target has to be a PushHost, so delegates chain: this
        // delegate holds the context, and the context holds the next delegate.
        PushHost handler = (PushHost) host.target;
        handler.onFailure(event);
    }

    @Override
    public Object attach(Request request)
    {
        Object rawHost = this.target;
        ExchangeContext ctx = (ExchangeContext) rawHost;
        // The request is stored on the context before the context is returned, so the caller can
        // read it back from the object it receives.
        ctx.request = request;
        return (ExchangeContext) rawHost;
    }

    public IBinder getBinder()
    {
        return ((Messenger) this.target).getBinder();
    }

    /**
     * Returns null for every id, and NodeProviderAdapter passes that on as a null node.
     */
    public AccessibilityNodeInfoCompat getNode(int id)
    {
        return null;
    }

    public AccessibilityNodeInfoCompat getFocusNode(int id)
    {
        return null;
    }

    /**
     * No action is handled; false reports to the accessibility service that nothing happened.
     */
    public boolean performNodeAction(int id, int action, Bundle args)
    {
        return false;
    }

    @Override
    public Object get()
    {
        return this.target;
    }

    public void sendMessage(int what, Bundle data) throws RemoteException
    {
        Message message = Message.obtain();
        message.what = what;
        // arg1 is always 2 for messages sent through this method, while what and data come from
        // the caller. A RemoteException thrown by send propagates to the caller.
        message.arg1 = 2;
        message.setData(data);
        ((Messenger) this.target).send(message);
    }

    @Override
    public void onRefresh()
    {
        MeetingListFragment fragment = (MeetingListFragment) this.target;
        ConferenceHelper helper = fragment.sessionManager;
        Context ctx = fragment.requireContext();
        // Throws NullPointerException here when sessionManager is null, before the warm-up call
        // runs.
        helper.getClass();
        ConferenceHelper.warmUpConnection(ctx);
        // The warm-up sends no request: reload the list as onResume does; its response or
        // failure callback ends the pull.
        MeetingListRequest.load(ctx, fragment);
    }

    @Override
    public void onContactSelected(Contact contact)
    {
        CallHistoryDetailsFragment fragment = (CallHistoryDetailsFragment) this.target;
        Contact param = contact;
        Context ctx = fragment.getContext();
        Contact phoneContact = param;
        // A fragment that is not attached has no context, so the selection is ignored.
        if (ctx == null) return;

        // The choice dialog is shown for any contact that is not a PhoneContact.
        if (!(phoneContact instanceof PhoneContact))
        {
            LayoutInflater inflater = fragment.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_choice_edit_or_share, null);

            LinearLayout workOption = dialogView.findViewById(R.id.linearWork);
            // The options are numbered 0 for work, 1 for mobile and 2 for home, and each listener
            // keeps the fragment and the selected contact.
            workOption.setOnClickListener(new NumberOptionClickListener(0, fragment, param));
            String work = param.getWorkNumber();
            boolean hasWork = work != null && !work.equals("");
            workOption.setVisibility(hasWork ? View.GONE : View.VISIBLE);

            LinearLayout mobileOption = dialogView.findViewById(R.id.linearMobile);
            mobileOption.setOnClickListener(new NumberOptionClickListener(1, fragment, param));
            String mobile = param.getMobileNumber();
            boolean hasMobile = mobile != null && !mobile.equals("");
            mobileOption.setVisibility(hasMobile ? View.GONE : View.VISIBLE);

            LinearLayout homeOption = dialogView.findViewById(R.id.linearHome);
            homeOption.setOnClickListener(new NumberOptionClickListener(2, fragment, param));
            String home = param.getHomeNumber();
            boolean hasHome = home != null && !home.equals("");
            homeOption.setVisibility(hasHome ? View.GONE : View.VISIBLE);

            Logger2.log("CHDetailsFragment", "Inflating number dialog, work number exists is " + hasWork + ", cell number exists is " + hasMobile + ", and home number exists is " + hasHome);

            fragment.popupSheet = new BottomSheetDialog(fragment.getContext());
            fragment.popupSheet.setContentView(dialogView);
            fragment.popupSheet.show();
            // Colour 0 is fully transparent and 0x50 is Gravity.BOTTOM. The window is adjusted
            // only after show(), so the dialog appears first and is restyled afterwards.
            fragment.popupSheet.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            fragment.popupSheet.getWindow().setGravity(0x50);
        }
        else
        {
            String phoneNumber = param.getNumber();
            String contactName = param.getDisplayName(ctx);
            // A result of -1 or less means no matching native contact was found, and the not-found
            // toast is shown instead.
            long contactId = ContactLookup.findContactId(fragment.getContext(), phoneNumber, contactName);
            Logger2.log("CHDetailsFragment", "openNativeEditContactScreen: idContact by PhoneNumber: " + contactId);

            if (contactId > -1L)
            {
                Intent editIntent = new Intent("android.intent.action.EDIT");
                editIntent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                // The phone extra comes from the static callRecord of CallHistoryDetailsFragment,
                // not from the selected contact.
                editIntent.putExtra("phone", CallHistoryDetailsFragment.callRecord.number);
                // Asks the contacts editor to finish once the contact has been saved.
                editIntent.putExtra("finishActivityOnSaveCompleted", true);
                ((LinphoneActivity) fragment.getActivity()).startActivity(editIntent);
            }
            else
            {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(fragment.getContext(), R.string.contact_no_se_encontro, 0).show();
            }
        }
    }
}
