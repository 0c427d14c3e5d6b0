/*
 * Runs one unit of deferred work chosen by `kind`: socket transport events, chat, presence and
 * availability updates, call-center queue changes, click-to-call and move-call requests,
 * network-loss cleanup, queue draining, or a call-quality refresh. Each kind reads `target` and
 * `payload` as a different type, so whoever builds the task must pair the kind with matching
 * objects. Some kinds only move work onto the UI or event thread by wrapping this task in a
 * `CacheClearTask`, which then calls back into it. Kind 8 reuses the same instance to run a chain
 * of queued runnables, and the quality refresh re-posts itself once a second until its view stops
 * updating.
 */
package app.dispatch;

import api.ApiClient;
import okio.ByteString;
import app.calls.CallHistoryFragment;
import viewmodels.CallCenterViewModel;
import io.socket.engineio.parser.Parser;
import app.contacts.ContactUtils;
import app.dialogs.CallTracker;
import app.dialogs.ServiceHolder;
import io.socket.emitter.Emitter;
import io.socket.thread.EventThread;
import app.executors.ExecutorQueue;
import app.listeners.CallActivityListener;
import app.listeners.LinphoneManager;
import app.listeners.LinphoneSocketListener;
import logging.Logger2;
import models.QueueDetailItem;
import app.network.RequestHandler;
import androidx.core.app.NotificationManagerCompat;
import app.prerequisite.QueueCallersViewModel;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.UserSession;
import tasks.CacheClearTask;
import io.socket.engineio.client.EngineIOException;
import app.tasks.ChainedTaskQueue;
import app.text.StringFormatter;
import app.viewmodel.DualLiveDataViewModel;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import io.socket.engineio.client.Transport;
import io.socket.engineio.client.transports.PollingXHR;
import io.socket.engineio.client.transports.WebSocket;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.objects.CallNotificationRegistry;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.fragments.StatusFragment;

/**
 * A single `run` switch covers every kind. Kinds 0–2 serve `PollingXHR`, 3–6 a `WebSocket`, 9–17
 * the main activity's socket listener, 18 `LinphoneManager`, 19 a service holder, 20–23
 * `CallActivity`, and 24 or any unknown kind the status-fragment quality poll.
 */
public final class EventTask implements Runnable {
   /**
    * Cast in `run` to a type that depends on `kind`; a mismatched pairing fails with a
    * `ClassCastException` when the task runs.
    */
   public final Object target;
   /**
    * Not final, because kind 8 replaces it with each next queued runnable as it drains the queue.
    */
   public Object payload;
   public final int kind;

   public EventTask(Object target, int kind, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Builds the kind-24 quality poll, which falls to the default branch. It captures the call that
    * is current at construction, and every re-post keeps that same call.
    */
   public EventTask(StatusFragment target) {
      this.kind = 24;
      this.target = target;
      this.payload = LinphoneManager.getInstance().core.getCurrentCall();
   }

   /**
    * Handles a chat or SMS socket event. Message ids go into the static `processedMessageIds` map
    * of the messaging service class, so a message already seen there is not processed again. A new
    * message updates the session list and, when a message queue is active, the open conversation.
    * `handleSocketMessage` is still called for duplicates, but not after a media message returns
    * early or after any JSON lookup throws.
    */
   private void handleNewMessage() {
      LinphoneActivity activity = ((LinphoneSocketListener)this.target).activity;
      if (!UserSession.isChatEnabled(activity)) {
         Logger2.log("Firebase", "User chat disabled, skipping notification");
      } else {
         Logger2.log("LinphoneActivity", "socket newMessage");
         // The payload is the socket's argument array, and the message object is its first
         // element.
         JSONObject message = (JSONObject)((Object[])this.payload)[0];
         if (message != null) {
            Logger2.log("Socket newMessage", message.toString());
         }

         try {
            // If `id` is missing, `getString` throws; the catch at the end then skips everything,
            // including `handleSocketMessage`.
            String msgId = message.getString("id");
            if (MyFirebaseMessagingService.processedMessageIds.containsKey(msgId)) {
               Logger2.log("Firebase", "MessageMap contains this ID. skipping.");
            } else {
               Logger2.log("Firebase", "MessageMap does not contain this ID. continuing.");
               // The id is recorded before the rest is processed, so even a message that later
               // fails part-way is treated as seen when it arrives again.
               MyFirebaseMessagingService.processedMessageIds.put(msgId, Boolean.valueOf(true));
               String peer;
               // If the user (user@domain) sent the message, the conversation partner is the
               // terminating number `term_num`; otherwise it is the sender `from_uid`.
               if(message.getString("from_uid").equals(UserSession.getUser() + "@" + UserSession.getDomain())) {
                  peer = message.getString("term_num");
               } else {
                  peer = message.getString("from_uid");
               }

               // An empty partner falls back to the sending number.
               if ("".equals(peer)) {
                  peer = message.getString("from_num");
               }

               String smsNumber;
               // An SMS number is set only for type `sms`: `from_num` for terminating (inbound)
               // messages, otherwise the dialed number. A present `smsani` overrides it below.
               if (message.has("type") && message.getString("type").equals("sms")) {
                  if (message.getString("direction").equals("term")) {
                     smsNumber = message.getString("from_num");
                  } else {
                     smsNumber = message.getString("dialed");
                  }
               } else {
                  smsNumber = null;
               }

               String participants = "";
               ArrayList participantList = new ArrayList();
               String participantsCleaned;
               // The literal text "null" counts as no participants. Cleaning removes backslashes,
               // one leading and one trailing quote, and all brackets; for example `"[201,202]"`
               // with outer quotes becomes `201,202`.
               if (message.has("participants") && !message.getString("participants").equalsIgnoreCase("null")) {
                  participants = message.getString("participants");
                  participantsCleaned = participants.replaceAll("\\\\", "").replaceAll("^\"|\"$", "").replaceAll("\\[", "").replaceAll("\\]", "");
               } else {
                  participantsCleaned = "";
               }

               // `StringTokenizer` skips empty tokens, so an empty string yields an empty
               // participant list and `201,202` yields two entries.
               StringTokenizer tokenizer = new StringTokenizer(participantsCleaned, ",");

               while(tokenizer.hasMoreTokens()) {
                  participantList.add(tokenizer.nextToken());
               }

               String sessionId = message.getString("session_id");
               String remote;
               // Without `remote`, the session is keyed to the partner chosen above.
               if (message.has("remote")) {
                  remote = message.getString("remote");
               } else {
                  remote = peer;
               }

               if (message.has("smsani")) {
                  smsNumber = message.getString("smsani");
               }

               String timestamp = message.getString("timestamp");
               String text = message.getString("text");
               String fromUid = message.getString("from_uid");
               String status = message.getString("status");
               String sessionType;
               if (message.has("session_type")) {
                  sessionType = message.getString("session_type");
               } else {
                  sessionType = "";
               }

               ChatSession session = new ChatSession(sessionId, remote, smsNumber, timestamp, text, fromUid, status, "", participantList, sessionType);
               // A non-empty `session_name` names the session. If the details screen is showing,
               // the toolbar title is updated right away.
               if (message.has("session_name") && !message.getString("session_name").equals("")) {
                  session.sessionName = message.getString("session_name");
                  if (((LinphoneSocketListener)this.target).activity.getCurrentFragment() instanceof ChatAndSMSDetailsFragment) {
                     ((LinphoneSocketListener)this.target).activity.toolbar.setTitle(message.getString("session_name"));
                  }
               }

               Logger2.log("uc-mesg return", message.toString());
               // Only messages from someone else mark the session unread; the user's own messages
               // keep the server status.
               if (!message.getString("from_uid").equals(UserSession.getUser() + "@" + UserSession.getDomain())) {
                  session.status = "unread";
               }

               // Group sessions are only listed when the flag and API version allow it
               if (participants.equals("") || UserSession.instance.unusedFlagI && UserSession.isApiVersion41OrHigher()) {
                  // Only the first session with the same id is removed, so the new session
                  // replaces it instead of duplicating it.
                  for(int i = 0; i < ChatSession.sessions.size(); ++i) {
                     if (((ChatSession) ChatSession.sessions.get(i)).id.equals(session.id)) {
                        ChatSession.sessions.remove(i);
                        break;
                     }
                  }

                  // The updated session goes to index 0, so the list stays ordered by latest
                  // activity.
                  ChatSession.sessions.add(0, session);
                  if (ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.viewModel != null) {
                     // A new list instance is published, so observers see a changed value rather
                     // than the same mutated list.
                     ArrayList<ChatSession> sessionsCopy = new ArrayList(ChatSession.sessions);
                     ChatAndSMSFragment.instance.viewModel.liveData.setValue(sessionsCopy);
                  }
               }

               String newUtf = "";
               try {
                  // This result is only logged; `text` itself is used unchanged everywhere else.
                  newUtf = new String(message.getString("text").getBytes(), StandardCharsets.US_ASCII);
               } catch (Exception e) {
                  e.printStackTrace();
               }
               Logger2.log("Decoded utf8", newUtf);

               // Per-message work runs only while a message queue is active; session-list changes
               // above happen regardless.
               if (MessageQueue.activeQueue != null) {
                  Logger2.log("Node newMessage", message.toString());
                  ChatMessage msg = new ChatMessage(message.getString("timestamp"), message.getString("type"), message.getString("text"), message.getString("from_uid"), message.getString("from_num"), message.getString("session_id"), message.getString("id"));
                  msg.setParticipants(participants);
                  if (message.getString("type").equals("chat-name-change")) {
                     msg.newSessionName = message.getString("text");
                  }

                  // A removal text that names the user as a whole word closes the details screen.
                  if (message.getString("type").equals("chat-participant-remove-notification") && ((LinphoneSocketListener)this.target).activity.getCurrentFragment() instanceof ChatAndSMSDetailsFragment) {
                     // The lookarounds require a non-alphanumeric neighbour. For user `12`,
                     // "removed 12," matches, but "removed 112" and "A12" do not.
                     if (Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(UserSession.getUser()) + "(?![0-9A-Za-z])").matcher(message.getString("text")).find()) {
                        ((LinphoneSocketListener)this.target).activity.onBackPressed();
                     }
                  }

                  if (message.has("smsani")) {
                     msg.smsAni = message.getString("smsani");
                  }

                  // Media messages are flagged from the MIME type: image (with gif detected
                  // separately) or video. They then go to the media viewer and return, so the
                  // conversation refresh and `handleSocketMessage` are skipped.
                  if (message.getString("type").equals("chat-media") || message.getString("type").equals("mms")) {
                     String type = message.getString("media_type");
                     if (type.contains("image")) {
                        msg.isImage = true;
                        msg.isVideo = false;
                        msg.isGif = type.contains("gif");
                     } else if (type.contains("video")) {
                        Logger2.log("Video received from node", message.toString());
                        msg.isVideo = true;
                        msg.isImage = false;
                        msg.isGif = false;
                     }

                     // The extension is the MIME subtype with every "jpg" turned into "jpeg". For
                     // example, `image/jpg` gives `jpeg` and `image/gif` gives `gif`.
                     msg.mediaExtension = type.substring(type.indexOf("/") + 1).replaceAll("jpg", "jpeg");
                     ((LinphoneSocketListener)this.target).activity.pendingMedia = msg;
                     LinphoneActivity.showMedia(((LinphoneSocketListener)this.target).activity, ((LinphoneSocketListener)this.target).activity.pendingMedia);
                     return;
                  }

                  // The live details fragment gets the message first; a full reload follows only
                  // if that fragment is the one on screen.
                  if (ChatAndSMSDetailsFragment.activeFragment != null) {
                     ChatAndSMSDetailsFragment.activeFragment.onNewMessage(msg);
                  }

                  if (((LinphoneSocketListener)this.target).activity.getCurrentFragment() instanceof ChatAndSMSDetailsFragment) {
                     ChatAndSMSDetailsFragment.refreshMessages(true);
                  }
               }
            }

            // This also runs for duplicate ids, so the activity sees every delivery, not just
            // first deliveries.
            LinphoneActivity.handleSocketMessage(((LinphoneSocketListener)this.target).activity, message);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void run() {
      switch(this.kind) {
      // Kinds 0 and 2 turn an XHR post or poll failure into an `error` event. The cause is the
      // first argument only if it is an `Exception`, otherwise null.
      case 0: {
         Object[] args = (Object[])this.payload;
         Exception error;
         if (args.length > 0 && args[0] instanceof Exception) {
            error = (Exception)args[0];
         } else {
            error = null;
         }

         ((PollingXHR)this.target).emit("error", new Object[]{new EngineIOException("xhr post error", error)});
         return;
      }
      // Incoming poll data is decoded as a text or binary packet; any other argument type, or no
      // argument, emits nothing.
      case 1: {
         Object[] args = (Object[])this.payload;
         Object data;
         if (args.length > 0) {
            data = args[0];
         } else {
            data = null;
         }

         if (data instanceof String) {
            ((PollingXHR)this.target).emit(Transport.EVENT_PACKET, Parser.decodePacket((String)data));
         } else if (data instanceof byte[]) {
            ((PollingXHR)this.target).emit(Transport.EVENT_PACKET, Parser.decodePacket((byte[])data));
         }

         return;
      }
      case 2: {
         Object[] args = (Object[])this.payload;
         Exception error;
         if (args.length > 0 && args[0] instanceof Exception) {
            error = (Exception)args[0];
         } else {
            error = null;
         }

         ((PollingXHR)this.target).emit("error", new Object[]{new EngineIOException("xhr poll error", error)});
         return;
      }
      // `responseHeaders` is emitted before `open`, so listeners can read the headers before the
      // transport is treated as open.
      case 3: {
         com.google.gson.internal.e_2 holder = (com.google.gson.internal.e_2)this.target;
         ((WebSocket) holder.b).emit("responseHeaders", ((Map)this.payload));
         WebSocket alertParams = (WebSocket) holder.b;
         // The served transport keeps its ready state to itself; an open transport is writable.
         alertParams.writable = true;
         alertParams.emit("open");
         return;
      }
      // Kinds 4 and 5 decode one text or binary WebSocket frame into a packet event. The binary
      // case first copies the `ByteString` into a byte array.
      case 4: {
         Emitter emitter = (WebSocket)((com.google.gson.internal.e_2)this.target).b;
         Object[] packetArgs = new Object[1];
         String jsonStr = (String)this.payload;
         Logger logger = Logger.getLogger(WebSocket.class.getName());
         packetArgs[0] = Parser.decodePacket(jsonStr);
         emitter.emit("packet", packetArgs);
         return;
      }
      case 5: {
         Emitter emitter = (WebSocket)((com.google.gson.internal.e_2)this.target).b;
         Object[] packetArgs = new Object[1];
         byte[] data = ((ByteString)this.payload).toByteArray();
         Logger logger2 = Logger.getLogger(WebSocket.class.getName());
         packetArgs[0] = Parser.decodePacket(data);
         emitter.emit("packet", packetArgs);
         return;
      }
      // A WebSocket failure is wrapped so listeners get an `EngineIOException` whose cause is the
      // original throwable; a non-`Exception` throwable fails the cast.
      case 6: {
         Emitter emitter = (WebSocket)((com.google.gson.internal.e_2)this.target).b;
         Object[] errorArgs = new Object[1];
         Exception error = (Exception)(Throwable)this.payload;
         Logger logger3 = Logger.getLogger(WebSocket.class.getName());
         errorArgs[0] = new EngineIOException("websocket error", error);
         emitter.emit("error", errorArgs);
         return;
      }
      case 7:
         // Passes this task to `CacheClearTask` kind 3 and runs it on the socket event thread.
         EventThread.exec(new CacheClearTask(3, this));
         return;
      // The payload is the first runnable and the target is its queue. A task that throws is
      // logged, and the loop moves on to the next task.
      case 8: {
         // Run queued tasks, handing back to the executor after every 16 if it wants the thread
         int runCount = 0;

         while(true) {
            try {
               ((Runnable)this.payload).run();
            } catch (Throwable t) {
               Logger2.logError(Logger2.LogLevel.ERROR, t);
            }

            ChainedTaskQueue queue = (ChainedTaskQueue)this.target;
            Runnable next = queue.poll();
            if (next == null) {
               return;
            }

            this.payload = next;
            ++runCount;
            // `runCount` is never reset, so once 16 tasks have run, the pending check repeats
            // after every later task. With 40 queued and nothing pending elsewhere, all 40 run in
            // this call.
            if (runCount >= 16) {
               ExecutorQueue executor = queue.executor;
               if (executor.hasPending()) {
                  // At this point `payload` already holds the next, not-yet-run task, so the
                  // re-dispatched instance starts with it and nothing is lost.
                  executor.dispatch(queue, this);
                  return;
               }
            }
         }
      }
      // Applies one caller-waiting update to the call-center queue. Missing fields default to
      // empty. A `remove` of "yes" or an `entry_status` of "dispatching" drops the caller;
      // otherwise the caller is added if not already listed. Both removal and the duplicate check
      // depend on `QueueDetailItem` equality. A null payload empties the list and sets the count
      // to 0.
      case 9: {
         CallCenterViewModel callCenterState = ((LinphoneSocketListener)this.target).activity.callCenterState;
         if (callCenterState != null) {
            JSONObject callerObject = (JSONObject) this.payload;
            QueueCallersViewModel callersModel = (QueueCallersViewModel) callCenterState.queueHolder.queueRef;
            Log.d("CALL_CENTER", "processCallersWaiting: Processing caller: " + String.valueOf(callerObject));
            if (callerObject != null) {
               QueueDetailItem qCallerWaiting;
               try {
                  String sessionKey = callerObject.has("session_key"       )? callerObject.getString("session_key"        ) : "";
                  String hostSesKey = callerObject.has("hostSesKey"        )? callerObject.getString("hostSesKey"         ): "" ;
                  String hostname = callerObject.has("hostname"          )? callerObject.getString("hostname"           ) : "";
                  String queueName = callerObject.has("queue_name"        )? callerObject.getString("queue_name"         ) : "";
                  String domain = callerObject.has("domain"            )? callerObject.getString("domain"             ) : "";
                  String bySub = callerObject.has("by_sub"            )? callerObject.getString("by_sub"             ) : "";
                  String byUri = callerObject.has("by_uri"            )? callerObject.getString("by_uri"             ) : "";
                  String timeQueued = callerObject.has("time_queued"       )? callerObject.getString("time_queued"        ) : "";
                  String queuedSecondText = callerObject.has("queued_second"       )? callerObject.getString("queued_second"        ) : "";
                  // Empty `queued_second` gives 0 and "45" gives 45. Non-numeric text throws, so
                  // the caller is discarded through the catch and only the null-caller log line is
                  // written.
                  int queuedSeconds = 0;
                  if(!queuedSecondText.equals("")) {
                      queuedSeconds = Integer.parseInt(queuedSecondText);
                  }
                  String fromUri = callerObject.has("from_uri"         )? callerObject.getString("from_uri"          ) : "",
                  fromName = callerObject.has("from_name"        )? callerObject.getString("from_name"         ) : "",
                  fromScheme = callerObject.has("from_scheme"      )? callerObject.getString("from_scheme"       ) : "",
                  fromUser = callerObject.has("from_user"        )? callerObject.getString("from_user"         ) : "",
                  fromHost = callerObject.has("from_host"        )? callerObject.getString("from_host"         ) : "",
                  toUri = callerObject.has("to_uri"           )? callerObject.getString("to_uri"            ) : "",
                  toName = callerObject.has("to_name"          )? callerObject.getString("to_name"           ) : "",
                  toScheme = callerObject.has("to_scheme"        )? callerObject.getString("to_scheme"         ) : "",
                  toUser = callerObject.has("to_user"          )? callerObject.getString("to_user"           ) : "",
                  toHost = callerObject.has("to_host"          )? callerObject.getString("to_host"           ) : "",
                  entry_status = callerObject.has("entry_status")?callerObject.getString("entry_status"        ):"",
                  prioritized= callerObject.has("prioritized"    )?callerObject.getString("prioritized"         ):"",
                  remove= callerObject.has("remove"            )?callerObject.getString("remove"             ):""
                  ;
                  qCallerWaiting = new QueueDetailItem();
                  qCallerWaiting.sessionKey = sessionKey;
                  qCallerWaiting.domain = domain;
                  qCallerWaiting.timeQueued = timeQueued;
                  qCallerWaiting.queuedSecond = queuedSeconds;
                  qCallerWaiting.fromName = fromName;
                  qCallerWaiting.fromUser =  fromUser;
                  qCallerWaiting.entryStatus = entry_status;
                  qCallerWaiting.prioritized = prioritized;
                  qCallerWaiting.remove = remove;
                  // Stamped with the monotonic clock, so time spent in the queue can be measured
                  // even if wall-clock time changes.
                  qCallerWaiting.enqueuedAt = SystemClock.elapsedRealtime();
               }
               catch (Exception exception) {
                  exception.printStackTrace();
                  qCallerWaiting = null;
               }

               // The list held by the LiveData is changed in place and then posted again. A new
               // list is used only when none has been set yet.
               ArrayList callers =  ((MutableLiveData) callersModel.callers).getValue() != null?
                       (ArrayList) ((MutableLiveData) callersModel.callers).getValue(): new ArrayList();
               ArrayList arrayList = callers;
               if (callers != null && null != qCallerWaiting) {
                     if(qCallerWaiting.remove.equalsIgnoreCase("yes") || qCallerWaiting.entryStatus.equalsIgnoreCase( "dispatching")){
                        Log.d("CALL_CENTER", "processCallersWaiting: Removing the caller: " + callerObject);
                        arrayList.remove(qCallerWaiting);
                     }
                     else
                     if(!arrayList.contains(qCallerWaiting)){
                        Log.d("CALL_CENTER", "processCallersWaiting: Adding the caller: " + callerObject);
                        arrayList.add(qCallerWaiting);
                     }
                  ((MutableLiveData) callersModel.callers).postValue(arrayList);
                  ((MutableLiveData) callersModel.count).postValue(arrayList.size());
               } else {
                  StringBuilder logMessage = new StringBuilder("processCallersWaiting: waiting list is null: ");
                  boolean isNull;
                  if (callers == null) {
                     isNull = true;
                  } else {
                     isNull = false;
                  }

                  StringBuilder logMessageTail = logMessage.append(isNull).append(" or caller waiting is null: ");
                  if (qCallerWaiting == null) {
                     isNull = true;
                  } else {
                     isNull = false;
                  }

                  Log.d("CALL_CENTER", logMessageTail.append(isNull).toString());
               }
            } else {
               Log.d("CALL_CENTER", "processCallersWaiting: Response was null");
               ((MutableLiveData) callersModel.callers).postValue(new ArrayList());
               ((MutableLiveData) callersModel.count).postValue(0);
            }
         }

         return;
      }
      // The first argument is logged as an `EngineIOException`. If that cast fails, it is tried as
      // a `RequestHandler`; if that also fails, the second cast error itself is logged.
      case 10:
         try {
            EngineIOException socketError = (EngineIOException)((Object[])this.payload)[0];
            Logger2.log("LinphoneActivity", "socket Error connecting, error: " + socketError.getMessage() + ", transport: " + socketError.transport);
         } catch (Exception e) {
            e.printStackTrace();

            try {
               Throwable req = (RequestHandler)((Object[])this.payload)[0];
               Logger2.log("LinphoneActivity", "socket Error connecting, error: " + req.getMessage() + ", toString: " + req);
            } catch (Exception e2) {
               Logger2.log("LinphoneActivity", "socket Error connecting, error: " + e2.getMessage() + ", toString: " + e2);
            }
         }

         return;
      case 11:
         this.handleNewMessage();
         return;
      // Kinds 12–14 only hop to the UI thread, passing this task to `CacheClearTask` kinds 7, 8
      // and 9.
      case 12:
         ((LinphoneSocketListener)this.target).activity.runOnUiThread(new CacheClearTask(7, this));
         return;
      case 13:
         ((LinphoneSocketListener)this.target).activity.runOnUiThread(new CacheClearTask(8, this));
         return;
      case 14:
         ((LinphoneSocketListener)this.target).activity.runOnUiThread(new CacheClearTask(9, this));
         return;
      // Runs on the UI thread when posted by kind 16. Its target is that kind-16 task, reached
      // through its own target to get the activity. `setValue` needs the main thread, and a null
      // payload publishes an empty map.
      case 15: {
         DualLiveDataViewModel dualLiveDataViewModel = ((LinphoneSocketListener)(
                 (EventTask)this.target).target
         ).activity.dualViewModel;
         if (dualLiveDataViewModel != null) {
            if (this.payload == null) {
               dualLiveDataViewModel.error.setValue(new HashMap());
            } else {
               dualLiveDataViewModel.error.setValue((Map) this.payload);
            }
         }
         return;
      }
      // The payload's first element is the array of users currently online. The map that replaces
      // `onlineUsers` holds only these users, each set to true, so anyone missing from the array
      // is no longer listed as online.
      case 16:
         try {
            if (!UserSession.isContactsEnabled(
                    ((LinphoneSocketListener)this.target).activity)
            ) {
               Logger2.log("LinphoneActivity",
                       "User contacts disabled, skipping availability update");
               return;
            }
            JSONArray availableUsers = (JSONArray)((Object[])this.payload)[0];
            HashMap<String, Boolean> availability = new HashMap<String, Boolean>();
            for (int counter = 0; counter < availableUsers.length(); counter++) {
               availability.put(availableUsers.get(counter).toString(), true);
            }
            ContactCallEntry.onlineUsers = availability;
            for (String key : availability.keySet()) {
               if (key != null && availability.containsKey(key)) {
                  LinphoneActivity.updateAvailability(
                          ((LinphoneSocketListener)this.target).activity, key,
                          availability.get(key)
                  );
               }
            }
            ((LinphoneSocketListener)this.target).activity.runOnUiThread(
                    new EventTask(
                            this, 15, availability)
            );
         } catch (Exception e_availability1) {
            e_availability1.printStackTrace();
         }
         return;
      // Presence JSON without `aor_user` is ignored. The raw object is cached before `presence` is
      // read, so a missing `presence` throws after the cache was already updated.
      case 17:
         try {
            JSONObject presenceJson = (JSONObject)((Object[])this.payload)[0];
            if (!UserSession.isContactsEnabled(((LinphoneSocketListener)this.target).activity)) {
               Logger2.log("LinphoneActivity", "User contacts disabled, skipping presence update");
               return;
            }
            if (presenceJson.has("aor_user")) {
               LinphoneActivity.presenceCache.put(presenceJson.getString("aor_user"), presenceJson);
               String aorUser = presenceJson.getString("aor_user");
               String presenceValue = presenceJson.getString("presence");
               LinphoneActivity.updatePresence(((LinphoneSocketListener)this.target).activity, aorUser, presenceValue);
               ((LinphoneSocketListener)this.target).activity.runOnUiThread(new android.support.v4.media.e_2(this, aorUser, presenceValue, 20));
            }
            return;
         } catch (Exception e_presence) {
            e_presence.printStackTrace();
         }
         return;
      // `Looper.prepare` throws if this thread already has a looper, so this kind must run on a
      // worker thread that has none.
      case 18: {
         Looper.prepare();
         String userString = UserSession.getUser() + "@" + UserSession.getDomain();
         String baseUrl = UserSession.getBaseUrl();
         String callId = "mobileClick2Call_" + UserSession.getDomain() + "_" + System.currentTimeMillis();
         String destinationNumber = (String)this.payload;
         LinphoneManager instance = (LinphoneManager)this.target;
         String destinationParsed = "sip:" + destinationNumber + "@" + baseUrl.replaceAll("https://", "").replaceAll("/ns-api/", "");
         String userWithDomain = "sip:" + LinphoneActivity.currentSipUser + "@" + UserSession.getDomain();
         // Without a SIP user, no call is placed; a message is shown only if the user is
         // registered.
         if (LinphoneActivity.currentSipUser == null || LinphoneActivity.currentSipUser.equals("")) {
            if (LinphoneActivity.isRegistered()) {
               LinphoneActivity activity = LinphoneActivity.instance;
               String string = instance.context.getString(2131952218);
               activity.showMessage(-1, string);
            }
         } else {
            try {
               // Each value is URL-encoded before going into the form body, so `sip:5551234@host`
               // becomes `sip%3A5551234%40host`. The call id is left as it is.
               userString = URLEncoder.encode(userString, StandardCharsets.UTF_8);
               userWithDomain = URLEncoder.encode(userWithDomain, StandardCharsets.UTF_8);
               destinationParsed = URLEncoder.encode(destinationParsed, StandardCharsets.UTF_8);
            } catch (Exception e_urlencode1) {
               e_urlencode1.printStackTrace();
            }
            String url = "call";
            String endurl = "call";
            String data = "callid=" + callId + "&uid=" + userString + "&origination=" + userWithDomain + "&destination=" + destinationParsed;
            String userAgent = VolleyUtility.buildUserAgent(instance.callContext);
            ApiClient.request(url, endurl, data, userAgent, true);
            try {
               // This blocks the worker thread for two seconds after the request is sent and
               // before the progress dialog is dismissed.
               Thread.sleep(2000L);
            } catch (Exception e_sleep2) {
               e_sleep2.printStackTrace();
            }
            instance.progressDialog.dismiss();
         }
         return;
      }
      // Runs on a connectivity change. It returns at once if a network is connected. Otherwise it
      // ends all calls, unregisters the phone account, and turns each pending incoming-call
      // notification into a missed-call notification before clearing both registries.
      case 19: {
         ConnectivityManager connectivityManager = (ConnectivityManager)((Context)this.payload).getSystemService("connectivity");
         if (connectivityManager != null) {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
               return;
            }
         }

         Logger2.log("LinphoneService Network Change", "NOT CONNECTED !!");
         Core core = LinphoneManager.getCore();
         String remoteNumber = null;
         String lastCallId = null;
         if (core != null) {
            try {
               // The remote number and call id are read before `terminateAllCalls`, while a call
               // still exists. If there is no current call, the first call is used.
               if (core.getCallsNb() > 0) {
                  Call currentCall;
                  if (core.getCurrentCall() != null) {
                     currentCall = core.getCurrentCall();
                  } else {
                     currentCall = core.getCalls()[0];
                  }

                  remoteNumber = Contact.normalizeNumber(currentCall.getRemoteAddress().asStringUriOnly());
                  lastCallId = currentCall.getCallLog().getCallId();
               }

               core.terminateAllCalls();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         TelephonyConnectionManager.unregisterPhoneAccount(LinphoneService.class);
         CallTracker.getInstance().clear();
         UserSession.instance.unusedList.clear();
         NotificationManagerCompat canceller = NotificationManagerCompat.from((Context)this.payload);

         // Entries are only read inside the loops, and both maps are cleared afterwards, so the
         // key sets are never changed while being iterated.
         for (String fromUid : (Set<String>) CallNotificationRegistry.incomingNotifications.keySet()) {
            Logger2.log("LinphoneService", "Rejecting incoming call notification for call id " + (String)CallNotificationRegistry.incomingNotifications.get(fromUid));
            canceller.cancel(ContactUtils.notificationId((String)CallNotificationRegistry.incomingNotifications.get(fromUid)));
            String caller;
            // An empty or null key falls back to the remote number of the ended call, which is
            // null when no call existed.
            if (fromUid != null && !fromUid.equals("")) {
               caller = fromUid;
            } else {
               caller = remoteNumber;
            }

            String displayName;
            if (ContactLookup.findContact(caller) != null) {
               displayName = DisplayNameFormatter.format(ContactLookup.findContact(caller).getDisplayName(((LinphoneService)((ServiceHolder)this.target).service).getApplicationContext()));
            } else {
               displayName = DisplayNameFormatter.format(caller);
            }

            // If no contact and no formatted number give a name, a string resource is used as the
            // display name.
            if (displayName == null || displayName.equals("")) {
               displayName = ((LinphoneService)((ServiceHolder)this.target).service).getString(2131952912);
            }

            Logger2.log("LinphoneService", "Displaying missed call notification because of network state change");
            LinphoneService service = (LinphoneService)((ServiceHolder)this.target).service;
            String title = service.getString(2131952363);
            String text = ((LinphoneService)((ServiceHolder)this.target).service).getString(2131952364) + " " + displayName;
            Logger2.log("LinphoneService", "Missed call notification, title: " + title + ", message: " + text + ", from uid: " + fromUid + ", call id: " + lastCallId);
            // Every notification shown here gets the same call id, the one from the call read
            // above.
            NotificationUtility.showMissedCallNotification(service, title, text, fromUid, lastCallId);
            CallHistoryFragment.showMissedCallBadge(service.getApplicationContext());
         }

         for (String pendingKey : (Set<String>) CallNotificationRegistry.pendingCalls.keySet()) {
            Logger2.log("LinphoneService", "Rejecting incoming call notification for call id " + (String)CallNotificationRegistry.pendingCalls.get(pendingKey));
            canceller.cancel(ContactUtils.notificationId((String)CallNotificationRegistry.pendingCalls.get(pendingKey)));
         }

         CallNotificationRegistry.incomingNotifications.clear();
         CallNotificationRegistry.pendingCalls.clear();
         // When this flag is set, the service is stopped and the flag is reset, so this happens at
         // most once until the flag is set again.
         if (MyFirebaseMessagingService.debugEnabled) {
            LinphoneService.stopServiceByName(LinphoneService.class.getName());
            MyFirebaseMessagingService.debugEnabled = false;
         }

         return;
      }
      case 20: {
         String urlString = StringFormatter.format("mode=registered_endpoint&noNDP=yes&user=" , UserSession.getUser(), "&domain=", UserSession.getDomain());
         CallActivity instance = (CallActivity)this.target;
         // A new device read starts only if no request is pending. The UI hop below happens either
         // way.
         if (instance.pendingRequest == null) {
            instance.pendingRequest = ApiClient.request("device", "read", urlString, VolleyUtility.buildUserAgent(instance), true);
         }

         ((Activity)this.payload).runOnUiThread(new CacheClearTask(14, this));
         return;
      }
      // The payload must contain " |". The text before it is kept, with everything except letters,
      // digits, `_`, `?` and `-` removed. For example, "555-123 (4) | Mobile" becomes "555-1234".
      // Without " |", `substring` throws out of `run`.
      case 21: {
         Random random = new Random();
         String username = UserSession.getUser();
         String domain = UserSession.getDomain();
         String destinationNumber = (String)this.payload;
         destinationNumber = destinationNumber.substring(0, destinationNumber.indexOf(" |")).replaceAll("[^A-Za-z0-9_?-]+", "");
         // The random suffix keeps repeated move requests from sharing a call id.
         String callId = "switchPhone_" + domain + "_" + Math.abs(random.nextInt(Integer.MAX_VALUE));
         String requestData = "callid=" + callId + "&uid=" + username + "@" + domain
                 + "&origination=" + destinationNumber + "&destination=sip:MoveMyCall@" + domain;
         CallActivity instance = (CallActivity)this.target;
         // Unlike kind 20, this replaces any pending request unconditionally.
         instance.pendingRequest = ApiClient.request("call", "call", requestData,
                 VolleyUtility.buildUserAgent(instance), true);
         return;
      }
      // Logs the first argument, or "null" when there are no arguments; any exception while
      // logging is caught.
      case 22:
         try {
            Logger2.log("CallActivity", "socket Error connecting, error: " +
                    (this.payload != null && ((Object[])this.payload).length > 0 ?
                    ((Object[])this.payload)[0].toString() : "null"));
         } catch (Exception e_socket2) {
            e_socket2.printStackTrace();
         }
         return;
      // The presence object is the first argument, and `CallActivity` applies it directly.
      case 23:
         try {
            Logger2.log("CallActivity", "Presence update posting...");
            CallActivity activity = ((CallActivityListener)this.target).activity;
            JSONObject presenceJson = (JSONObject)((Object[])this.payload)[0];
            activity.updatePresence(presenceJson);
         } catch (Exception e_presence_call) {
            e_presence_call.printStackTrace();
         }
         return;
      // Only the integer part of the quality is compared. For example, going from 3.7 to 3.2 keeps
      // level 3 and leaves the icon alone, while 4.2 switches to the highest icon and stores 4.
      default: {
         // Refresh the call quality icon once a second while the status view is updating
         Call currentCall = (Call)this.payload;
         // A null call ends the poll without re-posting.
         if (currentCall == null) {
            ((StatusFragment)this.target).currentCall = null;
         } else {
            float quality = currentCall.getCurrentQuality();
            if ((int)quality != ((StatusFragment)this.target).lastQuality) {
               if (quality >= 4.0F) {
                  ((StatusFragment)this.target).qualityIcon.setImageResource(2131230916);
               } else if (quality >= 3.0F) {
                  ((StatusFragment)this.target).qualityIcon.setImageResource(2131230915);
               } else if (quality >= 2.0F) {
                  ((StatusFragment)this.target).qualityIcon.setImageResource(2131230914);
               } else if (quality >= 1.0F) {
                  ((StatusFragment)this.target).qualityIcon.setImageResource(2131230913);
               } else {
                  ((StatusFragment)this.target).qualityIcon.setImageResource(2131230912);
               }

               ((StatusFragment)this.target).lastQuality = (int)quality;
            }

            // Re-posting this same task keeps polling the call captured at construction; when
            // updating stops, the fragment's call reference is cleared.
            if (((StatusFragment)this.target).updating) {
               ((StatusFragment)this.target).rootView.postDelayed(this, 1000L);
            } else {
               ((StatusFragment)this.target).currentCall = null;
            }
         }

         return;
      }
      }
   }


}
