package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC's Media (libVLC's native libraries cannot load here). Its length is known
 * once a MediaPlayer has opened it.
 */
public class Media {
    final LibVLC libVLC;
    final Uri uri;
    long duration = -1;
    boolean hwDecoderEnabled;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    /** Length in ms, -1 when unknown. */
    public long getDuration() {
        return duration;
    }

    public void release() {
    }
}
