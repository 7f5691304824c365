/*
 * Groups static forwarders, each of which passes its arguments unchanged to one method on a
 * MediaPlayerExt, a MainActivity, a SettingsActivity or a ClassValue and returns that method's
 * result. The object holds no state of its own, so its methods need no call order among
 * themselves; any order the player or activities require comes from those targets. @JvmStatic lets
 * Java callers reach each forwarder without going through the object instance.
 */
package kotlin.streams.jdk8

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import java.io.IOException
import ru.drarira.stblib.MainActivity
import ru.drarira.stblib.Players.MediaPlayerExt.MediaPlayerExt
import ru.drarira.stblib.SettingsActivity

/**
 * Calls to platform APIs that are only present from some API level on,
 * kept apart so they are only resolved when actually invoked.
 */
object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun getSelectedTrack(mediaPlayerExt: MediaPlayerExt, trackType: Int): Int {
        return mediaPlayerExt.getSelectedTrack(trackType)
    }

    @JvmStatic
    fun getPlaybackParams(mediaPlayerExt: MediaPlayerExt): PlaybackParams? {
        return mediaPlayerExt.getPlaybackParams()
    }

    // The cache is the anonymous ClassValue held by kotlinx.coroutines' ClassValueCtorCache.
    @JvmStatic
    fun getCachedValue(cache: ClassValue<*>, type: Class<*>): Any? {
        // ClassValue.get computes the value for type on the first request and returns the stored
        // one after that, so repeated calls with the same class do not rebuild it.
        return cache.get(type)
    }

    @JvmStatic
    fun finishAndRemoveTask(mainActivity: MainActivity) {
        mainActivity.finishAndRemoveTask()
    }

    @JvmStatic
    fun selectTrack(mediaPlayerExt: MediaPlayerExt, index: Int) {
        mediaPlayerExt.selectTrack(index)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun addTimedTextSource(mediaPlayerExt: MediaPlayerExt, context: Context?, uri: Uri?, mimeType: String?) {
        // An IOException from the player is not caught here; it reaches the caller, as the @Throws
        // annotation declares for Java callers.
        mediaPlayerExt.addTimedTextSource(context, uri, mimeType)
    }

    @JvmStatic
    fun setAudioAttributes(mediaPlayerExt: MediaPlayerExt, audioAttributes: AudioAttributes?) {
        mediaPlayerExt.setAudioAttributes(audioAttributes)
    }

    @JvmStatic
    fun setOnTimedTextListener(mediaPlayerExt: MediaPlayerExt, onTimedTextListener: MediaPlayer.OnTimedTextListener?) {
        mediaPlayerExt.setOnTimedTextListener(onTimedTextListener)
    }

    @JvmStatic
    fun setPlaybackParams(mediaPlayerExt: MediaPlayerExt, playbackParams: PlaybackParams?) {
        mediaPlayerExt.setPlaybackParams(playbackParams)
    }

    /**
     * This shares its name with the MainActivity overload; Kotlin picks one by the argument's
     * static type.
     */
    @JvmStatic
    fun finishAndRemoveTask(settingsActivity: SettingsActivity) {
        settingsActivity.finishAndRemoveTask()
    }

    @JvmStatic
    fun getTrackInfo(mediaPlayerExt: MediaPlayerExt): Array<MediaPlayer.TrackInfo>? {
        return mediaPlayerExt.getTrackInfo()
    }

    @JvmStatic
    fun finishAffinity(mainActivity: MainActivity) {
        mainActivity.finishAffinity()
    }

    @JvmStatic
    fun finishAffinity(settingsActivity: SettingsActivity) {
        settingsActivity.finishAffinity()
    }
}
