/*
 * A single Runnable carries four untyped slots plus a kind and dispatches on kind to one of
 * several unrelated jobs. The jobs are closing menus and opening a submenu, switching
 * constraint-proxy receivers on or off, fetching a token and posting the result to the main
 * thread, downloading media into app storage, starting a voicemail request, emitting a socket
 * event, and transferring a call. What payload, data, extra and context hold depends on the kind,
 * so whoever builds the task must put the matching types in the matching slots. The second
 * constructor always makes a kind-2 task.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;

import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import adapters.MessageAdapter;
import app.belneno.VoicemailHelper;
import app.check.MimeValidator;
import android.support.v4.media.e_2;
import api.ApiClient;
import io.socket.parser.Packet;
import network.RequestOptions;
import app.session.UserSession;
import io.socket.client.Ack;
import io.socket.client.Socket;
import logging.Logger2;
import androidx.appcompat.view.menu.MenuBuilder;
import app.worklog.WorkLogger;
import app.workutil.ComponentToggle;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class BackgroundTask  implements Runnable {
    /**
     * Picks the branch in run; any value outside 0 to 6 falls through to the call transfer.
     */
    public final int kind;
    public final Object payload;
    public final Object data;
    public final Object extra;
    public final Object context;

    /**
     * The argument order differs from the field order: kind comes last.
     */
    public BackgroundTask(Object payload, Object data, Object extra, Object context, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.data = data;
        this.extra = extra;
        this.context = context;
    }

    /**
     * The URL goes into data, the step into extra and the callback object into payload, which is
     * the layout case 2 expects.
     */
    public BackgroundTask(String url, String step, Context context, e_2 args) {
        this.kind = 2;
        this.data = url;
        this.extra = step;
        this.context = context;
        this.payload = args;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name such as "../x.jpg" resolves
     * outside dir and is rejected. The separator added to the base keeps a sibling directory like
     * "Media2" from passing the prefix check.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid media file name: " + name);
        }
        return file;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AlertParams params = (AlertParams) this.data;
                // A null params skips the close and goes straight to the submenu check.
                if (params != null) {
                    ((ChoiceAdapter) ((android.support.v4.media.session.l_2) this.payload).d).closeImmediately = true;
                    params.menu.close(false);
                    ((ChoiceAdapter) ((android.support.v4.media.session.l_2) this.payload).d).closeImmediately = false;
                }
                MenuItem menuItem = (MenuItem) this.extra;
                // The item action runs only for an enabled item that has a submenu; otherwise the
                // task ends after the close.
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuBuilder) this.context).performItemAction(menuItem, null, 4);
                    return;
                }
                return;
            case 1:
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.context;
                // The finally block calls finish() on the pending broadcast even if toggling a
                // component throws.
                try {
                    Context context = (Context) this.extra;
                    Intent intent = (Intent) this.data;
                    // A missing extra reads as false, so its proxy receiver is turned off.
                    boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    String message = "Updating proxies: (BatteryNotLowProxy (" + batteryNotLow
                            + "), BatteryChargingProxy (" + batteryCharging + "), StorageNotLowProxy ("
                            + storageNotLow + "), NetworkStateProxy (" + networkState + "), ";
                    WorkLogger.get().debug(ConstraintProxyUpdateReceiver.a, message);
                    ComponentToggle.setComponentEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, batteryNotLow);
                    ComponentToggle.setComponentEnabled(context, ConstraintProxy$BatteryChargingProxy.class, batteryCharging);
                    ComponentToggle.setComponentEnabled(context, ConstraintProxy$StorageNotLowProxy.class, storageNotLow);
                    ComponentToggle.setComponentEnabled(context, ConstraintProxy$NetworkStateProxy.class, networkState);
                    return;
                } finally {
                    pendingResult.finish();
                }
            case 2:
                HashMap hashMap = null;
                Context appContext = (Context) this.context;
                try {
                    // The request runs on the thread that runs this task, and only its result is
                    // handed to the main looper.
                    hashMap = ApiClient.request(UserSession.instance.baseUrl + "oauth2/netsapiensJs/", (String) this.data, new RequestOptions(-1, 4), (String) this.extra, VolleyUtility.buildUserAgent(appContext));
                    Log.d("ApiManager", "JWT Token II : apiHostName : " + UserSession.instance.baseUrl);
                    ((Handler) new Handler(Looper.getMainLooper())).post(new e_2(hashMap, appContext, (e_2) this.payload, 8));
                    return;
                } catch (Exception e) {
                    // When the request throws, the stack trace is printed and nothing is posted to
                    // the main thread.
                    e.printStackTrace();
                    return;
                }
            case 3:
                try {
                    String extension = (String) this.context;
                    String fileName = (String) this.extra;
                    String fileUrl = (String) this.data;
                    // If getExternalFilesDir returns null because storage is unavailable, the
                    // resulting exception is logged by the catch below.
                    File mediaDir = new File(((MMSFullscreenView) this.payload).getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/DigitalPhone/Media");
                    if (!mediaDir.exists()) {
                        mediaDir.mkdirs();
                    }
                    URL url = new URL(fileUrl);
                    // The name is checked before any connection opens, so a name that escapes
                    // mediaDir fails without network traffic.
                    File target = resolveInside(mediaDir, fileName + "." + extension);
                    long startTime = System.currentTimeMillis();
                    Logger2.log("DownloadManager", "download url:" + fileUrl);
                    Logger2.log("DownloadManager", "download file name:" + fileName + "." + extension);
                    InputStream inputStream = url.openConnection().getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    MimeValidator.checkCapacity(5000, "Buffer capacity");
                    byte[] buffer = new byte[5000];
                    int count = 0;
                    // Read the whole response into a buffer that doubles when full
                    try {
                        while (true) {
                            int read = bufferedInputStream.read();
                            if (read == -1) {
                                break;
                            }
                            byte value = (byte) read;
                            int next = count + 1;
                            if (next > buffer.length) {
                                // Growth takes the larger of double the length and the needed
                                // size; for example, the 5001st byte grows a full 5000-byte buffer
                                // to 10000.
                                byte[] grown = new byte[Math.max(buffer.length << 1, next)];
                                System.arraycopy(buffer, 0, grown, 0, count);
                                buffer = grown;
                            }
                            buffer[count] = (byte) value;
                            count = next;
                        }
                    } finally {
                        bufferedInputStream.close();
                    }
                    // The file is opened only after the whole response has been read, so a failed
                    // download never creates it.
                    FileOutputStream fileOutputStream = new FileOutputStream(target);
                    boolean written = false;
                    try {
                        byte[] content = new byte[count];
                        if (count > 0) {
                            System.arraycopy(buffer, 0, content, 0, count);
                        }
                        fileOutputStream.write(content);
                        fileOutputStream.flush();
                        written = true;
                    } finally {
                        fileOutputStream.close();
                        if (!written) {
                            // A write that fails partway removes the partial file instead of
                            // leaving it on disk.
                            target.delete();
                        }
                    }
                    // Integer division truncates the elapsed time; 1999 ms is logged as 1 sec.
                    Logger2.log("DownloadManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + "sec");
                    return;
                } catch (Exception e) {
                    Logger2.log("DownloadManager", "Error:" + e);
                    return;
                }
            case 4:
                try {
                    String extension = (String) this.context;
                    String fileName = (String) this.extra;
                    String fileUrl = (String) this.data;
                    // Same download as case 3, except the media directory comes from the adapter's
                    // context rather than an activity.
                    File mediaDir = new File(((MessageAdapter) this.payload).context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/DigitalPhone/Media");
                    if (!mediaDir.exists()) {
                        mediaDir.mkdirs();
                    }
                    URL url = new URL(fileUrl);
                    // Names that resolve outside mediaDir are rejected before the connection is
                    // opened.
                    File target = resolveInside(mediaDir, fileName + "." + extension);
                    long startTime = System.currentTimeMillis();
                    Logger2.log("DownloadManager", "download url:" + fileUrl);
                    Logger2.log("DownloadManager", "download file name:" + fileName + "." + extension);
                    InputStream inputStream = url.openConnection().getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    MimeValidator.checkCapacity(5000, "Buffer capacity");
                    byte[] buffer = new byte[5000];
                    int count = 0;
                    // Read the whole response into a buffer that doubles when full
                    try {
                        while (true) {
                            int read = bufferedInputStream.read();
                            if (read == -1) {
                                break;
                            }
                            byte value = (byte) read;
                            int next = count + 1;
                            if (next > buffer.length) {
                                byte[] grown = new byte[Math.max(buffer.length << 1, next)];
                                System.arraycopy(buffer, 0, grown, 0, count);
                                buffer = grown;
                            }
                            buffer[count] = (byte) value;
                            count = next;
                        }
                    } finally {
                        bufferedInputStream.close();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(target);
                    boolean written = false;
                    try {
                        byte[] content = new byte[count];
                        if (count > 0) {
                            System.arraycopy(buffer, 0, content, 0, count);
                        }
                        fileOutputStream.write(content);
                        fileOutputStream.flush();
                        written = true;
                    } finally {
                        fileOutputStream.close();
                        // The partial file is deleted when the write does not finish.
                        if (!written) {
                            target.delete();
                        }
                    }
                    Logger2.log("DownloadManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + "sec");
                    return;
                } catch (Exception e) {
                    Logger2.log("DownloadManager", "Error:" + e);
                    return;
                }
            case 5:
                Logger2.log("VoicemailHelper - fetch", ((HashMap) this.data).toString() + " - optional " + ((ArrayList) this.extra).toString());
                // The helper is passed in all three listener positions, so it receives every
                // callback of the request.
                VolleyUtility.sendRequestWithData((Context) this.context, UserSession.instance.baseUrl, (HashMap) this.data, (VoicemailHelper) this.payload, (VoicemailHelper) this.payload, (VoicemailHelper) this.payload, 0, (ArrayList) this.extra);
                return;
            case 6:
                JSONArray array = new JSONArray();
                // The event name comes first in the array, followed by each argument in order;
                // with null args the array holds only the name.
                array.put((String) this.data);
                Object[] args = (Object[]) this.extra;
                if (args != null) {
                    int length = args.length;
                    int index = 0;
                    while (index < length) {
                        Object arg = args[index];
                        array.put(arg);
                        index++;
                    }
                }
                Packet packet = new Packet(2, array);
                Ack ack = (Ack) this.context;
                // The packet id is logged only when an acknowledgement callback is given.
                if (ack != null) {
                    java.util.logging.Logger.getLogger(Socket.class.getName()).fine(String.format("emitting packet with ack id %d", Integer.valueOf(packet.id)));
                }
                // The socket numbers the ack and, while disconnected, queues the event instead of
                // sending it.
                ((Socket) this.payload).emit((String) this.data, args != null ? args : new Object[0], ack);
                return;
            default:
                // interpretUrl turns the target text into an address on the core; a null result
                // leaves the call unchanged and the task ends silently.
                Address address = ((Core) this.data).interpretUrl((String) this.extra, false);
                if (address != null) {
                    ((Call) this.context).transferTo(address);
                    return;
                }
                return;
        }
    }
}
