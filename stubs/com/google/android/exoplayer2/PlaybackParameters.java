package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "PlaybackParameters(speed=" + speed + ", pitch=" + pitch + ")";
    }
}
