package com.lanralin.snapmobileandroid.objects;

/**
 * The screen that owns the call-history rows (row taps and dial buttons act on it).
 */
public interface CallHistoryItemListener {
}
