package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public class DefaultLoadControl {
}
