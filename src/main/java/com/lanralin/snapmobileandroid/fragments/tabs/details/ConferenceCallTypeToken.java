/*
 * Gson type token letting onResponse parse the JSON into a ConferenceCall.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.google.gson.reflect.TypeToken;

import conference.ConferenceCall;

class ConferenceCallTypeToken extends TypeToken<ConferenceCall> {
}
