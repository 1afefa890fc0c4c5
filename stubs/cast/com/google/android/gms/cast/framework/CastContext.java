// Stand-in (stubs/cast) for the Cast SDK's CastContext. Play services' Cast module is absent here, so this
// plain class, with the same name and only the API the app calls, replaces the real one on the test/start
// class path; the app still compiles against the real library. Written from scratch.
// There is always one receiver in reach (state NOT_CONNECTED until a session starts); a test starts and
// ends a session with startSession/endSession below.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext shared;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NOT_CONNECTED;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
    }

    /** Like the real one: builds the context from the OptionsProvider named in the manifest meta-data. */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || shared.context != app) {
            try {
                Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String provider = meta == null ? null : meta.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
                if (provider == null) {
                    throw new IllegalStateException("No OptionsProvider: add the meta-data " + OPTIONS_PROVIDER_CLASS_NAME_KEY + " to the manifest.");
                }
                OptionsProvider options = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
                shared = new CastContext(app, options.getCastOptions(app));
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return shared;
    }

    public static CastContext getSharedInstance() {
        return shared;
    }

    public static Task<CastContext> getSharedInstance(Context context, Executor executor) {
        try {
            return Tasks.forResult(getSharedInstance(context));
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }

    /** Stand-in only: the receiver accepts a session (resumed = one that outlived an app restart). */
    public static CastSession startSession(Context context, boolean resumed) {
        return getSharedInstance(context).sessionManager.start(resumed);
    }

    /** Stand-in only: the receiver ends the session. */
    public static void endSession(Context context) {
        getSharedInstance(context).sessionManager.endCurrentSession(true);
    }

    Context getContext() {
        return context;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int state) {
        castState = state;
        for (CastStateListener listener : castStateListeners) {
            listener.onCastStateChanged(state);
        }
    }
}
