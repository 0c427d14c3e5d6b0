package com.lanralin.snapmobileandroid.objects;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import logging.Logger2;

/**
 * The device pictures and videos offered in the conversation's media panel ({@link #items},
 * guarded by this object's monitor, newest first), and the media Uris that are being compressed
 * or encoded for sending ({@link #register}/{@link #release}).
 */
public class MediaGallery {
    private static MediaGallery instance;

    public ArrayList<MediaItem> items = new ArrayList<>();
    /** The gallery list for the media panels; posted after every {@link #load}. */
    public final MutableLiveData<List<MediaItem>> media = new MutableLiveData<>();
    private final HashSet<Uri> registered = new HashSet<>();
    private Context appContext;

    public static synchronized MediaGallery getInstance() {
        if (instance == null) {
            instance = new MediaGallery();
        }
        return instance;
    }

    /** Marks uri as in use until {@link #release} is called for it. */
    public synchronized void register(Uri uri) {
        if (uri != null) {
            registered.add(uri);
        }
    }

    public synchronized void release(Uri uri) {
        if (uri != null) {
            registered.remove(uri);
        }
    }

    /**
     * True when uri is a local item that can no longer be read (deleted from the device). Remote
     * URLs, registered Uris and a null Uri count as available.
     */
    public boolean isUnavailable(Uri uri) {
        if (uri == null || appContext == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals(ContentResolver.SCHEME_CONTENT) || scheme.equals(ContentResolver.SCHEME_FILE))) {
            return false;
        }
        synchronized (this) {
            if (registered.contains(uri)) {
                return false;
            }
        }
        try (InputStream stream = appContext.getContentResolver().openInputStream(uri)) {
            return stream == null;
        } catch (Exception e) {
            return true;
        }
    }

    /** Reads the device's pictures and videos, newest first, into items and posts them. */
    public void load(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        ArrayList<MediaItem> found = new ArrayList<>();
        query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);
        query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, found);
        found.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        synchronized (this) {
            items = found;
        }
        Logger2.log("MediaGallery", found.size() + " gallery items");
        media.postValue(new ArrayList<>(found));
    }

    private static void query(ContentResolver resolver, Uri collection, ArrayList<MediaItem> out) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE, "bucket_id"};
        try (Cursor cursor = resolver.query(collection, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                out.add(new MediaItem(ContentUris.withAppendedId(collection, id), id, cursor.getString(1),
                        cursor.getString(4), cursor.getLong(2), cursor.getString(3)));
            }
        } catch (Exception e) {
            Logger2.warn("MediaGallery", "Gallery query failed: " + e.getMessage());
        }
    }
}
