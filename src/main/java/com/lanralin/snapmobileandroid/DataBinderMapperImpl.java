/*
 * Resolves a data-binding object for an inflated view from its layout resource id. A static
 * SparseIntArray turns each of eleven R.layout ids into a local number from 1 to 11. getDataBinder
 * switches on that number, checks that the view's tag equals the expected "layout/<name>_0"
 * string, and builds the matching binding class from the view. Most cases pass the view straight
 * to a binding constructor, but the item_contact case maps the child views itself and primes the
 * binding for its first rebind. collectDependencies lists one more mapper, from the androidx
 * data-binding base adapters package.
 */
package com.lanralin.snapmobileandroid;

import app.calls.binding.CallDetailBinding;
import app.calls.binding.ContactDetailsBinding;
import app.calls.binding.CallHistoryItemBinding;
import app.calls.binding.ContactSheetBinding;
import app.calls.binding.ContactActionsBindingImpl;
import app.calls.binding.DeviceRowBindingImpl;
import app.calls.binding.DialogBindingImpl;
import app.calls.binding.HomeFragmentBindingImpl;
import app.calls.binding.ItemChatAndSmsBinding;
import app.calls.binding.ItemContactBinding;
import app.calls.binding.VoiceMessageItemBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import databinder.DataBinder;
import databinder.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * These are the local ids used by the lookup and the switch below. The static block puts the
     * literals 1 to 11 rather than these names, so changing a value here means changing the
     * matching put as well, or that layout lands in a different case.
     */
    public static final int LAYOUT_BLUETOOTHDEVICEITEM = 1;
    public static final int LAYOUT_DIALOGJOINMEETING = 2;
    public static final int LAYOUT_FRAGMENTMEETINGROOM = 3;
    public static final int LAYOUT_FRAGMENTVOICEMAILDETAILS = 4;
    public static final int LAYOUT_ITEMCALLHISTORY = 5;
    public static final int LAYOUT_ITEMCHATANDSMS = 6;
    public static final int LAYOUT_ITEMCONTACT = 7;
    public static final int LAYOUT_ITEMCONTACTDETAILS = 8;
    public static final int LAYOUT_ITEMCONTACTDETAILSBOTTOMSHEET = 9;
    public static final int LAYOUT_ITEMTODAYMEETING = 10;
    public static final int LAYOUT_ITEMVOICEMAIL = 11;
    /**
     * Sized for the eleven entries. SparseIntArray.get returns 0 for a missing key, which is why
     * the local ids start at 1 and getDataBinder tests for a value above 0.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

    static {
        // Filled once when the class loads, with resource ids as keys and the local constants
        // above as values; for example, R.layout.item_voicemail maps to 11.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bluetooth_device_item, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_join_meeting, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meeting_room, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_voicemail_details, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_call_history, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_chatandsms, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contact, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contact_details, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contact_details_bottom_sheet, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_today_meeting, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_voicemail, 11);
    }

    /**
     * Returns a new one-element list on each call, holding a fresh instance of the base adapters
     * mapper; the capacity of 1 matches that single entry.
     */
    @Override
    public final List collectDependencies() {
        ArrayList result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Example: a view inflated from item_voicemail with tag "layout/item_voicemail_0" looks up 11
     * and gets a VoiceMessageItemBinding. The same layout id with tag "layout/item_voicemail_1"
     * throws IllegalArgumentException, and a layout id absent from the lookup returns null without
     * the tag being read.
     */
    @Override
    public final DataBinder getDataBinder(android.view.View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only for known layouts. A null tag fails before any case is chosen,
            // with a RuntimeException rather than the per-layout IllegalArgumentException.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_BLUETOOTHDEVICEITEM: {
                    // The check uses String.equals on the literal, so a tag of any non-String type
                    // also fails and its toString appears in the exception message.
                    if("layout/bluetooth_device_item_0".equals(tag)) {
                        return new DeviceRowBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for bluetooth_device_item is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGJOINMEETING: {
                    if("layout/dialog_join_meeting_0".equals(tag)) {
                        return new DialogBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_join_meeting is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMEETINGROOM: {
                    if("layout/fragment_meeting_room_0".equals(tag)) {
                        return new HomeFragmentBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_meeting_room is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTVOICEMAILDETAILS: {
                    if("layout/fragment_voicemail_details_0".equals(tag)) {
                        return new CallDetailBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_voicemail_details is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCALLHISTORY: {
                    if("layout/item_call_history_0".equals(tag)) {
                        return new CallHistoryItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_call_history is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCHATANDSMS: {
                    if("layout/item_chatandsms_0".equals(tag)) {
                        return new ItemChatAndSmsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_chatandsms is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCONTACT: {
                    if("layout/item_contact_0".equals(tag)) {
                        // Map the 13 bound views of item_contact and build the binding from them
                        Object viewsWithIds = ItemContactBinding.viewsWithIds;
                        // Slot 0 holds the root view and slots 1 to 12 hold the other bound views.
                        // Each cast below assumes the layout still puts that widget class at that
                        // slot, so reordering or retyping a view in item_contact ends in a
                        // ClassCastException here.
                        Object[] bindings = DataBinder.mapBindings(view, 13, ItemContactBinding.viewsWithIds);
                        CircleImageView circleImage5 = (CircleImageView) bindings[5];
                        RelativeLayout relativeLayout10 = (RelativeLayout) bindings[10];
                        ImageView image6 = (ImageView) bindings[6];
                        ImageView image4 = (ImageView) bindings[4];
                        CircleImageView circleImage11 = (CircleImageView) bindings[11];
                        TextView text12 = (TextView) bindings[12];
                        RelativeLayout rootLayout = (RelativeLayout) bindings[0];
                        TextView text7 = (TextView) bindings[7];
                        TextView text8 = (TextView) bindings[8];
                        TextView text2 = (TextView) bindings[2];
                        ImageView image1 = (ImageView) bindings[1];
                        TextView text9 = (TextView) bindings[9];
                        CircleImageView circleImage3 = (CircleImageView) bindings[3];
                        // The constructor takes ten of the views in its own parameter order rather
                        // than array order, with circleImage5 first and circleImage3 last.
                        ItemContactBinding binding = new ItemContactBinding(view, circleImage5, image6, image4,
                                rootLayout, text7, text8, text2, image1, text9, circleImage3);
                        // All bits are set first, then narrowed to 256L (only bit 8) under the
                        // lock before requestRebind, so the first rebind sees exactly that flag.
                        binding.dirtyFlags = -1L;
                        // Each view held by the binding has its plain tag cleared once the binding
                        // has been built from it.
                        binding.circleImage5.setTag(null);
                        binding.image6.setTag(null);
                        binding.image4.setTag(null);
                        binding.rootLayout.setTag(null);
                        binding.text7.setTag(null);
                        binding.text8.setTag(null);
                        binding.text2.setTag(null);
                        binding.image1.setTag(null);
                        binding.text9.setTag(null);
                        binding.circleImage3.setTag(null);
                        // Stores the binding on the root view under a keyed tag. Keyed tags are
                        // kept apart from the plain tag, so getTag() on this view still returns
                        // the layout string checked above.
                        view.setTag(2131362311, binding);
                        // The write to dirtyFlags holds the binding's own monitor; requestRebind
                        // is called after the lock is released.
                        synchronized (binding) {
                            binding.dirtyFlags = 256L;
                        }
                        binding.requestRebind();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for item_contact is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCONTACTDETAILS: {
                    if("layout/item_contact_details_0".equals(tag)) {
                        return new ContactActionsBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for item_contact_details is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCONTACTDETAILSBOTTOMSHEET: {
                    if("layout/item_contact_details_bottom_sheet_0".equals(tag)) {
                        return new ContactSheetBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_contact_details_bottom_sheet is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMTODAYMEETING: {
                    if("layout/item_today_meeting_0".equals(tag)) {
                        return new ContactDetailsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_today_meeting is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMVOICEMAIL: {
                    if("layout/item_voicemail_0".equals(tag)) {
                        return new VoiceMessageItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_voicemail is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id has no entry in the lookup.
        return null;
    }

}
