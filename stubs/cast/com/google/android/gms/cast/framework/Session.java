// Stand-in (stubs/cast) for the Cast SDK's Session base class: only the session id. Written from scratch.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {
    private final String sessionId;

    protected Session(Context context, String category, String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }
}
