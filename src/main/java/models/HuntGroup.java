/*
 * Turns one hunt group agent entry from JSON into a serializable holder of eleven strings plus a
 * loaded flag, and identifies instances by id, subscriber full name and domain. fromJson reads
 * many more keys than it keeps. Each kept key defaults to the empty string when absent, and any
 * exception during parsing makes it return null. Instances built by the key constructor are
 * unloaded placeholders, while fromJson marks its result loaded.
 */
package models;

import app.session.UserSession;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public final class HuntGroup implements Serializable {
    public String domain;
    public String device;
    public String deviceAor;
    public String huntGroupName;
    public String entryOption;
    public String entryStatus;
    public String stat;
    public String subPortalStatus;
    public String subUser;
    public String subFullName;
    public String extraInfo;
    public String huntGroupId;
    /**
     * 0 after either constructor and 1 once fromJson has filled the object; nothing else here
     * changes it.
     */
    public int loaded;
    /**
     * Set only by the key constructor; fromJson leaves it null, and neither equals nor hashCode
     * reads it.
     */
    public String key;

    /**
     * Placeholder form: the id is the empty string while domain and subFullName stay null, so any
     * two placeholders are equal whatever their keys. For example, new HuntGroup("a").equals(new
     * HuntGroup("b")) is true.
     */
    public HuntGroup(String key) {
        this.huntGroupId = "";
        this.loaded = 0;
        this.key = key;
    }

    /**
     * Leaves every field at its default, with strings null and loaded 0; fromJson starts from this
     * before filling the fields.
     */
    public HuntGroup() {
    }

    public static HuntGroup fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        try {
            // Parseo de los datos del agente (No todos se gurdan en el objeto)
            String id = "";
            if (obj.has("id")) {
                id = obj.getString("id");
            }
            // Values for this key and the other unkept keys are read and dropped, so they change
            // the result only if the read throws.
            if (obj.has("queue")) {
                obj.getString("queue");
            }
            String domain = "";
            if (obj.has("domain")) {
                domain = obj.getString("domain");
            }
            String device = "";
            if (obj.has("device")) {
                device = obj.getString("device");
            }
            String deviceAor = "";
            if (obj.has("device_aor")) {
                deviceAor = obj.getString("device_aor");
            }
            if (obj.has("agent_type")) {
                obj.getString("agent_type");
            }
            String huntGroupName = "";
            if (obj.has("huntgroup_name")) {
                huntGroupName = obj.getString("huntgroup_name");
            }
            if (obj.has("huntgroup_domain")) {
                obj.getString("huntgroup_domain");
            }
            String entryOption = "";
            if (obj.has("entry_option")) {
                entryOption = obj.getString("entry_option");
            }
            if (obj.has("wrap_up_sec")) {
                obj.getString("wrap_up_sec");
            }
            if (obj.has("auto_ans")) {
                obj.getString("auto_ans");
            }
            if (obj.has("entry_order")) {
                obj.getString("entry_order");
            }
            if (obj.has("entry_priority")) {
                obj.getString("entry_priority");
            }
            if (obj.has("call_limit")) {
                obj.getString("call_limit");
            }
            if (obj.has("confirm_required")) {
                UserSession.parseBooleanValue(obj.getString("confirm_required"));
            }
            if (obj.has("entry_device")) {
                obj.getString("entry_device");
            }
            String entryStatus = "";
            if (obj.has("entry_status")) {
                entryStatus = obj.getString("entry_status");
            }
            if (obj.has("owner_user")) {
                obj.getString("owner_user");
            }
            if (obj.has("owner_domain")) {
                obj.getString("owner_domain");
            }
            if (obj.has("session_count")) {
                obj.getString("session_count");
            }
            if (obj.has("error_info")) {
                obj.getString("error_info");
            }
            if (obj.has("last_update")) {
                obj.getString("last_update");
            }
            String stat = "";
            if (obj.has("stat")) {
                stat = obj.getString("stat");
            }
            if (obj.has("sub_domain")) {
                obj.getString("sub_domain");
            }
            if (obj.has("sub_group")) {
                obj.getString("sub_group");
            }
            String subPortalStatus = "";
            if (obj.has("sub_portal_status")) {
                subPortalStatus = obj.getString("sub_portal_status");
            }
            if (obj.has("sub_scope")) {
                obj.getString("sub_scope");
            }
            if (obj.has("sub_site")) {
                obj.getString("sub_site");
            }
            String subUser = "";
            if (obj.has("sub_user")) {
                subUser = obj.getString("sub_user");
            }
            if (obj.has("sub_firstname")) {
                obj.getString("sub_firstname");
            }
            if (obj.has("sub_lastname")) {
                obj.getString("sub_lastname");
            }
            if (obj.has("sub_login")) {
                obj.getString("sub_login");
            }
            String subFullName = "";
            if (obj.has("sub_fullname")) {
                subFullName = obj.getString("sub_fullname");
            }
            // getInt throws for a non-numeric value such as "max_sms": "n/a". That sends the parse
            // to the catch and discards every field read so far.
            if (obj.has("max_sms")) {
                obj.getInt("max_sms");
            }
            if (obj.has("last_dispatch_ts")) {
                obj.getInt("last_dispatch_ts");
            }

            HuntGroup huntingGroup = new HuntGroup();
            huntingGroup.huntGroupId = id;
            huntingGroup.domain = domain;
            huntingGroup.device = device;
            huntingGroup.deviceAor = deviceAor;
            huntingGroup.huntGroupName = huntGroupName;
            huntingGroup.entryOption = entryOption;
            huntingGroup.entryStatus = entryStatus;
            huntingGroup.stat = stat;
            huntingGroup.subPortalStatus = subPortalStatus;
            huntingGroup.subUser = subUser;
            huntingGroup.subFullName = subFullName;
            huntingGroup.loaded = 1;

            return huntingGroup;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    /**
     * Identity uses id, subFullName and domain, compared null-safely. Loaded, key and the other
     * strings are ignored, so two parses of the same entry are equal even if their status fields
     * differ.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof HuntGroup) {
            HuntGroup huntGroup = (HuntGroup) o;
            if (Objects.equals(this.huntGroupId, huntGroup.huntGroupId)) {
                if (Objects.equals(this.subFullName, huntGroup.subFullName) && Objects.equals(this.domain, huntGroup.domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hashes the same three fields as equals, so equal groups fall into the same hash bucket.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.huntGroupId, this.subFullName, this.domain);
    }
}
