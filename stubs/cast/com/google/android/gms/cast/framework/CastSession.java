// Stand-in (stubs/cast) for the Cast SDK's CastSession: a session with its media client. Written from scratch.
package com.google.android.gms.cast.framework;

import android.content.Context;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(Context context, String sessionId) {
        super(context, "cast", sessionId);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
