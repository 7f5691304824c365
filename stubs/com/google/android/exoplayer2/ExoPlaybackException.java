package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;
    public final int rendererIndex;

    public ExoPlaybackException(int type, Throwable cause, int rendererIndex) {
        super(cause);
        this.type = type;
        this.rendererIndex = rendererIndex;
    }
}
