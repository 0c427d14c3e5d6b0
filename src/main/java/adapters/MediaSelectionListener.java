package adapters;

import com.lanralin.snapmobileandroid.objects.MediaItem;

import java.util.LinkedHashMap;

/**
 * Told when the selection of the media panel changes. The map holds the selected items in the
 * order they were picked, each with its adapter position.
 */
public interface MediaSelectionListener {
    void onSelectionChanged(LinkedHashMap<MediaItem, Integer> selected);
}
