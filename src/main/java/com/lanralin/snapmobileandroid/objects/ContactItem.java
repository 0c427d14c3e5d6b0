package com.lanralin.snapmobileandroid.objects;

/**
 * One row of the contact-details lists, read by the contact row bindings. number holds the row's
 * value (a number, an email, an address or a web address, by type).
 */
public final class ContactItem {
    /** The row value shown and acted on (dialled, mailed, looked up...). */
    public String number;
    /** Caption of the value. */
    public String label;
    /** Name shown by the bottom-sheet row. */
    public String name;
    /** Section of the row: 1 phone numbers (mail action), 2 address/note (map), 3 extras (web), 4 name (edit), other: delete. */
    public int type;
    /** Action of the bottom-sheet row (same values as type). */
    public int actionType;
    /** Header icon of the section (shown on the section's first row). */
    public int iconRes;
    /** Colour of the call-type mark: 0 default, 1 and 2 the other call types. */
    public int colorType;
    /** Presence of the bottom-sheet row's contact: 0 available, 1 away, 2 busy. */
    public int status;
    public boolean clickable = true;
    /** False hides the row's value (an entry without value keeps its place). */
    public boolean showContent = true;
    /** Section action button (email, map, web, edit or delete by type). */
    public boolean showPhoto;
    public boolean showEmail;
    public boolean showMap;
    /** Call button (dialler) of the row. */
    public boolean showWeb;
    /** Chat button of the row. */
    public boolean showEdit;
    /** Section header icon. */
    public boolean showTypeIcon;
    /** Call-type mark. */
    public boolean showName;
    public boolean showAvatarImage;
    public boolean showAvatar;
    public boolean showBadge;
    public boolean showIcon;
    public boolean showDivider;
    public boolean hasCallType;
    public boolean isCallable;
    public boolean showCallable;

    public ContactItem() {
    }
}
