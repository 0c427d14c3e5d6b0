/*
 * Runs one of four chat jobs chosen by mode: posting a message from the bubble activity (0) or
 * from the details fragment (1), showing a message notification (2), or attaching socket listeners
 * (any other value). The nine generic fields hold different types in each mode and are cast back
 * in run. Callers must therefore pass exactly the types each branch expects, or run throws
 * ClassCastException. The typed constructor fixes mode to 2 and is the one to use for
 * notifications.
 */
package app.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import app.settings.FragmentUiTask;
import api.ApiClient;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Socket;
import io.socket.engineio.client.Transport;

import java.io.Serializable;
import java.util.Map;

public final class ChatActionTask implements Runnable {
    public final int mode;
    public final Serializable data;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Holds a Uri in modes 0 and 1, a Context in mode 2 and an Emitter.Listener in the default
     * branch, so its name only fits mode 2.
     */
    public final Object context;
    public final Object fifth;
    public final Object sixth;

    public ChatActionTask(Object sixth, Serializable data, Object first, Object second, Object third, Object fourth, Object fifth, Object context, int mode) {
        this.mode = mode;
        this.sixth = sixth;
        this.data = data;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.context = context;
    }

    /**
     * Builds a notification task with mode forced to 2. sixth must be a string-to-string map
     * because run reads "session_name" from it.
     */
    public ChatActionTask(Context context, String data, String first, String second, String third, String fourth, String fifth, Map sixth) {
        mode = 2;
        this.data = data;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.context = context;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Posts with the activity as context, then clears lastMediaData so the next media
                // send starts empty.
                ApiClient.postMessage(((String) data), ((String) first), ((String) second), ((String) third), ((ChatAndSmsDetailsBubbleActivity) sixth),
                        ((String) fourth), ((String) fifth), ((Uri) context), VolleyUtility.getRequestQueue(((ChatAndSmsDetailsBubbleActivity) sixth)), null, null);
                ((ChatAndSmsDetailsBubbleActivity) sixth).lastMediaData = "";

                // While selected media remain, counts this send, drops the current item and calls
                // sendNextSelectedMedia, so each run posts one item and starts the next until the
                // list is empty. The 500 ms sleep blocks whichever thread runs this task. If the
                // sleep is interrupted, the trace is printed and the chain still continues.
                if (((ChatAndSmsDetailsBubbleActivity) sixth).selectedMedia != null && !((ChatAndSmsDetailsBubbleActivity) sixth).selectedMedia.isEmpty()) {
                    ((ChatAndSmsDetailsBubbleActivity) sixth).sentCount++;
                    ((ChatAndSmsDetailsBubbleActivity) sixth).selectedMedia.remove(((ChatAndSmsDetailsBubbleActivity) sixth).currentMedia);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    ((ChatAndSmsDetailsBubbleActivity) sixth).sendNextSelectedMedia();
                }
                break;

            case 1:
                ApiClient.postMessage(((String) data), ((String) first), ((String) second), ((String) third), ((ChatAndSMSDetailsFragment) sixth).getContext(), ((String) fourth),
                        ((String) fifth), ((Uri) context), VolleyUtility.getRequestQueue(((ChatAndSMSDetailsFragment) sixth).getContext()), null, null);
                // getActivity() returns null once the fragment is detached. In that case the UI
                // follow-up (FragmentUiTask mode 12) is skipped instead of throwing a
                // NullPointerException.
                if (((ChatAndSMSDetailsFragment) sixth).getActivity() != null) {
                    ((ChatAndSMSDetailsFragment) sixth).getActivity().runOnUiThread(new FragmentUiTask(12, this));
                }
                break;

            case 2:
                // When data is exactly " @ ", first is used alone; otherwise data is appended, so
                // first "Room" with data " @ Lobby" gives "Room @ Lobby". The icon is a fixed
                // drawable made circular, and the session name passed last is read from the map.
                MyFirebaseMessagingService.sendMessageNotification(((String) data).equals(" @ ") ?
                                ((String) first) :
                                ((String) first) + ((String) data),
                        ((String) second), ((String) third), ((String) fourth), MyFirebaseMessagingService.makeCircularBitmap(BitmapFactory.decodeResource(((Context) context).getApplicationContext()
                                .getResources(), R.drawable.icon_call_outgoing_selected)), ((String) fifth), ((Map<String, String>) sixth),
                        ((Context) context), (((Map<String, String>) sixth).get("session_name")), null);
                break;

            default:
                // data is cast through Object to a Transport array and only element 0 is used. The
                // open, error and close listeners go on that transport, while the close and
                // upgrading listeners go on the socket held in fourth.
                Transport handles = ((Transport[]) (Object) data)[0];
                handles.on("open", (Emitter.Listener) first);
                handles.on("error", (Emitter.Listener) second);
                handles.on("close", (Emitter.Listener) third);

                ((Socket) fourth).on("close", (Emitter.Listener) fifth);
                ((Socket) fourth).on("upgrading", (Emitter.Listener) context);
                break;
        }
    }
}
