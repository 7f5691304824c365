package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2's constants (the served 2.14+ lack the API this code uses). */
public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
