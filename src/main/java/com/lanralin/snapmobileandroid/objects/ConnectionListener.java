package com.lanralin.snapmobileandroid.objects;

/** Marks a conversation screen that is fed by the realtime chat connection. */
public interface ConnectionListener {
}
