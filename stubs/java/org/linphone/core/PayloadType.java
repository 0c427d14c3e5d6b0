// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No media is encoded: a PayloadType only names a codec and whether it is offered.
package org.linphone.core;

/** An audio codec the core can offer, e.g. opus/48000/2 or PCMU/8000/1. */
public class PayloadType {
    private final String mimeType;
    private final int clockRate;
    private final int channels;
    private boolean enabled;

    PayloadType(String mimeType, int clockRate, int channels, boolean enabled) {
        this.mimeType = mimeType;
        this.clockRate = clockRate;
        this.channels = channels;
        this.enabled = enabled;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getClockRate() {
        return clockRate;
    }

    public int getChannels() {
        return channels;
    }

    /** Turns offering this codec on or off; returns 0. */
    public int enable(boolean enabled) {
        this.enabled = enabled;
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return mimeType + "/" + clockRate + "/" + channels;
    }
}
