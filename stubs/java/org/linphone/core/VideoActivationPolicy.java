// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No video is sent.
package org.linphone.core;

/** Whether calls start or accept video on their own. Backed by the core's Config ("video"). */
public class VideoActivationPolicy {
    private final Config config;

    VideoActivationPolicy(Config config) {
        this.config = config;
    }

    public boolean getAutomaticallyInitiate() {
        return config.getBool("video", "automatically_initiate", false);
    }

    public void setAutomaticallyInitiate(boolean enable) {
        config.setBool("video", "automatically_initiate", enable);
    }

    public boolean getAutomaticallyAccept() {
        return config.getBool("video", "automatically_accept", false);
    }

    public void setAutomaticallyAccept(boolean enable) {
        config.setBool("video", "automatically_accept", enable);
    }
}
