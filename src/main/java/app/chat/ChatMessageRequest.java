/*
 * Builds the Volley request that uploads one image or video message. Form parameters come from
 * getParams and bearer-token headers from getHeaders. ApiClient.isImageType on mediaType decides
 * the media kind, which drives both the message and mime_type parameters. The sender is identified
 * by attendee and instance id, or by phone number and destination, depending on whether attendeeId
 * is null. parseNetworkResponse logs the status and headers and then leaves parsing to
 * StringRequest.
 */
package app.chat;

import com.google.firebase.messaging.z_2;

import com.android.volley.Response.ErrorListener;

import api.ApiClient;
import app.session.UserSession;
import com.android.volley.toolbox.StringRequest;
import logging.Logger2;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;

public final class ChatMessageRequest extends StringRequest {
   public final String fromNumber;
   public final String destination;public final String messageType;
   public final String attendeeId;
   public final String instanceId;public final String mediaType; public final String data;
   public final String sessionId;
   public final String userAgent;public ChatMessageRequest(String url, z_2 listener, ErrorListener errorListener,
                                                           String mediaType, String data, String sessionId,
                                                           String messageType, String attendeeId, String instanceId,
                                                           String fromNumber, String destination, String userAgent) {
     // Method 1 is Volley's POST, so the map from getParams is sent as the form-encoded body.
     super(1, url, listener, errorListener);
     this.mediaType = mediaType;
     this.data = data;
     this.sessionId = sessionId;
     this.messageType = messageType;
     this.attendeeId = attendeeId;
     this.instanceId = instanceId;
     this.fromNumber = fromNumber;
     this.destination = destination;
     this.userAgent = userAgent;
}



   @Override
   public final HashMap getParams() {
      HashMap params = new HashMap();
      params.put("object", "message");
      params.put("action", "create");
      params.put("domain", UserSession.getDomain());
      params.put("user", UserSession.getUser());

      // Example: if isImageType does not report "mp4" as an image, message is "video" and
      // mime_type is "video/mp4"; for a type it accepts, both start with "image".
      if (ApiClient.isImageType(mediaType)) {
         params.put("message", "image");
      } else {
         params.put("message", "video");
      }

      params.put("data", data);
      StringBuilder sb = new StringBuilder();

      if (ApiClient.isImageType(mediaType)) {
         sb.append("image");
      } else {
         sb.append("video");
      }

      sb.append("/");
      sb.append(mediaType);
      params.put("mime_type", sb.toString());
      // size is always sent as 1 and format as json, whatever data holds.
      params.put("size", "1");
      params.put("session_id", sessionId);
      params.put("type", messageType);
      params.put("format", "json");

      // Exactly one sender pair is sent. A non-null attendeeId sends fromAttendeeId and
      // instanceId, even when instanceId is null; otherwise from_num and destination are sent.
      if (attendeeId != null) {
         params.put("fromAttendeeId", attendeeId);
         params.put("instanceId", instanceId);
      } else {
         params.put("from_num", fromNumber);
         params.put("destination", destination);
      }

      return params;
   }

   @Override
   public final HashMap getHeaders() {
      HashMap headers = new HashMap();
      // ApiClient.accessToken is read each time headers are built, so a refreshed token applies to
      // retries.
      headers.put("Authorization", "Bearer " + ApiClient.accessToken);
      headers.put("User-Agent", userAgent);
      headers.put("Accept", "*/*");
      return headers;
   }

   @Override
   public final Response parseNetworkResponse(NetworkResponse response) {
      // The status code and header map are joined with no separator, for example 200 directly
      // followed by the map's text; the response passes on to StringRequest unchanged.
      String responseCode = response.statusCode + (response.headers).toString();
      Logger2.log("ChatAndSMSDetailsFrag: Volley response code", responseCode);
      return super.parseNetworkResponse(response);
   }
}
