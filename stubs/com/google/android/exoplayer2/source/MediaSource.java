package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public class MediaSource {
    public final Uri uri;
    public final DefaultDataSourceFactory dataSourceFactory;
    /** Where load errors go, or null. */
    public final Handler eventHandler;
    public final MediaSourceEventListener eventListener;

    protected MediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, Handler eventHandler,
                MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
