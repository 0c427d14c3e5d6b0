// Stand-in for the backend server (not app code): the API at https://<host>/ns-api/, where the app
// posts object=...&action=... forms with a bearer token. Each object/action the app calls is
// answered from BackendState; unknown ones get 400 (the app treats 404 as "log in again").
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ApiHandler {
    private final BackendState state;
    private final TokenService tokens;

    ApiHandler(BackendState state, TokenService tokens) {
        this.state = state;
        this.tokens = tokens;
    }

    Reply handle(ApiRequest r) {
        String object = r.get("object", "");
        String action = r.get("action", "");
        // Calls made before sign-in: the server version, and the "*" uiconfig rows of the login screen.
        if (object.equals("version")) {
            JsonObject o = new JsonObject();
            o.addProperty("apiversion", BackendState.s(state.domainInfo, "api_version"));
            return Reply.ok(o);
        }
        TokenService.Token token = tokens.access(r.bearer());
        if (token == null) {
            if (object.equals("uiconfig") && action.equals("read") && "*".equals(r.get("domain", "*"))) {
                return Reply.ok(state.readUiConfig(r, false));
            }
            if (tokens.isPendingMfa(r.bearer())) {
                return Reply.error(401, "invalid_scope", "MFA not completed").header("Warning", "Invalid Scope");
            }
            return Reply.error(401, "invalid_token", "Missing, unknown or expired access token");
        }
        JsonObject caller = token.subscriber;
        switch (object + "/" + action) {
            case "uiconfig/read":
                return Reply.ok(state.readUiConfig(r, true));
            case "subscriber/read":
                return Reply.ok(state.readSubscribers(r, caller));
            case "subscriber/update":
                return orBad(state.updateSubscriber(r, caller), "no such subscriber");
            case "smsnumber/read":
                return Reply.ok(state.readSmsNumbers(r, caller));
            case "device/read":
                return Reply.ok(state.readDevices(r, caller));
            case "device/create":
                return orBad(state.createDevice(r, caller), "device and an existing user are required");
            case "cdr2/read":
                return Reply.ok(state.readCdrs(r, caller));
            case "cdr2/delete":
                return state.deleteCdr(r, caller) > 0 ? Reply.accepted(null) : Reply.error(400, "not_found", "no such call record");
            case "contact/read":
                return Reply.ok(state.readContacts(r, caller));
            case "contact/create":
                return Reply.accepted(state.createContact(r, caller));
            case "contact/update":
                return orBad(state.updateContact(r, caller), "no such contact");
            case "contact/delete":
                return state.deleteContact(r, caller) ? Reply.accepted(null) : Reply.error(400, "not_found", "no such contact");
            case "audio/read": {
                String type = r.get("type", "vmail/new");
                String user = r.first("user", "owner");
                String domain = r.first("domain", "owner_domain");
                user = user == null ? BackendState.s(caller, "user") : user;
                domain = domain == null ? BackendState.s(caller, "domain") : domain;
                if (type.equals("greeting")) {
                    return Reply.ok(state.readGreetings(user, domain));
                }
                return Reply.ok(state.readVoicemails(user, domain, type, r.get("start"), r.get("limit")));
            }
            case "audio/update":
                return orBad(state.updateVoicemail(r, caller), "no such voicemail or forward target");
            case "audio/delete":
                return orBad(state.deleteAudio(r, caller), "no such recording");
            case "audio/upload": {
                byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
                String type = r.fileTypes.isEmpty() ? null : r.fileTypes.values().iterator().next();
                if (file == null) {
                    return Reply.error(400, "no_file", "a file part is required");
                }
                return Reply.accepted(state.uploadGreeting(r, caller, file, type));
            }
            case "voicemail/count": {
                String user = r.get("user", BackendState.s(caller, "user"));
                String domain = r.get("domain", BackendState.s(caller, "domain"));
                JsonObject o = new JsonObject();
                String type = r.get("type", "vmail/new");
                o.addProperty("type", type);
                o.addProperty("count", state.countVoicemails(user, domain, type));
                return Reply.ok(o);
            }
            case "belneno/read":
                return Reply.ok(state.readAnswerRules(r.get("user", BackendState.s(caller, "user")),
                        r.get("domain", BackendState.s(caller, "domain"))));
            case "belneno/reorder":
                return state.reorderAnswerRules(r, caller) ? Reply.accepted(null) : Reply.error(400, "bad_priority", "priority[i] must name the rules");
            case "belneno/update":
                return orBad(state.updateAnswerRule(r, caller), "no such answering rule");
            case "dialrule/read":
                return Reply.ok(state.readDialRules(r));
            case "message/read":
                return Reply.ok(state.readMessages(r, caller));
            case "message/create": {
                byte[] media = null;
                String type = null;
                if (!r.files.isEmpty()) {
                    media = r.files.values().iterator().next();
                    type = r.fileTypes.values().iterator().next();
                } else {
                    String data = r.first("data", "media", "file", "attachment");
                    if (data != null) {
                        try {
                            media = java.util.Base64.getMimeDecoder().decode(data);
                        } catch (IllegalArgumentException e) {
                            return Reply.error(400, "bad_media", "media must be base64");
                        }
                    }
                }
                String kind = r.get("type", "chat");
                if ((kind.equals("chat-media") || kind.equals("mms")) && (media == null || media.length == 0)) {
                    return Reply.error(400, "no_media", "a media message needs its data");
                }
                return orBad(state.createMessage(r, caller, media, type), "destination or session required");
            }
            case "messagesession/read":
                return Reply.ok(state.readSessions(r, caller));
            case "messagesession/update":
                return orBad(state.updateSession(r, caller), "no such conversation");
            case "messagesession/delete":
                return state.deleteSession(r, caller, false) ? Reply.accepted(null) : Reply.error(400, "not_found", "no such conversation");
            case "messagesession/leave":
                return state.deleteSession(r, caller, true) ? Reply.accepted(null) : Reply.error(400, "not_found", "no such conversation");
            case "push/create":
                return orBad(state.createPush(r, caller), "device_token is required");
            case "push/delete":
                return state.deletePush(r, caller) ? Reply.accepted(null) : Reply.error(400, "not_found", "no such push registration");
            case "call/call":
                return orBad(state.placeCall(r, caller), "destination is required");
            case "call/read":
                return Reply.ok(state.readCalls(r, caller));
            case "call/record_on":
                return orBad(state.recordCall(r, caller, true), "no such call");
            case "call/record_off":
                return orBad(state.recordCall(r, caller, false), "no such call");
            case "meeting/read":
                return Reply.ok(state.readMeetings(r, caller));
            case "meeting/delete":
                return state.deleteMeeting(r, caller) ? Reply.accepted(null) : Reply.error(400, "not_found", "no such meeting");
            case "callqueue/read":
                return Reply.ok(state.readQueues(r, caller));
            case "agent/read":
                return Reply.ok(state.readAgents(r, caller));
            case "agent/update": {
                JsonArray changed = state.updateAgent(r, caller);
                return changed.size() > 0 ? Reply.accepted(changed) : Reply.error(400, "not_found", "no such agent entry");
            }
            case "queuedcall/read":
                return Reply.ok(state.readQueuedCalls(r, caller));
            case "agent/stats":
                return Reply.ok(state.readAgentStats(r, caller));
            default:
                return Reply.error(400, "unsupported", "object=" + object + " action=" + action + " is not served");
        }
    }

    private static Reply orBad(JsonObject result, String message) {
        return result == null ? Reply.error(400, "bad_request", message) : Reply.accepted(result);
    }
}
