package com.lanralin.snapmobileandroid.fragments.tabs.details;

import org.linphone.core.AuthInfo;
import org.linphone.core.Core;

import java.util.function.Consumer;

/**
 * Applied to each credential of the SIP core: kind 1 removes it (logout).
 */
public final class AuthInfoConsumer implements Consumer<AuthInfo> {
    public final int kind;
    public final Core core;

    public AuthInfoConsumer(int kind, Core core) {
        this.kind = kind;
        this.core = core;
    }

    @Override
    public void accept(AuthInfo authInfo) {
        if (kind == 1 && authInfo != null) {
            core.removeAuthInfo(authInfo);
        }
    }
}
