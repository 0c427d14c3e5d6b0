package testsupport;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * PendingIntent as the host keeps it: asked again for an existing one with FLAG_UPDATE_CURRENT,
 * the host replaces its extras with the new intent's. Robolectric 4.18 merges them instead (the
 * old extras stay), which hides a notification that reposts its action with other extras. Use
 * with {@code @Config(shadows = HostPendingIntent.class)}.
 */
@Implements(PendingIntent.class)
public class HostPendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return replaceExtras(ShadowPendingIntent.getActivity(context, requestCode, intent, flags), intent, flags);
    }

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags, Bundle options) {
        return replaceExtras(ShadowPendingIntent.getActivity(context, requestCode, intent, flags, options), intent, flags);
    }

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return replaceExtras(ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags), intent, flags);
    }

    @Implementation
    protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return replaceExtras(ShadowPendingIntent.getService(context, requestCode, intent, flags), intent, flags);
    }

    private static PendingIntent replaceExtras(PendingIntent pendingIntent, Intent intent, int flags) {
        if (pendingIntent != null && (flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
            org.robolectric.shadow.api.Shadow.<ShadowPendingIntent>extract(pendingIntent).getSavedIntent().replaceExtras(intent);
        }
        return pendingIntent;
    }
}
