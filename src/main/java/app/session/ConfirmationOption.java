/*
 * Builds a serializable description of one answering-rule option: its name, type, selection state,
 * up to six icon slots, per-slot labels and display texts. The constructor picks icons from its
 * boolean flags in a fixed order. It then walks every icon slot, and for each icon tied to a rule
 * it asks AnsweringRuleHelper to load the rule named at a fixed index of entriesArray. Each load
 * gets an IndexedListener that records which slot asked. The clickable icon's slot is labeled on
 * the spot from entriesArray[0] instead. Equality and hashing look only at name, both type fields,
 * selected and persistent.
 */
package app.session;

import rules.ActionListener;

import android.app.Application;
import android.content.Context;

import app.belneno.AnsweringRuleHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.linphone.LinphoneActivity;

public final class ConfirmationOption implements Serializable {
    /**
     * Replaced in the constructor by the caller's list itself, not a copy, so the caller and this
     * object share one list.
     */
    public ArrayList entries = new ArrayList();
    /**
     * Stays empty unless the constructor's extras map is non-empty, in which case its entries are
     * copied in; that map must not be null because size() is called on it.
     */
    public final HashMap extras = new HashMap();
    /**
     * Number of filled icon slots, and the next free slot while the constructor adds icons; the
     * flag branches can add at most 5, so the six-slot array never overflows.
     */
    public int iconCount;
    /**
     * Holds a copy of the constructor's list, or stays empty when that list is null.
     */
    public final ArrayList forwardingOptions;
    public final String name;
    public final int type;
    /**
     * Set from the same argument as type; both take part in equals and hashCode.
     */
    public final int initialType;
    public boolean selected;
    public final boolean persistent;
    public final ActionListener handler;
    /**
     * Drawable resource ids filled from index 0 in display order; unused slots stay 0 and fall to
     * the default case of the load loop.
     */
    public final int[] iconResIds;
    /**
     * Per-slot label text indexed like iconResIds; the constructor writes only the clickable
     * icon's slot, and the rest stay null here.
     */
    public final String[] labels;
    /**
     * Starts empty; each ';'-bearing token from entriesArray[0] is appended with a leading ", ",
     * so the text begins with a separator once anything is added.
     */
    public String confirmText;
    public final String primaryText;
    public final String tertiaryText;
    public final String secondaryText;

    public ConfirmationOption(String ruleName, int type, boolean selected, boolean persistent, boolean clickable,
                       boolean mute, boolean record, boolean hide, boolean block,
                       boolean onHold, boolean lock, String[] entriesArray, ArrayList arrayList,
                       HashMap extras, ArrayList forwardingOptions, boolean drawerItemClicked,
                       ActionListener handler, Application application, String primaryText,
                       String secondaryText, String tertiaryText) {
        this.iconCount = 0;
        this.forwardingOptions = new ArrayList();
        this.name = ruleName;
        this.type = type;
        this.initialType = type;
        this.selected = selected;
        this.persistent = persistent;
        this.handler = handler;
        // Copying the elements means later changes to the caller's list are not seen here.
        if (forwardingOptions != null) {
            this.forwardingOptions.clear();
            this.forwardingOptions.addAll(forwardingOptions);
        }
        this.iconResIds = new int[6];
        for (int i = 0; i < this.iconResIds.length; i++) {
            this.iconResIds[i] = 0;
        }
        // icons shown for this option, in display order
        if (lock) {
            // A locked option shows only the lock icon, and every other flag is ignored.
            this.iconResIds[this.iconCount++] = 2131231219;
        } else {
            if (onHold) {
                this.iconResIds[this.iconCount++] = 2131231223;
            }
            // Block replaces the drawer, hide, record, mute and clickable icons, but the on-hold
            // icon can still come before it.
            if (block) {
                this.iconResIds[this.iconCount++] = 2131231220;
            } else {
                if (drawerItemClicked) {
                    this.iconResIds[this.iconCount++] = 2131231222;
                }
                if (hide) {
                    this.iconResIds[this.iconCount++] = 2131231217;
                }
                if (record) {
                    this.iconResIds[this.iconCount++] = 2131231225;
                }
                if (mute) {
                    this.iconResIds[this.iconCount++] = 2131231221;
                }
                // The clickable icon is skipped when hide is set. Example: with only mute and
                // clickable set, the slots are [mute, clickable, 0, 0, 0, 0] and iconCount is 2.
                if (!hide && clickable) {
                    this.iconResIds[this.iconCount++] = 2131231224;
                }
            }
        }
        this.entries = arrayList;
        if (extras.size() > 0) {
            this.extras.clear();
            this.extras.putAll(extras);
        }
        this.labels = new String[6];
        this.confirmText = "";
        this.primaryText = primaryText;
        this.tertiaryText = tertiaryText;
        this.secondaryText = secondaryText;
        // Visits all six slots rather than just iconCount, passing j2 so a loaded rule can be
        // matched to its icon. The icons added for mute, record, hide, block and drawerItemClicked
        // read entriesArray indices 1, 2, 3, 4 and 5, and the clickable icon reads index 0, so
        // entriesArray must reach every index whose flag was set.
        int j2 = 0;
        while (j2 < this.iconResIds.length) {
            switch (this.iconResIds[j2]) {
                case 2131231217:
                    AnsweringRuleHelper.getInstance(application).loadAnsweringRule(entriesArray[3], new IndexedListener(this, j2));
                    break;
                case 2131231220:
                    AnsweringRuleHelper.getInstance(application).loadAnsweringRule(entriesArray[4], new IndexedListener(this, j2));
                    break;
                case 2131231221:
                    AnsweringRuleHelper.getInstance(application).loadAnsweringRule(entriesArray[1], new IndexedListener(this, j2));
                    break;
                case 2131231222:
                    AnsweringRuleHelper.getInstance(application).loadAnsweringRule(entriesArray[5], new IndexedListener(this, j2));
                    break;
                // The clickable icon's slot is labeled here and not loaded: it starts as the
                // current user and then gets each space-separated token of entriesArray[0]
                // appended.
                case 2131231224: {
                    // Example: "confirm_201 x;y <OwnDevices> 300" gives the label user + ", 201",
                    // then adds ", x;y" to confirmText, then replaces the label with the device
                    // string S, and finally yields S + ", 300".
                    String[] parts = entriesArray[0].split(" ");
                    this.labels[j2] = UserSession.getUser();
                    for (String str : parts) {
                        // This token overwrites everything gathered so far in the slot's label,
                        // including the user name.
                        if (str.equals("<OwnDevices>")) {
                            // Any exception thrown while reading the string, for instance when no
                            // app context is set, leaves a fixed fallback label.
                            try {
                                String[] strArr = this.labels;
                                Context context = LinphoneActivity.appContext;
                                if (context == null) {
                                    context = null;
                                }
                                strArr[j2] = context.getString(2131951691);
                            } catch (Exception e) {
                                e.printStackTrace();
                                this.labels[j2] = "All My Devices";
                            }
                        } else if (str.length() <= 8 || !str.substring(0, 8).equals("confirm_")) {
                            // Tokens containing ';' go to confirmText and not to the label.
                            if (str.contains(";")) {
                                this.confirmText += ", " + str;
                            } else {
                                String[] strArr2 = this.labels;
                                strArr2[j2] = strArr2[j2] + ", " + str;
                            }
                        } else if (str.contains(";")) {
                            this.confirmText += ", " + str.substring(8);
                        } else {
                            String[] strArr3 = this.labels;
                            strArr3[j2] = strArr3[j2] + ", " + str.substring(8);
                        }
                    }
                    break;
                }
                case 2131231225:
                    AnsweringRuleHelper.getInstance(application).loadAnsweringRule(entriesArray[2], new IndexedListener(this, j2));
                    break;
                default:
                    break;
            }
            j2++;
        }
    }

    /**
     * Compares name, initialType, type, selected and persistent only, so options that differ only
     * in icons, labels, texts, entries, extras or handler are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ConfirmationOption)) {
            return false;
        }
        ConfirmationOption confirmationOption = (ConfirmationOption) obj;
        return Objects.equals(this.name, confirmationOption.name) && Integer.valueOf(this.initialType).equals(Integer.valueOf(confirmationOption.initialType)) && Integer.valueOf(this.type).equals(Integer.valueOf(confirmationOption.type)) && Boolean.valueOf(this.selected).equals(Boolean.valueOf(confirmationOption.selected)) && Boolean.valueOf(this.persistent).equals(Boolean.valueOf(confirmationOption.persistent));
    }

    /**
     * Hashes the same five fields as equals, so equal objects get equal hashes; because selected
     * is mutable, changing it also changes the hash.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.name, this.initialType, this.type, this.selected, this.persistent);
    }
}
