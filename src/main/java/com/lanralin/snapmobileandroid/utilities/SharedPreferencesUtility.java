/*
 * Reads shared preferences defensively and keeps UI configuration in encrypted preferences.
 * Getters such as getIntSafe turn a failed read into the default value and delete the offending
 * key, so the next read returns the default. NotificationUtility's missed-call bookkeeping reads
 * through getStringSafe. Encrypted storage opens lazily into encryptedPreferences, which
 * saveUiConfigs and getUiConfigs share along with the parsed uiConfigsCache, while getJwtKey opens
 * its own instance each time.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import logging.Logger2;
import registry.ClassRegistry;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import org.json.JSONArray;

public abstract class SharedPreferencesUtility {
    static {
        // Runs once, when the class loads.
        ClassRegistry.register(SharedPreferencesUtility.class);
    }

    /**
     * Reads an int with default 0. If the read throws, for example a ClassCastException because
     * the key holds another type, the key is removed through an async apply and 0 is returned.
     */
    public static int getIntSafe(SharedPreferences sharedPreferences, String s) {
        try {
            return sharedPreferences.getInt(s, 0);
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().remove(s).apply();
            return 0;
        }
    }

    /**
     * Same recovery as getIntSafe, but the caller supplies the default.
     */
    public static boolean getBooleanSafe(SharedPreferences sharedPreferences, String key, boolean defaultValue) {
        try {
            return sharedPreferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().remove(key).apply();
            return defaultValue;
        }
    }

    /**
     * Fixed key mic_gain_db with default 0.0, using the same remove-on-failure recovery.
     */
    public static float getMicGainDb(SharedPreferences sharedPreferences) {
        try {
            return sharedPreferences.getFloat("mic_gain_db", 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().remove("mic_gain_db").apply();
            return 0.0f;
        }
    }

    /**
     * Filled lazily by saveUiConfigs and getUiConfigs. It stays null while creation keeps failing,
     * so each later call tries again.
     */
    public static SharedPreferences encryptedPreferences = null;

    /**
     * Builds a 256-bit AES-GCM master key spec under the androidx default master key alias and
     * opens the secure_prefs file, encrypting keys with AES256_SIV and values with AES256_GCM. Any
     * exception yields null, which each caller in this file either checks or catches.
     */
    public static SharedPreferences createEncryptedPreferences(Context context) {
        try {
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    "_androidx_security_master_key_",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build();

            Context appContext = context.getApplicationContext();
            MasterKey.Builder builder = new MasterKey.Builder(appContext, "_androidx_security_master_key_");
            builder.setKeyGenParameterSpec(keyGenParameterSpec);

            var masterKey = builder.build();
            return EncryptedSharedPreferences.create(appContext, "secure_prefs", masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null string or context is ignored. The string is stored when encrypted storage is
     * available and parsed into uiConfigsCache either way, so reads in this process see it even if
     * storing failed; on a parse error the previous cache is kept.
     */
    public static void saveUiConfigs(Context context, String uiConfigs) {
        if (uiConfigs == null || context == null) return;

        if (encryptedPreferences == null) {
            encryptedPreferences = createEncryptedPreferences(context);
        }

        if (encryptedPreferences != null) {
            Log.d("SharedPreferencesUtility", "saveUiConfigsToEncryptedSharedPreferences: UIConfigs save: " + uiConfigs);

            SharedPreferences.Editor edit = encryptedPreferences.edit();
            edit.putString("ui_configs", uiConfigs);
            edit.apply();
        }

        try {
            uiConfigsCache = new JSONArray(uiConfigs);
            Logger2.info("SharedPreferencesUtility", "Saved UIConfigs to cache and to encrypted shared preferences");
        } catch (Exception e) {
            Logger2.error("SharedPreferencesUtility", "Cannot parse UIConfigs:");
            e.printStackTrace();
        }
    }

    /**
     * Parsed form of the last saved or loaded UI configs; once it is set, getUiConfigs returns it
     * without touching storage.
     */
    public static JSONArray uiConfigsCache = null;
    public static String uiConfigsText = null;

    /**
     * Returns UiConfigs from the shared preferences, parses them into a JSONArray, and
     * saves the parsed result as a cache
     */
    public static JSONArray getUiConfigs(Context context) {
        // Any exception, including a missing stored value or null encrypted storage, lands in the
        // catch. The method then returns null and leaves the cache empty, so the next call reads
        // storage again.
        try {
            if (uiConfigsCache != null) {
                return uiConfigsCache;
            }

            if (encryptedPreferences == null) {
                encryptedPreferences = createEncryptedPreferences(context);
            }

            JSONArray uiConfigsArray =  new JSONArray(
                    getStringSafe(
                            encryptedPreferences,
                            "ui_configs",
                            null
                    )
            );

            uiConfigsCache = uiConfigsArray;

            return uiConfigsArray;
        } catch (Exception e) {
            Logger2.error("SharedPreferencesUtility", "Error in getting shared preferences:");
            e.printStackTrace();
        }

        return null;
    }

    public static String getJwtKey(Context context) {
        try {
            // Opens a fresh encrypted preferences instance on every call instead of using the
            // cached field; returns null if it cannot be opened.
            SharedPreferences prefsWrapper = createEncryptedPreferences(context);
            if (prefsWrapper != null) {
                return getStringSafe(
                        prefsWrapper,
                        "jwt_key",
                        null
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Same as getStringSafe. */
    public static String getString(SharedPreferences sharedPreferences, String key, String defaultValue) {
        return getStringSafe(sharedPreferences, key, defaultValue);
    }

    /**
     * Same recovery as getIntSafe: on a failed read the key is removed and the caller's default is
     * returned.
     */
    public static String getStringSafe(SharedPreferences sharedPreferences, String key, String defaultValue) {
        try {
            return sharedPreferences.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().remove(key).apply();
            return defaultValue;
        }
    }
}
