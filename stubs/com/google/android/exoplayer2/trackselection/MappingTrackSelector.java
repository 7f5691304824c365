package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** Stand-in for ExoPlayer 2 (the served 2.14+ lack this API): only what this project calls. */
public class MappingTrackSelector {
    private MappedTrackInfo current;

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return current;
    }

    /** The player hands over the track groups of the source it prepared. */
    public void onTracks(TrackGroupArray groups) {
        current = groups == null ? null : new MappedTrackInfo(groups);
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray groups;

        MappedTrackInfo(TrackGroupArray groups) {
            this.groups = groups;
        }

        @Override
        public String toString() {
            return "MappedTrackInfo" + groups;
        }
    }
}
