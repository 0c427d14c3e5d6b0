/*
 * Binds a voicemail, an optional contact and several plain values onto a call detail screen whose
 * views come from a fixed index map. Each setter stores its value, sets a bit in dirtyFlags and
 * asks for a rebind. executeBindings then takes and clears those bits under the lock and refreshes
 * only the views whose inputs changed. The voicemail number is tested against the contact's
 * mobile, work, home and other numbers in that order, each test running only after the previous
 * one missed, and the first match picks the number label.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.session.Contact;
import app.session.VoicemailRecord;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

public final class CallDetailBinding extends BaseBinding {

    // Maps view ids to their index in the bindings array.
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Bits of pending changes. The constructor replaces the all-ones initial value with 0x80, and
     * 0x80 is part of every input mask in executeBindings, so it forces a full first bind.
     */
    public long dirtyFlags = -1L;

    static {
        // Index 0 is the root and indexes 1 to 9 are the views handed to the base class; these
        // entries cover the remaining slots up to 27 of the 28 that mapBindings fills.
        sViewsWithIds.put(2131363615, 10);
        sViewsWithIds.put(2131363614, 11);
        sViewsWithIds.put(2131363613, 12);
        sViewsWithIds.put(2131363605, 13);
        sViewsWithIds.put(2131363609, 14);
        sViewsWithIds.put(2131362210, 15);
        sViewsWithIds.put(2131362387, 16);
        sViewsWithIds.put(2131363611, 17);
        sViewsWithIds.put(2131363610, 18);
        sViewsWithIds.put(2131363631, 19);
        sViewsWithIds.put(2131363630, 20);
        sViewsWithIds.put(2131363628, 21);
        sViewsWithIds.put(2131363623, 22);
        sViewsWithIds.put(2131363622, 23);
        sViewsWithIds.put(2131363617, 24);
        sViewsWithIds.put(2131363616, 25);
        sViewsWithIds.put(2131363620, 26);
        sViewsWithIds.put(2131363619, 27);
    }

    public CallDetailBinding(View root) {
        this(root, DataBinder.mapBindings(root, 28, sViewsWithIds));
    }

    private CallDetailBinding(View root, Object[] map) {
        // Array slots are passed by position to the base constructor, so any change to the
        // layout's index map means reordering these casts.
        super(root, (TextView) map[8], (TextView) map[5], (TextView) map[6], (TextView) map[1], (TextView) map[2],
                (TextView) map[4], (TextView) map[3], (RelativeLayout) map[9], (TextView) map[7]);
        ((ScrollView) map[0]).setTag(null);
        this.titleView.setTag(null);
        this.dateView.setTag(null);
        this.subtitleView.setTag(null);
        this.nameView.setTag(null);
        this.callerNameView.setTag(null);
        this.detailView.setTag(null);
        this.numberLabelView.setTag(null);
        this.extraLayout.setTag(null);
        this.displayNumberView.setTag(null);

        setRootTag(root);
        synchronized (this) {
            dirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared in one locked step, so a setter that runs during
        // binding marks its bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        VoicemailRecord voicemail = this.voicemail;
        Contact contact = this.contact;
        String detail = this.detail;
        String subtitle = this.subtitle;
        Boolean showExtra = this.showExtra;
        String titleSuffix = this.titleSuffix;
        boolean matchesOther = false;
        String dateLabel;
        boolean hasCallerName;
        String displayNumberText;
        String callerName;
        String number;
        // The date, caller name and formatted number are recomputed only when bit 0x1 or 0x80 is
        // set; bit 0x2 alone leads only to the number being read for the contact comparisons.
        if ((dirtyFlags & 0x83L) != 0L) {
            long voicemailFlag = dirtyFlags & 0x81L;
            if (voicemailFlag != 0L) {
                if (voicemail != null) {
                    String displayNumber = DisplayNameFormatter.format(voicemail.fromNumber);
                    displayNumberText = displayNumber == null ? "" : displayNumber;
                    try {
                        String date = voicemail.recordTime;
                        LocalDateTime time;
                        try {
                            // If parsing fails, time stays null and the atZone call below throws.
                            // The outer catch then leaves dateLabel empty, so any parse or
                            // conversion failure yields an empty label rather than an exception
                            // from this method.
                            time = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        } catch (Exception parseError) {
                            parseError.printStackTrace();
                            time = null;
                        }
                        ZonedDateTime localTime = time.atZone(ZoneId.of("GMT"))
                                .withZoneSameInstant(ZoneId.systemDefault())
                                .withZoneSameInstant(ZoneId.systemDefault());
                        // The label joins the full localized date, the word "at" and a 12-hour
                        // time with an AM/PM marker, after the parsed time is read as GMT and
                        // shifted to the device's default zone.
                        dateLabel = localTime.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)) + " at "
                                + localTime.format(DateTimeFormatter.ofPattern("hh:mm a"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dateLabel = "";
                    }
                    callerName = voicemail.fromName;
                } else {
                    dateLabel = null;
                    callerName = null;
                    displayNumberText = null;
                }
                // Only an empty name makes this false. A null name, including the no-voicemail
                // case, leaves it true, and the caller-name label then stays null.
                hasCallerName = !(callerName != null ? callerName.isEmpty() : false);
                if (voicemailFlag != 0L) {
                    dirtyFlags |= hasCallerName ? 2048L : 1024L;
                }
            } else {
                hasCallerName = false;
                dateLabel = null;
                callerName = null;
                displayNumberText = null;
            }
            if (voicemail != null) {
                number = voicemail.fromNumber;
            } else {
                number = null;
            }
        } else {
            hasCallerName = false;
            dateLabel = null;
            callerName = null;
            number = null;
            displayNumberText = null;
        }
        boolean matchesMobile;
        int hasContact;
        if ((dirtyFlags & 0xa3L) != 0L) {
            long numberFlag = dirtyFlags & 0x83L;
            if (numberFlag != 0L) {
                String mobileNumber;
                if (contact != null) {
                    mobileNumber = contact.getMobileNumber();
                } else {
                    mobileNumber = null;
                }
                if (mobileNumber != null) {
                    matchesMobile = mobileNumber.equals(number);
                } else {
                    matchesMobile = false;
                }
                if (numberFlag != 0L) {
                    if (matchesMobile) {
                        // 0x8000 marks a mobile match and 0x4000 a miss; only a miss lets the
                        // work-number test below run.
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
            } else {
                matchesMobile = false;
            }
            if (contact != null) {
                hasContact = 1;
            } else {
                hasContact = 0;
            }
            if ((dirtyFlags & 0xa3L) != 0L) {
                if (hasContact != 0) {
                    // 0x200 (a contact exists) makes the contact's full name the shown name, while
                    // 0x100 (no contact) makes the voicemail name or number the fallback.
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
        } else {
            matchesMobile = false;
            hasContact = 0;
        }
        long extraFlag = dirtyFlags & 0x90L;
        int extraVisibility;
        if (extraFlag != 0L) {
            boolean show;
            if (showExtra == null) {
                show = false;
            } else {
                show = showExtra;
            }
            if (extraFlag != 0L) {
                dirtyFlags |= show ? 2097152L : 1048576L;
            }
            if (!show) {
                // 8 and 0 are View.GONE and View.VISIBLE; a null showExtra counts as false and
                // hides the extra layout.
                extraVisibility = 8;
            } else {
                extraVisibility = 0;
            }
        } else {
            extraVisibility = 0;
        }
        String title;
        if ((dirtyFlags & 0xc0L) != 0L) {
            // The title is a string resource followed by titleSuffix; Java appends a null suffix
            // as the text "null".
            title = titleView.getResources().getString(2131951766) + titleSuffix;
        } else {
            title = null;
        }
        String fallbackName;
        if ((0x4100L & dirtyFlags) != 0L) {
            if ((dirtyFlags & 0x4000L) != 0L && voicemail != null) {
                number = voicemail.fromNumber;
            }
            if ((dirtyFlags & 0x100L) != 0L && voicemail != null) {
                // Without a contact, an empty voicemail name falls back to the formatted number,
                // but a null name stays null, since only "" triggers the fallback.
                fallbackName = "".equals(voicemail.fromName) ? DisplayNameFormatter.format(voicemail.fromNumber) : voicemail.fromName;
            } else {
                fallbackName = null;
            }
        } else {
            fallbackName = null;
        }
        boolean matchesWork;
        long workFlag;
        // The work test runs only after a mobile miss (0x4000). A hit sets 0x20000; a miss sets
        // 0x10000, which enables the home test.
        if ((dirtyFlags & 0x4200L) != 0L && (workFlag = dirtyFlags & 0x4000L) != 0L) {
            String workNumber;
            if (contact != null) {
                workNumber = contact.getWorkNumber();
            } else {
                workNumber = null;
            }
            if (workNumber != null) {
                matchesWork = workNumber.contentEquals(number);
            } else {
                matchesWork = false;
            }
            if (workFlag != 0L) {
                if (matchesWork) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
        } else {
            matchesWork = false;
        }
        String callerNameLabel = (dirtyFlags & 0x81L) != 0L
                ? hasCallerName ? callerName : callerNameView.getResources().getString(2131952912)
                : null;
        String name;
        String contactName;
        if ((dirtyFlags & 0x200L) != 0L && contact != null) {
            name = null;
            contactName = contact.getFullName(null);
        } else {
            name = null;
            contactName = null;
        }
        if ((dirtyFlags & 0xa3L) != 0L) {
            // Example: with no contact and a voicemail name of "", the shown name is the formatted
            // voicemail number; with a contact, it is the contact's full name.
            name = hasContact == 0 ? fallbackName : contactName;
        }
        long homeFlag = dirtyFlags & 0x10000L;
        boolean matchesHome;
        // The home test is reached only after both the mobile and work tests missed; a miss here
        // sets 0x40000, which enables the other-number test.
        if (homeFlag != 0L) {
            if (voicemail != null) {
                number = voicemail.fromNumber;
            }
            String homeNumber;
            if (contact != null) {
                homeNumber = contact.getHomeNumber();
            } else {
                homeNumber = null;
            }
            if (homeNumber != null) {
                matchesHome = homeNumber.contentEquals(number);
            } else {
                matchesHome = false;
            }
            if (homeFlag != 0L) {
                if (matchesHome) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
        } else {
            matchesHome = false;
        }
        // Picks the label of the contact number that matches the voicemail's number.
        long otherFlag = dirtyFlags & 0x40000L;
        String label;
        if (otherFlag != 0L) {
            String otherNumber;
            if (contact != null) {
                otherNumber = contact.getOtherNumber();
            } else {
                otherNumber = null;
            }
            if (otherNumber != null) {
                matchesOther = otherNumber.contentEquals(number);
            }
            if (otherFlag != 0L) {
                dirtyFlags |= matchesOther ? 8192L : 4096L;
            }
            // When none of the four numbers match, the label falls back to the same resource
            // string used for a missing caller name.
            label = numberLabelView.getResources().getString(matchesOther ? 2131952090 : 2131952912);
        } else {
            label = null;
        }
        // Each later step clears label unless its own miss bit is set, so a lower-priority label
        // never survives a higher-priority match. Example: a number equal only to the home number
        // sets 0x4000, 0x10000 and 0x80000, skips the other test, gets the home string here, and
        // the work step keeps it.
        if ((dirtyFlags & 0x10000L) != 0L) {
            if (matchesHome) {
                label = numberLabelView.getResources().getString(2131952168);
            }
        } else {
            label = null;
        }
        if ((dirtyFlags & 0x4000L) != 0L) {
            if (matchesWork) {
                label = numberLabelView.getResources().getString(2131952373);
            }
        } else {
            label = null;
        }
        long numberLabelFlag = dirtyFlags & 0x83L;
        String numberLabel = numberLabelFlag != 0L
                ? matchesMobile ? numberLabelView.getResources().getString(2131952970) : label
                : null;
        // Each view is written only when one of its bits is set, also counting 0x80: the title on
        // 0x40, the subtitle on 0x8, the detail on 0x4 and the extra layout on 0x10.
        if ((dirtyFlags & 0xc0L) != 0L) {
            DataBinder.setText(titleView, title);
        }
        if ((0x81L & dirtyFlags) != 0L) {
            DataBinder.setText(dateView, dateLabel);
            DataBinder.setText(callerNameView, callerNameLabel);
            DataBinder.setText(displayNumberView, displayNumberText);
        }
        if ((0x88L & dirtyFlags) != 0L) {
            DataBinder.setText(subtitleView, subtitle);
        }
        if ((dirtyFlags & 0xa3L) != 0L) {
            DataBinder.setText(nameView, name);
        }
        if ((0x84L & dirtyFlags) != 0L) {
            DataBinder.setText(detailView, detail);
        }
        if (numberLabelFlag != 0L) {
            DataBinder.setText(numberLabelView, numberLabel);
        }
        if ((dirtyFlags & 0x90L) != 0L) {
            extraLayout.setVisibility(extraVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void resetShowExtra() {
        // Raising bit 0x10 makes the next bind apply GONE to the extra layout, because showExtra
        // is now false.
        showExtra = Boolean.FALSE;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public final void setSubtitle(String subtitle) {
        // Only bit 0x8 is raised, so the next bind rewrites just the subtitle view.
        this.subtitle = subtitle;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyChange();
        requestRebind();
    }
}
