/*
 * Declares the operations a player backend offers, the PlayerType values they report, and
 * callbacks that hand back the player that fired them. The one shared logic is
 * findAudioTracksLocale, which picks a list index from track labels by the device language, with a
 * fallback among the codes ru, be and uk.
 */
package ru.drarira.stblib.Players;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public interface IPlayer {
    enum PlayerType{
        Native,
        IJK,
        Exo,
        VLC,
        EXT,
        HTML5
    };

    interface OnCompletionListener {
        void onCompleted(final IPlayer iPlayer);
    }

    interface OnPreparedListener {
        void onPrepared(final IPlayer iPlayer);
    }

    interface OnErrorListener {
        /**
         * In the IJK backend the returned boolean is passed back to the underlying player as its
         * error-handled result.
         */
        boolean onError(final IPlayer iPlayer, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekCompleted(final IPlayer iPlayer);
    }

    void setSpeed(float value);

    void setVolume(float value);

    void setMute(boolean value);

    void pause();

    void start();

    int getDuration();

    void stop();

    void seekTo(int len_in_millisec);

    int getCurrentPosition();

    void reset();

    void release();

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setDisplay(SurfaceHolder holder);

    /**
     * Declared to throw IOException; the IJK backend catches and logs instead.
     */
    void setDataSource(Context context, Uri uri) throws IOException;

    void prepareAsync();

    PlayerType getType();

    void setSubtitles(Context context, int src);

    void setWebView(WebView webView);

    /**
     * Returns a 0-based index into browserLanguages: the first label containing the lowercase
     * device language wins at once, e.g. "rus" for ru.
     */
    default int findAudioTracksLocale(ArrayList<String> browserLanguages) {
        String defLang = Locale.getDefault().getLanguage().toLowerCase();
        int result_track = -1, temp_track_ru = -1, temp_track_be = -1, temp_track_uk = -1;
        Log.d("findAudioTracksLocale", "Start: " + browserLanguages + ", defLang: " + defLang);
        for(int i = 0; i < browserLanguages.size(); i++){
            if(browserLanguages.get(i).toLowerCase().contains(defLang)){
                Log.d("findAudioTracksLocale", "Result: " + i + ", language: " + browserLanguages.get(i));
                return i;
            }
            // These checks are substring matches and keep the last matching index, so on a be
            // device with ["eng", "rus", "ru-2"] temp_track_ru ends at 2.
            temp_track_ru = browserLanguages.get(i).toLowerCase().contains("ru") ? i : temp_track_ru;
            temp_track_be = browserLanguages.get(i).toLowerCase().contains("be") ? i : temp_track_be;
            temp_track_uk = browserLanguages.get(i).toLowerCase().contains("uk") ? i : temp_track_uk;
            Log.d("findAudioTracksLocale", "[" + i + "] - track_ru=" + temp_track_ru + ", track_be=" + temp_track_be + ", track_uk=" + temp_track_uk);
        }

        // Only ru, be and uk have a fallback: e.g. defLang "be" with ["eng", "rus"] matches no
        // label directly, takes temp_track_ru and returns 1; other languages fall to 0.
        switch (defLang) {
            case "ru":
                if(temp_track_be != -1) result_track = temp_track_be;
                else if(temp_track_uk != -1) result_track = temp_track_uk;
                break;
            case "be":
                if(temp_track_ru != -1) result_track = temp_track_ru;
                else if(temp_track_uk != -1) result_track = temp_track_uk;
                break;
            case "uk":
                if(temp_track_ru != -1) result_track = temp_track_ru;
                else if(temp_track_be != -1) result_track = temp_track_be;
                break;
        }

        // Defaults to the first entry, also for an empty list.
        if(result_track == -1) result_track = 0;
        // The empty check avoids get(0) on an empty list, where 0 is still returned.
        Log.d("findAudioTracksLocale", "Result: " + result_track + ", language: "
                + (browserLanguages.isEmpty() ? "" : browserLanguages.get(result_track)));
        return result_track;
    }

    ArrayList<String> getAudioTracksLanguages();

    int getCurrentAudioTrack();

    void selectAudioTrack(int index);

}
