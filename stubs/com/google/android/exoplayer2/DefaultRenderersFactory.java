package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
