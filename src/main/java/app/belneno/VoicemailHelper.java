/*
 * Builds voicemail requests (fetch a page, forward, update or delete) as parameter maps for the
 * server and handles their results by request type: case 0 parses a fetched page, case 1 parses a
 * refresh, and cases 2 and 3 only log. Both parsers turn a JSON object keyed by voicemail index
 * into VoicemailRecord lists, hand them to a store task on LinphoneActivity.u0 and tell
 * VoicemailFragment which lists to redraw. Paging state is shared through the static nextPageStart
 * map and loadedCount, which fetchVoicemails resets before processVoicemails fills them. The class
 * also carries standalone static helpers: a binary search over newline-separated rules, hex
 * decoding, packet encoding, TLS name mapping, padding removal and byte copying, plus factory,
 * logger and exception-rethrow implementations.
 */
package app.belneno;

import checks.Preconditions;

import okhttp3.TlsVersion;

import storage.Session;

import app.db.DatabaseConfiguration;
import app.db.OpenHelper;
import app.db.OpenHelperFactory;

import views.VoicemailViewImpl;

import okio.ByteString;

import app.calls.VoicemailFragment;

import android.content.Context;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import app.session.UserSession;
import app.session.VoicemailRecord;
import app.session.Contact;

import app.dialogs.VoicemailStoreTask;

import app.support.BackgroundTask;

import app.viewmodel.VoicemailViewModel;

import errors.UndeclaredThrower;
import errors.WrappedException;

import logapi.LoggerFactory;
import logapi.LevelLogger;

import logging.Logger2;

import okhttp3.internal.Util;

import app.text.StringFormatter;

import hex.HexDigits;


import io.socket.parser.Packet;
import io.socket.parser.IOParser;

import app.contacts.ContactUtils;

import logimpl.LoggerImpl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Helper class for voicemail
 **/
public final class VoicemailHelper
    implements StringCallback,
        ErrorCallback,
        ResponseCallback,
        OpenHelperFactory,
        LoggerFactory,
        UndeclaredThrower {
  /**
   * Shared instance, created on the first getInstance call.
   */
  public static VoicemailHelper instance;
  /**
   * Per folder, the offset sent as "start" when a fetch continues; a fresh load sets it to the
   * page size of 20 and it grows by 20 after each parsed continuation page.
   */
  public static final HashMap<String, Integer> nextPageStart = new HashMap<>();
  /**
   * -1 while a fetch is pending, set to 0 when processVoicemails starts parsing, then raised once
   * per record parsed successfully; the failure path also leaves it at 0.
   */
  public static int loadedCount = -1;

  /**
   * Returns the shared instance, creating it only when none exists yet.
   */
  public static VoicemailHelper getInstance() {
    if (instance == null) {
      instance = new VoicemailHelper();
    }
    return instance;
  }

  /**
   * Forward the voicemail
   *
   * @param context the context
   * @param vm      the voicemail
   * @param user    the user to forward to
   * @param type    the type of voicemail
   */
  public void forwardVoicemail(Context context, VoicemailRecord vm, String user, String type) {
    // Parameters
    HashMap<String, String> params = StringFormatter.mapOf("object", "audio", "action", "update");
    params.put("format", "json");
    params.put("owner_domain", UserSession.getDomain());
    params.put("owner", UserSession.getUser());
    // type must be non-null, because equals is called on it below; "new" and "vmail/new" are sent
    // as "vmail/new", and any other value, for example "trash", is sent as "vmail/save".
    params.put("index", vm.index);

    // Set the type
    if (type.equals("new") || type.equals("vmail" + "/new")) {
      params.put("type", "vmail" + "/new");
    } else {
      params.put("type", "vmail" + "/save");
    }

    // The user this voicemail is forwarded to.
    params.put("forward", user);
    // The request type 2 passed below is the value onResult and onError switch on; their case 2
    // branches only log forward results.
    Logger2.logDebug("VoicemailHelper - forward", params.toString());

    // Send the request
    VolleyUtility.sendRequestWithData(
        context,
        UserSession.instance.baseUrl,
        params,
        this,
        this,
        this,
        2,
        new ArrayList<>());
  }

  /**
   * Fetches a page of voicemails of the given type
   *
   * @param context      the context
   * @param displayName  the type of voicemail to fetch
   * @param continueLoad if we want to continue loading from the next page
   */
  public void fetchVoicemails(Context context, String displayName, String continueLoad) {
    // Without a context nothing is sent; continueLoad must be non-null, since equals is called on
    // it next.
    if (context == null) return;

    // Only the exact string "true" counts as a continuation; "TRUE" or "yes" start a fresh load.
    boolean load = continueLoad.equals("true");
    // Set parameters
    HashMap<String, String> params = StringFormatter.mapOf("object", "audio", "action", "read");
    params.put("format", "json");
    params.put("domain", UserSession.getDomain());
    params.put("user", UserSession.getUser());
    params.put("type", displayName);

    // Set the index
    if (load) {
      // A continuation resumes from this folder's stored offset, or 20 if none is stored; after a
      // fresh load this is 20, and after one parsed continuation it is 40.
      params.put("start", Integer.toString(nextPageStart.getOrDefault(displayName, 20)));
    } else {
      // A fresh load starts at 0 and resets the offset to 20, so the next continuation asks for
      // the second page of 20.
      params.put("start", "0");
      nextPageStart.put(displayName, 20);
    }

    // The page size of 20 matches the step by which processVoicemails advances nextPageStart.
    params.put("limit", Integer.toString(20));

    // Folder type first, load flag second; onResult case 0 reads them back by these positions.
    ArrayList<String> data = new ArrayList<>();
    data.add(displayName);
    data.add(continueLoad);

    // Marks that no result has been parsed yet for this fetch.
    loadedCount = -1;

    // The request work is handed to the LinphoneActivity.t0 executor with code 5, so it runs off
    // the calling thread.
    LinphoneActivity.t0.submit(
        new BackgroundTask(
            this, params, data, context, 5));
  }

  /**
   * Handles a successful response for the given request type.
   *
   * @param secondaryCallbackData the voicemail type, followed by the load flag for fetches
   */
  @Override
  public void onResult(int requestType, Object secondaryCallbackData, String response) {

    // We want to know the type of request that returned
    switch (requestType) {
      // Fetch result; a null response is logged and nothing else changes, so loadedCount stays at
      // -1.
      case 0:
        if (response == null) {
          Logger2.logDebug("VoicemailHelper", "Volley Response Voicemails is empty");
          return;
        }
        Logger2.logDebug("VoicemailHelper", "Volley Response Get Voicemail is not null, calling processVoicemails");

        try {
          // Unchecked cast; if the callback data has another shape, the exception is caught below
          // and only printed.
          ArrayList<String> data = ((ArrayList<String>) secondaryCallbackData);
          String type = (data.get(0));
          // the load flag is passed as a string
          boolean load = (data.get(1)).equals("true");
          // data.get(1) is the string flag set in fetchVoicemails; processVoicemails advances
          // paging only when it is "true".
          processVoicemails(response, type, load);
          return;

        } catch (Exception e) {
          e.printStackTrace();
        }

        return;
      // Update or delete result: only logged; no list is redrawn here.
      case 3:
        if (response != null) {
          Logger2.warn("Volley Response Update/Delete Voicemail is not null");
        }
        return;
      // Forward result: only logged.
      case 2:
        if (response != null) {
          Logger2.warn("Volley Response Forward Voicemail is not null");
        }
        return;

      // Refresh result: only a non-null response is parsed, using the folder type in position 0 of
      // the callback data.
      case 1:
        if (response != null) {
          Logger2.warn("Volley Response Refresh Voicemail is not null");
          try {
            ArrayList<String> data = ((ArrayList<String>) secondaryCallbackData);
            String type = data.get(0);
            handleVoicemailUpdate(response, type);
            return;

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return;

      // Other request types are ignored.
      default:
        return;
    }
  }

  /**
   * Stores the refreshed voicemails of the given type and updates the view.
   *
   * @param response      the server response
   * @param voicemailType the type of voicemail
   */
  public synchronized void handleVoicemailUpdate(String response, String voicemailType) {

    // With nothing to parse, the list for this type is only redrawn: "vmail/save" maps to 1,
    // "vmail/new" maps to 0, and any other type, including "trash", maps to 2.
    if (response == null || response.isEmpty()) { // if the response is empty
      // nothing to parse, just refresh the list of this type
      switch (voicemailType) {
        case "vmail/save":
          VoicemailFragment.getInstance().onVoicemailUpdate(1);
          break;
        case "vmail/new":
          VoicemailFragment.getInstance().onVoicemailUpdate(0);
          break;
        default:
          VoicemailFragment.getInstance().onVoicemailUpdate(2);
          break;
      }
    } else {
      // Without the fragment there is no view model to store the records in.
      VoicemailFragment voicemailFragment = VoicemailFragment.getInstance(); // Get the current instance of the VoicemailFragment Class
      if(voicemailFragment == null) return; // Without the fragment there is no view to update

      try {
        // The response is a JSON object whose keys are voicemail indexes and whose values describe
        // one voicemail each.
        JSONObject voicemailResponse = new JSONObject(response);
        Iterator<String> keys = voicemailResponse.keys();

        ArrayList<VoicemailRecord> vmArrayList = new ArrayList<>();
        // Each entry has its own try, so one malformed entry is skipped and the rest are still
        // parsed.
        while (keys.hasNext()) {
          try {
            String key = keys.next();
            JSONObject voicemail = voicemailResponse.getJSONObject(key);

            String voiceMailRecord_callerName = "";
            String voiceMailRecord_callerID = "";
            String voiceMailRecord_timeStamp = "";
            String voiceMailRecord_transcript = "";

            // Sometimes there isn't these keys
            if (voicemail.has("FromName")) {
              // Optional fields fall back to the empty strings set above.
              voiceMailRecord_callerName = voicemail.getString("FromName");
            }

            if (voicemail.has("FromUser")) {
              voiceMailRecord_callerID = voicemail.getString("FromUser");
            }

            if (voicemail.has("RecordTime")) {
              voiceMailRecord_timeStamp = voicemail.getString("RecordTime");
            }

            if (voicemail.has("transcription")) {
              voiceMailRecord_transcript = voicemail.getString("transcription");
            }

            // A blank or whitespace-only transcript is replaced by the localized no_transcription
            // text, or by a literal when the fragment is gone.
            if (voiceMailRecord_transcript.trim().equals("")) {
              if (VoicemailFragment.getInstance() != null)
                voiceMailRecord_transcript = VoicemailFragment.getInstance().getString(R.string.no_transcription);
              else
                voiceMailRecord_transcript = "Transcript unavailable";
            }

            // A missing RecordTime leaves an empty string, on which normalizeTime throws; the
            // entry catch then drops this voicemail.
            voiceMailRecord_timeStamp = normalizeTime(voiceMailRecord_timeStamp);
            // length and remotepath are required: getString throws when they are absent, and the
            // entry is dropped.
            String voiceMailRecord_len = voicemail.getString("length");

            String voiceMailRecord_remotePath = voicemail.getString("remotepath");
            // Forwarded is true whenever the key exists, whatever its value.
            boolean voiceMailRecord_forwarded =
                    voicemail.has("VmailForwarded"); // TODO see if empty or not

            // The JSON key is kept in the record together with the folder type passed in.
            VoicemailRecord record =
                    new VoicemailRecord(
                            voiceMailRecord_callerName,
                            voiceMailRecord_timeStamp,
                            voiceMailRecord_len,
                            voiceMailRecord_remotePath,
                            voiceMailRecord_callerID,
                            voiceMailRecord_transcript,
                            key,
                            voiceMailRecord_forwarded,
                            voicemailType);

            // Only entries that reached this point are stored.
            vmArrayList.add(record);

          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Records are stored only while both the fragment and its view model exist; the store task
        // with code 24 runs on the LinphoneActivity.u0 executor.
        if(VoicemailFragment.getInstance() != null) {
          VoicemailViewModel viewModel = VoicemailFragment.getInstance().viewModel;

          if(viewModel != null) {
            com.google.gson.internal.e_2 voicemailStore = viewModel.store;
            LinphoneActivity.u0.execute(
                    new VoicemailStoreTask(
                            voicemailStore,
                            24,
                            vmArrayList
                    ));
          }
        }

      } catch (Exception e) {
        // Invalid JSON ends up here; the redraw below still runs.
        e.printStackTrace();
      }

      // update UI
      switch (voicemailType) {
        // Unlike the empty-response branch, types other than these three are not redrawn here.
        case "vmail/save":
          VoicemailFragment.getInstance().onVoicemailUpdate(1);
          break;
        case "vmail/new":
          VoicemailFragment.getInstance().onVoicemailUpdate(0);
          break;
        case "trash":
          VoicemailFragment.getInstance().onVoicemailUpdate(2);
          break;
      }
    }
  }

  /**
   * Parses one fetched page into records, stores them, advances the paging offset for
   * continuations and redraws all three lists; on any failure in the outer block it marks the
   * fetched folder as exhausted instead.
   */
  public synchronized void processVoicemails(
      String response, String voicemailType, boolean loadingOldVoicemails) {
    VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
    Logger2.logDebug("VoicemailHelper", "processVoicemails: type: " + voicemailType);
    // Without a fragment nothing is parsed and loadedCount keeps the -1 set by fetchVoicemails.
    if (voicemailFragment == null) return;

    // The view index is used only in the failure path; unknown types fall back to 0, the
    // new-voicemail list.
    int type =
        switch (voicemailType) {
          case "vmail/new" -> 0;
          case "vmail/save" -> 1;
          case "trash" -> 2;
          default -> 0;
        };
    Logger2.logDebug("VoicemailHelper", "processVoicemails: Getting voicemails for type: " + type);

    if (response != null) {
      Logger2.logDebug("VoicemailHelper", "processVoicemails: response is not null ");
    } else {
      Logger2.logDebug("VoicemailHelper", "processVoicemails: response is null ");
    }

    try {

      // An empty JSON array is not a JSON object, so "[]" is treated as an empty object and yields
      // zero records; a null response fails at trim and goes to the catch below.
      JSONObject voicemailResponse = new JSONObject();

      if (!response.trim().equals("[]")) {
        voicemailResponse = new JSONObject(response);
      }
      // Counting restarts at 0 for this page before any entry is read.
      loadedCount = 0;

      Iterator<String> keys = voicemailResponse.keys();

      ArrayList<VoicemailRecord> vmArrayList = new ArrayList<>();
      while (keys.hasNext()) {
        try {
          String key = keys.next();

          JSONObject voicemail = voicemailResponse.getJSONObject(key);

          String voiceMailRecord_callerName = "";
          String voiceMailRecord_callerID = "";
          String voiceMailRecord_timeStamp = "";
          String voiceMailRecord_transcript = "";

          // Sometimes there isn't these keys
          if (voicemail.has("FromName")) {
            voiceMailRecord_callerName = voicemail.getString("FromName");
          }

          if (voicemail.has("FromUser")) {
            voiceMailRecord_callerID = voicemail.getString("FromUser");
          }

          if (voicemail.has("RecordTime")) {
            voiceMailRecord_timeStamp = voicemail.getString("RecordTime");
          }

          if (voicemail.has("transcription")) {
            voiceMailRecord_transcript = voicemail.getString("transcription");
          }

          // Determing if voicemail belongs to contact and if so set it
          Contact contact = ContactLookup.findContact(DisplayNameFormatter.format(voiceMailRecord_callerID));
          if (contact != null) {
            voiceMailRecord_callerName = contact.getDisplayName(voicemailFragment.getContext());
          }

          // Any exception while reading the string resource also falls back to the literal.
          if (voiceMailRecord_transcript.trim().equals("")) {
            try {
              if (VoicemailFragment.getInstance() != null)
                voiceMailRecord_transcript = VoicemailFragment.getInstance().getString(R.string.no_transcription);
              else
                voiceMailRecord_transcript = "Transcript unavailable";
            } catch (Exception e) {
              voiceMailRecord_transcript = "Transcript unavailable";
            }
          }
          // As in handleVoicemailUpdate, an empty timestamp makes normalizeTime throw, and the
          // entry is dropped and not counted.
          voiceMailRecord_timeStamp = normalizeTime(voiceMailRecord_timeStamp);
          String voiceMailRecord_len = voicemail.getString("length");

          String voiceMailRecord_remotePath = voicemail.getString("remotepath");
          boolean voiceMailRecord_forwarded =
              voicemail.has("VmailForwarded"); // TODO see if empty or not

          VoicemailRecord record =
              new VoicemailRecord(
                  voiceMailRecord_callerName,
                  voiceMailRecord_timeStamp,
                  voiceMailRecord_len,
                  voiceMailRecord_remotePath,
                  voiceMailRecord_callerID,
                  voiceMailRecord_transcript,
                  key,
                  voiceMailRecord_forwarded,
                  voicemailType);

          vmArrayList.add(record);

          // Counts only records built without error: 20 keys with 2 malformed entries give 18.
          loadedCount++;

        } catch (Exception e) {
          e.printStackTrace();
        }
      } // end While loop

      // store voicemails
      if(VoicemailFragment.getInstance() != null) {
        // Records are handed to the store only while the fragment still has a view model.
        VoicemailViewModel viewModel = VoicemailFragment.getInstance().viewModel;

        if(viewModel != null) {
          com.google.gson.internal.e_2 voicemailStore = viewModel.store;
          LinphoneActivity.u0.execute(
                  new VoicemailStoreTask(
                          voicemailStore,
                          24,
                          vmArrayList
                  ));
        }
      }
      // Only continuations advance the offset, by one page: 20 becomes 40; a fresh load keeps the
      // 20 set by fetchVoicemails.
      if (loadingOldVoicemails) nextPageStart.put(voicemailType, nextPageStart.getOrDefault(voicemailType, 20) + 20);
      // All three lists are redrawn, not only the one that was fetched.
      VoicemailFragment.getInstance().onVoicemailUpdate(0);
      VoicemailFragment.getInstance().onVoicemailUpdate(1);
      VoicemailFragment.getInstance().onVoicemailUpdate(2);
    } catch (Exception e) {
      // The object is null, do whatever to display "no voicemails"
      e.printStackTrace();
      // Any exception in the block above, such as malformed JSON or a null response, lands here.
      Logger2.logInfo("VoicemailHelper", "The object is null, do whatever to display 'no voicemails'");
      // Only the fetched folder is marked exhausted and redrawn; an unknown type counts as new
      // voicemails.
      switch (type) { // update is done based on type of voicemail
        case 0 -> {
          loadedCount = 0;
          VoicemailFragment.noMoreNewVoicemails = true; // this lets the task know that no more are
          // available
          VoicemailFragment.getInstance().onVoicemailUpdate(0);
        }
        case 1 -> {
          loadedCount = 0;
          VoicemailFragment.noMoreSavedVoicemails = true; // this lets the task know that no more are
          // available
          VoicemailFragment.getInstance().onVoicemailUpdate(1);
        }
        case 2 -> {
          loadedCount = 0;
          VoicemailFragment.noMoreTrashVoicemails = true; // this lets the task know that no more are
          // available
          VoicemailFragment.getInstance().onVoicemailUpdate(2);
        }
      }
    }
  }

  /**
   * Updates or deletes the given voicemail
   *
   * @param context the context
   * @param vm      the voicemail
   * @param action  the action to perform
   * @param type    the type of voicemail
   */
  public void updateDeleteVoicemail(Context context, VoicemailRecord vm, String action, String type) {
    // Without a context no request is sent.
    if (context == null) return;
    // action and type go to the server as given, unlike forwardVoicemail, which maps type to
    // vmail/new or vmail/save.
    HashMap<String, String> params = StringFormatter.mapOf("object", "audio", "action", action);
    params.put("type", type);
    params.put("owner_domain", UserSession.getDomain());
    params.put("owner", UserSession.getUser());
    params.put("index", vm.index);
    Logger2.logDebug("VoicemailHelper - updateDelete", params.toString());

    // Request type 3 routes the result to the update/delete branches of onResult and onError.
    VolleyUtility.sendRequestWithData(
        context,
        UserSession.instance.baseUrl,
        params,
        this,
        this,
        this,
        3,
        new ArrayList<Object>());
  }

  @Override
  public void onResponse(
          NetworkResponse response,
          int requestType,
          Object secondaryCallbackData
  ) {
    // Only logs the status code and headers; no state changes.
    Logger2.logDebug("Volley response code", response.statusCode + response.headers.toString());
  }

  @Override
  public void onError(VolleyError error, int requestType, Object secondaryCallbackData) {
    // need to update view
    VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
    // The fragment's current list is redrawn before any logging, so the view refreshes even when
    // error is null.
    if (voicemailFragment != null) {
      voicemailFragment.onVoicemailUpdate(VoicemailFragment.voicemailType);
    }

    // We want to know the type of request that returned
    switch (requestType) {
      case 0:
        // An error without an HTTP response is not logged.
        if (error == null) return;
        if (error.networkResponse == null) return;
        // The headers are logged together with the message when present; otherwise the message
        // alone, if any.
        Map<String, String> errorDetails = error.networkResponse.headers;
        if (errorDetails != null) {
          Logger2.logError("Volley Error Voicemails", error.getMessage() + " " + errorDetails.toString());
        } else if (error.getMessage() != null) {
          Logger2.logError("Volley error voicemails", error.getMessage());
        }
        Logger2.logError("VoicemailHelper", "Volley error voicemails" + error.getMessage());

        return;
      // Update/delete errors are logged the same way.
      case 3:
        if (error == null) return;
        if (error.networkResponse == null) return;
        errorDetails = error.networkResponse.headers;
        if (errorDetails != null) {
          Logger2.logError(
              "Volley Error Update/Delete Voicemail", error.getMessage() + " " + errorDetails.toString());
        } else if (error.getMessage() != null) {
          Logger2.logError("Volley error update/delete voicemail", error.getMessage());
        }
        return;

      // Forward errors are logged the same way.
      case 2:
        if (error == null) return;
        if (error.networkResponse == null) return;
        errorDetails = error.networkResponse.headers;
        if (errorDetails != null) {
          Logger2.logError(
              "Volley Error Forward Voicemail", error.getMessage() + " " + errorDetails.toString());
        } else if (error.getMessage() != null) {
          Logger2.logError("Volley error forward voicemail", error.getMessage());
        }
        return;

      // Refresh errors are logged the same way, with one more summary line below.
      case 1:
        if (error == null) return;
        if (error.networkResponse == null) return;
        errorDetails = error.networkResponse.headers;
        if (errorDetails != null) {
          Logger2.logError(
              "Volley Error Refresh Voicemail", error.getMessage() + " " + errorDetails.toString());
        } else if (error.getMessage() != null) {
          Logger2.logError("Volley error refresh voicemail", error.getMessage());
        }
        Logger2.logError("VoicemailHelper", "Volley error refresh voicemail" + error.getMessage());
        return;

      default:
    }
  }

  /**
   * The trimmed input needs at least 6 characters; an empty string makes charAt throw
   * StringIndexOutOfBoundsException.
   */
  public static String normalizeTime(String s) {

    String normalized = s.trim();

    // Colons at length-3 and length-6 mean seconds are present: "10:15:30" stays as it is, while
    // "at 10:15" has a space at length-6 and becomes "at 10:15:00"; any other string also gets
    // ":00" appended.
    if (normalized.charAt(normalized.length() - 3) == ':'
            && normalized.charAt(normalized.length() - 6) == ':') {
      // The time is already in 'hh:mm:ss' format
      return normalized;
    }

    // Append ':00' to convert 'hh:mm' to 'hh:mm:ss'
    normalized = normalized + ":00";

    return normalized;
  }

  /**
   * Binary search over the newline separated rules in {@code bytes} for the rule matching the
   * labels starting at {@code labelIndex}.
   */
  public static final String binarySearch(byte[] bytes, byte[][] labels, int labelIndex) {
    // bytes must hold rules sorted byte-wise, each ended by a newline (byte 10), including the
    // last; labels are compared as if joined with dots.
    byte[] wildcardLabel = {(byte) '*'};
    int high = bytes.length;
    int low = 0;
    while (low < high) {
      int mid;
      // Back up to the start of the line that holds the midpoint
      for (mid = (low + high) / 2; mid > -1 && bytes[mid] != (byte) 10; mid--) {}
      int lineStart = mid + 1;
      int lineLength = 1;
      int lineEnd;
      // Scans forward to this line's newline; without a final newline the scan runs past the
      // array.
      while (true) {
        lineEnd = lineStart + lineLength;
        if (bytes[lineEnd] == (byte) 10) {
          break;
        }
        lineLength++;
      }
      int ruleLength = lineEnd - lineStart;
      int currentLabel = labelIndex;
      boolean expectDot = false;
      int labelByteIndex = 0;
      int ruleByteIndex = 0;
      int compareResult;
      // Compares the dotted labels with the rule byte by byte as unsigned values, stopping at the
      // first difference, at the end of the rule, or after the last label.
      while (true) {
        int labelByte;
        if (expectDot) {
          // a dot separates the labels
          labelByte = 46;
          expectDot = false;
        } else {
          byte current = labels[currentLabel][labelByteIndex];
          byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
          // Masking with 0xff keeps bytes above 127 from comparing as negative numbers.
          labelByte = current & 0xff;
        }
        byte ruleByte = bytes[lineStart + ruleByteIndex];
        byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
        compareResult = labelByte - (ruleByte & 0xff);
        if (compareResult != 0) {
          break;
        }
        ruleByteIndex++;
        labelByteIndex++;
        if (ruleByteIndex == ruleLength) {
          break;
        }
        if (labels[currentLabel].length != labelByteIndex) {
          continue;
        }
        // The last label is used up, so the comparison ends here.
        if (currentLabel == labels.length - 1) {
          break;
        }
        currentLabel++;
        // -1 so that the increment after the dot comparison lands on byte 0 of the next label.
        labelByteIndex = -1;
        expectDot = true;
      }
      // A positive difference means the labels sort after this rule, so the search continues past
      // this line; a negative one falls through to high = mid.
      if (compareResult >= 0) {
        if (compareResult > 0) {
          low = lineEnd + 1;
          continue;
        }
        // The common prefix matched, so remaining lengths decide. Labels {"co","uk"} against rule
        // "co.uk" leave 0 and 0, so the rule is returned; against rule "co", 2 label bytes remain
        // against 0, so the labels sort after it and the search moves right.
        int ruleBytesLeft = ruleLength - ruleByteIndex;
        int labelBytesLeft = labels[currentLabel].length - labelByteIndex;
        currentLabel++;
        int labelCount = labels.length;
        for (; currentLabel < labelCount; currentLabel++) {
          labelBytesLeft += labels[currentLabel].length;
        }
        // More label bytes left means the search moves right; fewer means it falls through to
        // search left.
        if (labelBytesLeft >= ruleBytesLeft) {
          if (labelBytesLeft <= ruleBytesLeft) {
            Charset charset = StandardCharsets.UTF_8;
            return new String(bytes, lineStart, ruleLength, charset);
          }
          low = lineEnd + 1;
          continue;
        }
      }
      high = mid;
    }
    // No line matched exactly.
    return null;
  }

  public static ByteString decodeHex(String hex) {
    // Odd lengths are rejected, since each byte needs two hex characters.
    if (hex.length() % 2 != 0) {
      String message = "Unexpected hex string: ".concat(hex);
      throw new IllegalArgumentException(message.toString());
    }
    int byteCount = hex.length() / 2;
    byte[] result = new byte[byteCount];
    for (int index = 0; index < byteCount; index++) {
      int charIndex = index * 2;
      // The first character's digit value is shifted up 4 bits and the second's is added: digit
      // values 4 and 15 give 64 + 15 = 79.
      int highNibble = HexDigits.decodeHexDigit(hex.charAt(charIndex)) << 4;
      result[index] = (byte) (HexDigits.decodeHexDigit(hex.charAt(charIndex + 1)) + highNibble);
    }
    // The array is used only here, so the ByteString is its only holder.
    return new ByteString(result);
  }

  public static String encodeAsString(Packet packet) {
    // Packet type first, as a decimal string.
    StringBuilder builder = new StringBuilder("" + packet.type);
    int type = packet.type;
    // binary packet types carry the attachment count
    if (5 == type || 6 == type) {
      builder.append(packet.attachments);
      builder.append("-");
    }
    String namespace = packet.nsp;
    // A namespace is written with a trailing comma unless it is null, empty or "/".
    if (namespace != null && namespace.length() != 0 && !"/".equals(packet.nsp)) {
      builder.append(packet.nsp);
      builder.append(",");
    }
    int id = packet.id;
    // Negative ids are omitted; type 2, namespace "/chat", id 7 and data ["x"] encode as
    // 2/chat,7["x"].
    if (id >= 0) {
      builder.append(id);
    }
    Object data = packet.data;
    if (data != null) {
      // data is appended through its toString.
      builder.append(data);
    }
    // Logging goes through IOParser's logger name, so that logger's level decides whether this
    // message appears.
    Logger logger = Logger.getLogger(IOParser.class.getName());
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("encoded " + packet + " as " + builder);
    }
    return builder.toString();
  }

  public static ByteString encodeUtf8(String text) {
    // The ByteString holds the UTF-8 bytes of text; a null text throws at getBytes.
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ByteString byteString = new ByteString(bytes);
    byteString.utf8();
    return byteString;
  }

  public static TlsVersion tlsVersionForJavaName(String javaName) {
    // Maps Java protocol names to TlsVersion constants; a null name makes the string switch throw
    // NullPointerException.
    switch (javaName) {
      case "TLSv1.1":
        return TlsVersion.TLS_1_1;
      case "TLSv1.2":
        return TlsVersion.TLS_1_2;
      case "TLSv1.3":
        return TlsVersion.TLS_1_3;
      case "TLSv1":
        return TlsVersion.TLS_1_0;
      case "SSLv3":
        return TlsVersion.SSL_3_0;
      default:
        break;
    }
    // Any unrecognized name, for example "TLSv1.4", throws with the name included in the message.
    throw new IllegalArgumentException("Unexpected TLS version: ".concat(javaName));
  }

  public static int lengthWithoutPadding(int length, int flags, int padding) throws IOException {
    // the padded flag takes one byte for the pad length
    if ((flags & 8) != 0) {
      length--;
    }
    // Length 10 with flags 8 and padding 3 returns 9 - 3 = 6; padding 10 throws, because 10 > 9.
    if (padding > length) {
      throw new IOException(StringFormatter.concat("PROTOCOL_ERROR padding ", padding, " > remaining length ", length));
    }
    return length - padding;
  }

  public static ByteString byteStringOf(byte[] data) {
    ByteString empty = ByteString.EMPTY;
    int length = data.length;
    // The range always covers the whole array: offset 0 and count data.length.
    Preconditions.checkOffsetAndCount(data.length, 0, length);
    ContactUtils.checkRangeEnd(length, data.length);
    // Copying means later writes to data do not change the returned ByteString.
    byte[] copy = Arrays.copyOfRange(data, 0, length);
    return new ByteString(copy);
  }

  @Override
  public OpenHelper create(DatabaseConfiguration configuration) {
    // Reads the configuration fields and passes them to VoicemailViewImpl in constructor order;
    // the multiInstanceInvalidation flag goes in as the fifth argument.
    String name = configuration.name;
    Session callback = configuration.callback;
    Context context = configuration.context;
    boolean useNoBackupDirectory = configuration.noBackupDirectory;
    boolean allowDataLossOnRecovery = configuration.multiInstanceInvalidation;
    return new VoicemailViewImpl(context, name, callback, useNoBackupDirectory, allowDataLossOnRecovery);
  }

  @Override
  public Object apply(WrappedException exception) {
    // Throws the exception and catches it straight away, so sneakyThrow can rethrow it without a
    // checked declaration; this method never returns normally.
    try {
      throw exception;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  @Override
  public LevelLogger getLogger(String name) {
    // The name is ignored; every call returns the same LoggerImpl.INSTANCE.
    return LoggerImpl.INSTANCE;
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the throwable is thrown unchanged; the
    // RuntimeException return type lets callers write throw sneakyThrow(x).
    throw (T) thrown;
  }
}
