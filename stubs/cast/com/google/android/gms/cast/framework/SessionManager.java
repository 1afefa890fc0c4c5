// Stand-in (stubs/cast) for the Cast SDK's SessionManager: keeps the one Cast session of the stand-in
// CastContext and tells the registered listeners when it starts, resumes and ends. Written from scratch.
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;
    private int sessions;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * The type is ignored, so every listener hears about every session, whereas the real
     * SessionManager notifies a listener only for sessions of the given class.
     */
    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.add((SessionManagerListener<Session>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    public Session getCurrentSession() {
        return current;
    }

    /**
     * stopCasting is ignored here, unlike the real method, which stops the receiver app only when
     * it is true.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<Session> l : listeners) l.onSessionEnding(session);
        current = null;
        session.getRemoteMediaClient().pause();
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<Session> l : listeners) l.onSessionEnded(session, 0);
    }

    CastSession start(boolean resumed) {
        if (current != null) return current;
        CastSession session = new CastSession(castContext.getContext(), "stand-in-session-" + ++sessions);
        for (SessionManagerListener<Session> l : listeners) {
            if (resumed) l.onSessionResuming(session, session.getSessionId()); else l.onSessionStarting(session);
        }
        current = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<Session> l : listeners) {
            if (resumed) l.onSessionResumed(session, false); else l.onSessionStarted(session, session.getSessionId());
        }
        return session;
    }
}
