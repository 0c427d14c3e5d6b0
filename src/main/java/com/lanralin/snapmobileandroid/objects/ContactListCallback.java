package com.lanralin.snapmobileandroid.objects;

/** Marks a screen that hosts a filterable contact list (the new-chat picker). */
public interface ContactListCallback {
}
