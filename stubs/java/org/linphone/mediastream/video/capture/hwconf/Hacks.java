// Plain stand-in for the SIP engine library's device helper (no device-specific audio hacks).
package org.linphone.mediastream.video.capture.hwconf;

/** Device quirks known to the engine. The stand-in knows none. */
public final class Hacks {
    private Hacks() {
    }

    /** Whether the device needs the audio-mode workaround of some older Galaxy S phones. */
    public static boolean needGalaxySAudioHack() {
        return false;
    }
}
