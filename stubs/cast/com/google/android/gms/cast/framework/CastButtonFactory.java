// Stand-in (stubs/cast) for the Cast SDK's CastButtonFactory. There is no media router to pick a device
// here, so the button is left as it is; sessions start through CastContext.startSession. Written from scratch.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        CastContext.getSharedInstance(context);
    }
}
