/*
 * Holds a call queue as read from JSON: most settings stay raw strings, the available agent count
 * is an int, auto-logout is a boolean, and an optional nested HuntGroup agent may be attached.
 * fromJson never returns null; a null input or any parse failure yields the empty Queue, whose id
 * is the empty string. Equality and hashing use only id, name and domain, and toString renders the
 * settings as labelled lines.
 */
package models;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public final class Queue implements Serializable
{
    /**
     * Null unless the JSON has an "agent" object and HuntGroup.fromJson succeeds on it; that call
     * returns null on its own failures, which also leaves this field null.
     */
    public HuntGroup agent;
    public boolean autoLogout;
    public String callbackMaxHours;
    public String agentCount;
    public String defaultUser;
    public String description;
    public String domain;
    public String huntGroupOption;
    public String agentRequired;
    public String maxTime;
    public String waitLimit;
    public String queueOption; 
    public String runStats;
    public String connectTo;
    public String firstString;
    public String lengthLimit;
    public String incrementString;
    /**
     * Read with getInt and defaulting to 0, while the other counts stay strings.
     */
    public int availableAgentCount;
    /**
     * The only final field: it is fixed by the constructor, is the empty string for the
     * no-argument form, and is part of equals and hashCode.
     */
    public final String queueId;
    public String queueName;
    public String queuedCallCount;
    
    /**
     * Leaves agent null. Every string parameter has the same type, so swapping two arguments still
     * compiles; fromJson passes them in exactly this order.
     */
    public Queue(String id, String name, String domain, String description, String defaultUser, String queueOption, String maxTime, String waitLimit, 
    String lengthLimit, String agentRequired, String callbackMaxHours, String queuedCallCount, 
    String agentCount, String huntGroupOption, String connectTo, String runStats, 
    String firstString, String incrementString, boolean autoLogout, int availableAgentCount)
    {
        this.queueId = id;
        this.queueName = name;
        this.domain = domain;
        this.description = description;
        this.defaultUser = defaultUser;
        this.queueOption = queueOption;
        this.maxTime = maxTime;
        this.waitLimit = waitLimit;
        this.lengthLimit = lengthLimit;
        this.agentRequired = agentRequired;
        this.callbackMaxHours = callbackMaxHours;
        this.queuedCallCount = queuedCallCount;
        this.agentCount = agentCount;
        this.huntGroupOption = huntGroupOption;
        this.connectTo = connectTo;
        this.runStats = runStats;
        this.firstString = firstString;
        this.incrementString = incrementString;
        this.autoLogout = autoLogout;
        this.availableAgentCount = availableAgentCount;
    }

    /**
     * Same as the other constructor, but it also stores the agent, which may be null.
     */
    public Queue(String id, String name, String domain, String description, String defaultUser, String queueOption, String maxTime, String waitLimit, 
    String lengthLimit, String agentRequired, String callbackMaxHours, String queuedCallCount, 
    String agentCount, String huntGroupOption, String connectTo, String runStats, 
    String firstString, String incrementString, boolean autoLogout, int availableAgentCount, HuntGroup agent)
    {
        this.queueId = id;
        this.queueName = name;
        this.domain = domain;
        this.description = description;
        this.defaultUser = defaultUser;
        this.queueOption = queueOption;
        this.maxTime = maxTime;
        this.waitLimit = waitLimit;
        this.lengthLimit = lengthLimit;
        this.agentRequired = agentRequired;
        this.callbackMaxHours = callbackMaxHours;
        this.queuedCallCount = queuedCallCount;
        this.agentCount = agentCount;
        this.huntGroupOption = huntGroupOption;
        this.connectTo = connectTo;
        this.runStats = runStats;
        this.firstString = firstString;
        this.incrementString = incrementString;
        this.autoLogout = autoLogout;
        this.agent = agent;
        this.availableAgentCount = availableAgentCount;
    }

     /**
      * Empty queue returned for null or failed input. The id is the empty string, every other
      * string is null, the count is 0 and autoLogout is false, so toString prints those strings as
      * "null".
      */
     public Queue()
     {
        this.queueId = "";
     }

    public static Queue fromJson(JSONObject json)
    {
        // Returns an empty Queue rather than null, so callers can use the result without a null
        // check; HuntGroup.fromJson, by contrast, returns null.
        if (json == null) return new Queue();
        try
        {
            // The whole raw JSON text is handed to Logger2.log under the tag "MyQueue" before any
            // field is read.
            logging.Logger2.log("MyQueue", "Raw json: " + json);

            // An absent key leaves its field as the empty string, so only the no-argument Queue
            // carries null strings.
            String queueId = "";
            if (json.has("id"))
                queueId = json.getString("id");

            String queueName = "";
            if (json.has("queue_name"))
                queueName = json.getString("queue_name");

            String domain = "";
            if (json.has("domain"))
                domain = json.getString("domain");

            String description = "";
            if (json.has("description"))
                description = json.getString("description");

            String defaultUser = "";
            if (json.has("default_user"))
                defaultUser = json.getString("default_user");

            String queueOption = "";
            if (json.has("queue_option"))
                queueOption = json.getString("queue_option");

            String maxTime = "";
            if (json.has("max_time"))
                maxTime = json.getString("max_time");

            String waitLimit = "";
            if (json.has("wait_limit"))
                waitLimit = json.getString("wait_limit");

            String lengthLimit = "";
            if (json.has("length_limit"))
                lengthLimit = json.getString("length_limit");

            String agentRequired = "";
            if (json.has("agent_required"))
                agentRequired = json.getString("agent_required");
            
            String callbackMaxHours = "";
            if (json.has("callback_max_hours"))
                callbackMaxHours = json.getString("callback_max_hours");
            
            String queuedCallCount = "";
            if (json.has("queuedcall_count"))
                queuedCallCount = json.getString("queuedcall_count");

            String agentCount = "";
            if (json.has("agent_count"))
                agentCount = json.getString("agent_count");
            
            String huntGroupOption = "";
            if (json.has("huntgroup_option"))
                huntGroupOption = json.getString("huntgroup_option");
            
            String connectTo = "";
            if (json.has("connect_to"))
                connectTo = json.getString("connect_to");
            
            String runStats = "";
            if (json.has("run_stats"))
                runStats = json.getString("run_stats");
            
            String firstString = "";
            // This key and "sring_inc" are matched against the response exactly as written;
            // changing either leaves its field empty.
            if (json.has("sring_1st"))
                firstString = json.getString("sring_1st");
            
            String incrementString = "";
            if (json.has("sring_inc"))
                incrementString = json.getString("sring_inc");

            // "yes" or 1 both mean enabled; anything unparsable counts as disabled
            boolean autoLogout = false;
            try
            {
                // getString turns the number 1 into "1", which fails the "yes" test and goes on to
                // getInt. The string "1" also passes getInt, while "no" or a boolean true makes
                // getInt throw, which leaves the value false.
                if (json.has("auto_logout") && "yes".equals(json.getString("auto_logout")))
                    autoLogout = true;
                else if (json.has("auto_logout") && json.getInt("auto_logout") == 1)
                    autoLogout = true;
            } 
            catch (Exception e1) { }


            // Unlike auto_logout, a non-numeric value here is not caught locally: it ends in the
            // outer catch, and the whole queue comes back empty.
            int availableAgentCount = 0;
            if (json.has("agent_available_count"))
                availableAgentCount = json.getInt("agent_available_count");

            Queue queue;
            // getJSONObject throws when "agent" holds anything other than an object, which also
            // empties the queue.
            if (json.has("agent"))
            {
                HuntGroup agent = HuntGroup.fromJson(json.getJSONObject("agent"));
                queue = new Queue(queueId, queueName, domain, description, defaultUser, queueOption, maxTime, waitLimit, lengthLimit, agentRequired,
                        callbackMaxHours, queuedCallCount, agentCount, huntGroupOption, connectTo, runStats, firstString, incrementString, autoLogout, availableAgentCount, agent);
            }
            else
            {
                queue = new Queue(queueId, queueName, domain, description, defaultUser, queueOption, maxTime, waitLimit, lengthLimit, agentRequired,
                        callbackMaxHours, queuedCallCount, agentCount, huntGroupOption, connectTo, runStats, firstString, incrementString, autoLogout, availableAgentCount);
            }

            return queue;
        } 
        catch (Exception ex) { ex.printStackTrace(); }
        return new Queue();
    }

    @Override
    public final String toString() {
        String res = "Name: ";
        res += (this.queueName != null) ? this.queueName + "\n" : "null\n";
        res += "Domain: ";
        res += (this.domain != null) ? this.domain + "\n" : "null\n";
        res += "Description: ";
        res += (this.description != null) ? this.description + "\n" : "null\n";
        res += "Default User: ";
        res += (this.defaultUser != null) ? this.defaultUser + "\n" : "null\n";
        res += "Queue Option: ";
        res += (this.queueOption != null) ? this.queueOption + "\n" : "null\n";
        res += "Max Time: ";
        res += (this.maxTime != null) ? this.maxTime + "\n" : "null\n";
        res += "Wait Limit: ";
        res += (this.waitLimit != null) ? this.waitLimit + "\n" : "null\n";
        res += "Length Limit: ";
        res += (this.lengthLimit != null) ? this.lengthLimit + "\n" : "null\n";
        res += "Agent Required: ";
        res += (this.agentRequired != null) ? this.agentRequired + "\n" : "null\n";
        res += "Callback Max Hours: ";
        res += (this.callbackMaxHours != null) ? this.callbackMaxHours + "\n" : "null\n";
        res += "Queued Call Count: ";
        res += (this.queuedCallCount != null) ? this.queuedCallCount + "\n" : "null\n";
        res += "Agent Count: ";
        res += (this.agentCount != null) ? this.agentCount + "\n" : "null\n";
        res += "Hunt Group Option: ";
        res += (this.huntGroupOption != null) ? this.huntGroupOption + "\n" : "null\n";
        res += "Connect to: ";
        res += (this.connectTo != null) ? this.connectTo + "\n" : "null\n";
        res += "Run stats: ";
        res += (this.runStats != null)? this.runStats + "\n" : "null\n";
        res += "String 1st: ";
        res += (this.firstString != null) ? this.firstString + "\n" : "null\n";
        res += "String Inc: ";
        res += (this.incrementString != null) ? this.incrementString + "\n" : "null\n";
        res += "Auto logout: ";
        res += this.autoLogout + "\n";
        res += "Agents available: ";
        res += this.availableAgentCount;
        return res;
    }


    /**
     * Queues with the same id, name and domain are equal even when their counts or settings
     * differ. Adding a refreshed copy to a HashSet that already holds the old one therefore keeps
     * the old one.
     */
    @Override
    public final boolean equals(Object o)
    {
        if (o instanceof Queue)
        {
            Queue other = (Queue) o;
            if (Objects.equals(this.queueId, other.queueId))
                if (Objects.equals(this.queueName, other.queueName))
                    if (Objects.equals(this.domain, other.domain))
                        return true;
        }
        return false;
    }

    /**
     * Hashes the same three fields as equals, which keeps the equals and hashCode contract.
     */
    @Override
    public final int hashCode()
    {
        return Objects.hash(this.queueId, this.queueName, this.domain);
    }

}
