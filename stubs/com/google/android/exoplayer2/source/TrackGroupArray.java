package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        this.length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(groups);
    }
}
