/*
 * A MediaPlayer subclass that adds and overrides nothing.
 */
package ru.drarira.stblib.Players.MediaPlayerExt;

import android.media.MediaPlayer;

public class MediaPlayerExt extends MediaPlayer {
}
