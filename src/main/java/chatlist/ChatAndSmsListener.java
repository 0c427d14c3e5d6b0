package chatlist;

import com.lanralin.snapmobileandroid.objects.ChatSession;

/**
 * Host of the conversation list (the main activity): opens the tapped conversation. The
 * conversation screen (ChatAndSMSDetailsFragment) reads these arguments: "id" (session id),
 * "number" (remote party), "from_uid", "muted" ("no" when unmuted), "smsani" (the session's SMS
 * number), "is_sms", "participants" (comma separated) and "session_name".
 */
public interface ChatAndSmsListener {
    void onChatSelected(ChatSession session);
}
