// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: this is the engine's settings store, kept in memory and, when made with a
// path, saved to that file in ini form ([section] / key=value) on every change.
package org.linphone.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Section/key settings, e.g. getBool("app", "link_popup_enabled", true). */
public class Config {
    private final String path;
    private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();

    /** A config saved to path (null keeps it in memory only); an existing file is loaded. */
    Config(String path) {
        this.path = path;
        load();
    }

    private void load() {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1);
                    continue;
                }
                int eq = line.indexOf('=');
                if (section != null && eq > 0) {
                    sections.computeIfAbsent(section, s -> new LinkedHashMap<>()).put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (IOException e) {
            // An unreadable file leaves the settings empty, as a fresh install has them.
        }
    }

    /** Writes the settings to the file, if this config has one. */
    public synchronized void sync() {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
                }
                writer.write("\n");
            }
        } catch (IOException e) {
            // The values stay in memory; the next change tries the file again.
        }
    }

    private synchronized String get(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }

    private synchronized void put(String section, String key, String value) {
        if (value == null) {
            Map<String, String> values = sections.get(section);
            if (values != null) {
                values.remove(key);
            }
        } else {
            sections.computeIfAbsent(section, s -> new LinkedHashMap<>()).put(key, value);
        }
        sync();
    }

    synchronized boolean hasSection(String section) {
        Map<String, String> values = sections.get(section);
        return values != null && !values.isEmpty();
    }

    /** Removes a whole section (Core uses it to rewrite its saved accounts). */
    synchronized void cleanSection(String section) {
        if (sections.remove(section) != null) {
            sync();
        }
    }

    public boolean hasEntry(String section, String key) {
        return get(section, key) != null;
    }

    /** Removes one key. */
    public void cleanEntry(String section, String key) {
        put(section, key, null);
    }

    public String getString(String section, String key, String defaultValue) {
        String value = get(section, key);
        return value == null ? defaultValue : value;
    }

    /** Stores the value; null removes the key, so the next read gets the caller's default. */
    public void setString(String section, String key, String value) {
        put(section, key, value);
    }

    /** Booleans are stored as 1/0 ("true"/"false" are read too). */
    public boolean getBool(String section, String key, boolean defaultValue) {
        String value = get(section, key);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        try {
            return Integer.parseInt(value) != 0;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setBool(String section, String key, boolean value) {
        put(section, key, value ? "1" : "0");
    }

    public int getInt(String section, String key, int defaultValue) {
        String value = get(section, key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(String section, String key, int value) {
        put(section, key, Integer.toString(value));
    }

    public float getFloat(String section, String key, float defaultValue) {
        String value = get(section, key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setFloat(String section, String key, float value) {
        put(section, key, Float.toString(value));
    }
}
