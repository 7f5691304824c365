/*
 * Adapts a SimpleExoPlayer to the IPlayer interface and turns ExoPlayer state events into
 * MediaPlayer-style prepared, completion, error and seek-complete callbacks. Callers build a
 * source with setDataSource and then call prepareAsync, which prepares with playback held off.
 * start then sets play-when-ready, and reaching READY with play-when-ready set fires onPrepared.
 * For the "stream" mime type, end of media, renderer shutdowns and a periodic freeze check pass
 * the remembered URI and WebView to Controller for reloading; HLS load errors do this for any
 * mime. Player errors can also start a repeating reconnect timer, and release tears down the
 * player and both timers, after which most calls do nothing.
 */
package ru.drarira.stblib.Players;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.drarira.stblib.Controller.Controller;
import ru.drarira.stblib.Controller.Logs;
import ru.drarira.stblib.R;

import static ru.drarira.stblib.MainActivity._mime;
import static ru.drarira.stblib.MainActivity._paused;
import static ru.drarira.stblib.MainActivity.logPlayer;
import static ru.drarira.stblib.MainActivity.on_pause;

public class ExoPlayer implements IPlayer {

    /**
     * Null only after release. Each public method checks it, so calls made after release are
     * ignored or return 0 or null.
     */
    private SimpleExoPlayer _mp = null;
    /**
     * Built by setDataSource and consumed by prepareAsync. It is null when building the source
     * failed.
     */
    private MediaSource _videoSource = null;
    /**
     * The IPlayer callbacks are all optional, and each is checked for null before use.
     */
    private OnCompletionListener _onComplete = null;
    private OnErrorListener _onError = null;
    private OnPreparedListener _onPrepared = null;
    private OnSeekCompleteListener _onSeeked = null;
    /**
     * Set by seekTo and cleared by the next position discontinuity, which is taken as the seek
     * finishing and reported to _onSeeked.
     */
    private boolean _seeking = false;
    /**
     * Kept as a field because setAudioTracksLocale and selectAudioTrack read or update its
     * parameters after the player has been built with it.
     */
    private final DefaultTrackSelector trackSelector = new DefaultTrackSelector();
    private final Context ctx;
    /**
     * reconnect repeats every 5 s after a player error, and freez polls every second once a stream
     * is ready. Each lives until it is replaced by a new one or cancelled in release.
     */
    private Timer reconnect = null;
    private Timer freez = null;
    /**
     * Volume on the player's 0..1 scale, saved by setMute(true) and restored on unmute. It starts
     * at full volume.
     */
    private float current_volume = 1f;
    /**
     * Last URI given to setDataSource. Every reload path passes it to Controller together with wv.
     */
    private Uri dataSourceUri = null;
    /**
     * Static, so it can be read without an instance. onPlayerError sets it to the larger of the
     * current position and MPposition.
     */
    public static long position = 0;
    public static long MPposition = 0;
    /**
     * Both factories are built once in the constructor and reused by every setDataSource call.
     */
    private final HlsMediaSource.Factory _hlsFactory;
    private final ExtractorMediaSource.Factory _extractFactory;
    /**
     * Set by setWebView. While it is null, the READY handler skips audio-language selection and
     * the freeze check does nothing.
     */
    private WebView wv;

    /**
     * Speeds outside (0, 2] are ignored, and pitch stays at 1. For example, 1.5 is applied and 2.5
     * is dropped.
     */
    public void setSpeed(float speed){
        if(_mp != null && speed > 0 && speed <= 2)
        _mp.setPlaybackParameters(new PlaybackParameters(speed, 1f));
    }

    /**
     * Takes a percentage: 50 becomes 0.5 on the player's scale. The value is not range-checked
     * here.
     */
    public void setVolume(float v) {
        if(_mp != null)
        _mp.setVolume(v / 100.0f); //[0..1]
    }

    /**
     * Saving only a non-zero volume keeps a second mute from overwriting the saved level with 0.
     * Example: at volume 0.7, mute stores 0.7 and sets 0, a second mute changes nothing, and
     * unmute restores 0.7.
     */
    public void setMute(boolean mute){
        if(_mp != null) {
            if (mute) {
                if (_mp.getVolume() != 0) {
                    current_volume = _mp.getVolume();
                    _mp.setVolume(0);
                }
            } else {
                _mp.setVolume(current_volume);
            }
        }
    }

    public void pause(){
        if(_mp != null) _mp.setPlayWhenReady(false);
        Logs.consoleLog(logPlayer, "ExoPlayer: pause","pause()");

    }

    /**
     * The prepared source starts playing once it reaches READY, and that transition with
     * play-when-ready set is what fires onPrepared.
     */
    public void start(){
        if(_mp != null) _mp.setPlayWhenReady(true);
        Logs.consoleLog(logPlayer, "ExoPlayer: start","start()");

    }
    public void stop(){
        if(_mp != null) _mp.stop();
    }

    /**
     * -1 while the duration is unknown (a live stream, or before preparation), as MediaPlayer
     * reports it.
     */
    public int getDuration(){
        // Returns 0 when there is no player, for example after release.
        if(_mp != null) return _mp.getDuration() == C.TIME_UNSET ? -1 : (int)_mp.getDuration();
        return 0;
    }

    /**
     * msec is passed to the player as the target position. The flag lets onPositionDiscontinuity
     * report this seek to _onSeeked.
     */
    public void seekTo(int msec){
        if(_mp != null) {
            _seeking = true;
            long p = _mp.getCurrentPosition();
            _mp.seekTo(msec);
            Logs.consoleLog(logPlayer, "ExoPlayer: seekTo", "from: " + convertDate(p) + ", to: " + convertDate(p + msec));
        }
    }

    public int getCurrentPosition(){
        if(_mp != null) return (int)_mp.getCurrentPosition();
        return 0;
    }

    /**
     * Same as stop here. The player instance is kept, unlike in release.
     */
    public void reset(){
        if(_mp != null) _mp.stop();
    }

    /**
     * stop(true) also drops the source and position before the player is freed. Nulling _mp turns
     * the guarded methods into no-ops, and cancelling both timers stops any further scheduled
     * reloads.
     */
    public void release() {
        Logs.consoleLog(logPlayer, "ExoPlayer: release()","release start");
        if(_mp != null) {
            Logs.consoleLog(logPlayer, "ExoPlayer: release()","release media player");
            _mp.stop(true);
            _mp.removeAudioDebugListener(audioDebugListener);
            _mp.removeVideoDebugListener(videoDebugListener);
            _mp.release();
            _mp = null;
        }

        if(reconnect != null) {
            Logs.consoleLog(logPlayer, "ExoPlayer: release()","release reconnect timer");
            reconnect.cancel();
            reconnect = null;
        }

        if(freez != null) {
            Logs.consoleLog(logPlayer, "ExoPlayer: release()","release freez timer");
            freez.cancel();
            freez = null;
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener){
        _onComplete = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener){
        _onPrepared = listener;
    }

    public void setOnErrorListener(OnErrorListener listener){
        _onError = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener){
        _onSeeked = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        if(_mp != null)
        _mp.setVideoSurfaceHolder(holder);
    }

    /**
     * HTTP(S) URIs whose last path segment contains "m3u" become HLS sources with mediaListener
     * attached. Everything else, including other schemes and URIs with no path segment, goes
     * through the extractor factory. For example, index.m3u8 as the last segment gives HLS, while
     * movie.mp4 does not. A URI with no scheme throws inside the try and leaves no source.
     */
    public void setDataSource(Context ctx, Uri uri)
    {
        try {
            Logs.consoleLog(logPlayer, "ExoPlayer: setDataSource", "uri = " + uri);
            // The URI is recorded before the source is built, so reconnects use it even when
            // building fails. In that case no source is left to prepare.
            dataSourceUri = uri;
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                if (uri.getLastPathSegment() != null && uri.getLastPathSegment().contains("m3u")) {
                    Logs.consoleLog(logPlayer, "ExoPlayer: setDataSource", "setDS HLS: " + uri);
                    _videoSource = _hlsFactory.createMediaSource(uri, new Handler(), mediaListener);
                } else {
                    Logs.consoleLog(logPlayer, "ExoPlayer: setDataSource", "setDS not HLS: " + uri);
                    _videoSource = _extractFactory.createMediaSource(uri);
                }
            } else {
                Logs.consoleLog(logPlayer, "ExoPlayer: setDataSource", "setDS not http/https: " + uri);
                _videoSource = _extractFactory.createMediaSource(uri);
            }
        } catch (Exception e){
            Logs.consoleLog(logPlayer, "ExoPlayer: setDataSource", "setDS Error: " + uri);
            _videoSource = null;
        }
    }

    /**
     * Does nothing without a source. Play-when-ready is cleared first, so preparation ends in a
     * paused READY state until start is called.
     */
    public void prepareAsync() {
        Logs.consoleLog(logPlayer, "ExoPlayer: prepareAsync", "start");
        if(_videoSource != null && _mp != null) {
            _mp.setPlayWhenReady(false);
            _mp.prepare(_videoSource);
        }
    }

    /**
     * Constructor
     * @param ctx callerActivity
     */
    @SuppressWarnings("deprecation")
    public ExoPlayer(Context ctx) {
        this.ctx = ctx;
        // One data source factory, carrying the app user agent, backs both the HLS and the
        // extractor source factories.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ctx, Util.getUserAgent(ctx, "app"), null);

        DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
        // Chunkless preparation lets HLS sources prepare from playlist information without first
        // downloading media segments.
        _hlsFactory = new HlsMediaSource.Factory(dataSourceFactory)
                .setExtractorFactory(extractorFactory)
                .setAllowChunklessPreparation(true);
        _extractFactory = new ExtractorMediaSource.Factory(dataSourceFactory);


        DefaultLoadControl loadControl = new DefaultLoadControl();
        // Extension decoders are used when present, after the platform ones. Null means no DRM
        // session manager.
        DefaultRenderersFactory renderer_factory = new DefaultRenderersFactory(ctx,null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        _mp = ExoPlayerFactory.newSimpleInstance(renderer_factory, trackSelector, loadControl);

        // Any mime containing "stream" loops the current item, whereas the end-of-media and freeze
        // handlers below require exactly "stream".
        if (_mime.contains("stream")) _mp.setRepeatMode(Player.REPEAT_MODE_ONE);

        _mp.addAudioDebugListener(audioDebugListener);
        _mp.addVideoDebugListener(videoDebugListener);

        _mp.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // Acts only while play-when-ready is set, so the paused READY reached after
            // prepareAsync fires nothing and onPrepared comes after start. There is no separate
            // prepared flag, so each later return to READY with playback on, such as after
            // buffering, calls onPrepared again and restarts the freeze timer.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if(_mp != null) {
                    Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerStateChanged: plb event:" + playWhenReady + " " + playbackState);
                    Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerStateChanged: BufferedPercentage:" + _mp.getBufferedPercentage());

                    if (playWhenReady) {
                        // A stream that ends is reloaded instead of completed. For other mimes the
                        // completion listener runs and handling stops there.
                        if (playbackState == Player.STATE_ENDED) {
                            if (_mime.equals("stream")) {
                                Controller.reloadUrl(wv, dataSourceUri);
                            } else {
                                if(_onComplete != null) _onComplete.onCompleted(ExoPlayer.this);
                                return;
                            }
                        }
                        if (playbackState == Player.STATE_READY) {
                            if (_onPrepared != null) {
                                Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerStateChanged(): Audio: " + _mp.getAudioFormat() + ", Video: " + _mp.getVideoFormat());
                                Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerStateChanged(): AUDIO INFO: getAudioAttributes: " + _mp.getAudioAttributes() + ", getAudioFormat: " + _mp.getAudioFormat() + ", getAudioDecoderCounters:" + _mp.getAudioDecoderCounters());
                                Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerStateChanged(): VIDEO INFO: getVideoComponent: " + _mp.getVideoComponent() + ", getVideoFormat: " + _mp.getVideoFormat() + ", getVideoDecoderCounters:" + _mp.getVideoDecoderCounters());
                                _onPrepared.onPrepared(ExoPlayer.this);
                                // The audio language is chosen only once a WebView is attached.
                                if (wv != null) setAudioTracksLocale();

                                // The freeze check runs only for streams with CHECK_FREEZ on. If
                                // the setting is unset, its default comes from the
                                // enable_check_freez resource being "yes".
                                if(_mime.equals("stream") && ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("CHECK_FREEZ",ctx.getString(R.string.enable_check_freez).equals("yes"))) {
                                        Logs.consoleLog(logPlayer, "ExoPlayer: main", "onPlayerStateChanged(): create freez timer");
                                        // Cancelling the old timer keeps repeated READY
                                        // transitions from stacking several pollers.
                                        if(freez != null) {
                                            freez.cancel();
                                            freez = null;
                                        }
                                        freez = new Timer();
                                        Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerStateChanged(): start check freez");
                                        // The first check runs after 1 s, then every second. Timer
                                        // tasks run on the timer's own thread, so the check is
                                        // posted to the main looper, where the player and WebView
                                        // are used.
                                        freez.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                                mainHandler.post(() -> {
                                                    if(wv != null && _mp != null) Controller.checkFreez(_mp.getCurrentPosition(),wv, dataSourceUri);
                                                });
                                            }
                                        }, 1000, 1000);
                                }

                            }
                        }
                    }
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Logs.consoleLog(logPlayer,"ExoPlayer: main","onRepeatModeChanged():" + repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Logs.consoleLog(logPlayer,"ExoPlayer: main","onShuffleModeEnabledChanged():" + shuffleModeEnabled);
            }

            // Nothing happens unless an error listener is set. In that case the listener gets the
            // error type and renderer index, the position is saved, and a reconnect loop may
            // start.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                if(_mp != null && _onError != null)
                {
                    Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerError(): error type:" + error.type + "; error render index: " + error.rendererIndex);
                    _onError.onError(ExoPlayer.this, error.type, error.rendererIndex);

                    // The saved position never drops below MPposition. With a current position of
                    // 3000 and MPposition of 5000, it becomes 5000.
                    position = _mp.getCurrentPosition();
                    if(position < MPposition) position = MPposition;
                    Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlayerError(): position: " + position + "(" + convertDate(position) + ")");

                    // No reconnect loop starts while an ad plays or while on_pause or _paused is
                    // set.
                    if((!_mp.isPlayingAd()) && (!on_pause) && !_paused) {
                        if (reconnect != null) {
                            reconnect.cancel();
                            reconnect = null;
                        }
                        reconnect = new Timer();
                        Logs.consoleLog(logPlayer, "ExoPlayer: main", "onPlayerError(): reconnect start timer");
                        // A delay of 0 reloads at once, then the reload repeats every 5 s until a
                        // later error replaces the timer or release cancels it. Like the freeze
                        // check, the reload is posted to the main looper.
                        reconnect.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(() -> Controller.reloadUrl(wv, dataSourceUri));
                            }
                        }, 0, 5000);
                    }
                }
            }

            // Any discontinuity while _seeking is set counts as the seek completing. The flag is
            // cleared first, so the listener fires once per seekTo.
            @Override
            public void onPositionDiscontinuity(int reason) {
                Logs.consoleLog(logPlayer,"ExoPlayer: main","onPositionDiscontinuity():" + reason);

                if(_seeking) {
                    _seeking = false;
                    if(_onSeeked != null) _onSeeked.onSeekCompleted(ExoPlayer.this);
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Logs.consoleLog(logPlayer,"ExoPlayer: main","onPlaybackParametersChanged():" + playbackParameters);
            }

            @Override
            public void onSeekProcessed() {
                Logs.consoleLog(logPlayer,"ExoPlayer: main","onSeekProcessed(): start");
            }
        });


    }

    /**
     * Formats a millisecond value as a calendar date in the device time zone, with a 12-hour hh
     * field. A position such as 5000 therefore prints as a moment shortly after the epoch.
     */
    public static String convertDate(long ms) {
        CharSequence df = DateFormat.format("dd/MM/yyyy hh:mm:ss", ms);
        return df.toString();
    }

    /**
     * Registered in the constructor and removed in release. Besides logging, it reloads a stream
     * when the audio renderer is disabled with CHECK_FREEZ on.
     */
    AudioRendererEventListener audioDebugListener = new AudioRendererEventListener() {
        @Override
        public void onAudioEnabled(DecoderCounters counters) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addAudioDebugListener","onAudioEnabled(): counters = " + counters);
        }

        @Override
        public void onAudioSessionId(int audioSessionId) {

        }

        @Override
        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addAudioDebugListener","onAudioDecoderInitialized(): decoderName = " + decoderName);
        }

        @Override
        public void onAudioInputFormatChanged(Format format) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addAudioDebugListener","onAudioInputFormatChanged(): format = " + format);
        }

        @Override
        public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

        }

        @Override
        public void onAudioDisabled(DecoderCounters counters) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addAudioDebugListener","onAudioDisabled(): counters = " + counters);
            Logs.consoleLog(logPlayer,"ExoPlayer: addAudioDebugListener","onAudioDisabled(): dataSourceUri = " + dataSourceUri);
            // Here CHECK_FREEZ defaults to false when unset, unlike the READY handler, which falls
            // back to the resource value.
            if(_mime.equals("stream") && ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("CHECK_FREEZ",false)) Controller.reloadUrl(wv, dataSourceUri);
        }
    };

    /**
     * Mirrors the audio listener for the video renderer: it logs decoder events and dropped
     * frames, and reloads a stream when the renderer is disabled with CHECK_FREEZ on.
     */
    VideoRendererEventListener videoDebugListener = new VideoRendererEventListener() {
        @Override
        public void onVideoEnabled(DecoderCounters counters) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addVideoDebugListener","onVideoEnabled(): counters = " + counters);
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addVideoDebugListener","onVideoDecoderInitialized(): decoderName = " + decoderName);
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addVideoDebugListener","onVideoInputFormatChanged(): format = " + format);
        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addVideoDebugListener","onDroppedFrames(): count = " + count  + ", elapsedMs = " + elapsedMs);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addVideoDebugListener","onRenderedFirstFrame(): start");
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {
            Logs.consoleLog(logPlayer,"ExoPlayer: addVideoDebugListener","onVideoDisabled(): counters = " + counters);
            Logs.consoleLog(logPlayer,"ExoPlayer: addVideoDebugListener","onVideoDisabled(): dataSourceUri = " + dataSourceUri);
            // As in the audio listener, an unset CHECK_FREEZ counts as false here.
            if(_mime.equals("stream") && ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("CHECK_FREEZ",false)) Controller.reloadUrl(wv, dataSourceUri);
        }
    };

    /**
     * Attached only to HLS sources in setDataSource, so extractor sources never reach these
     * callbacks.
     */
    public MediaSourceEventListener mediaListener = new MediaSourceEventListener() {
        public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

        }

        public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

        }

        public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

        }

        public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
                Logs.consoleLog(logPlayer, "ExoPlayer: mediaListener","onLoadError - " + error.getMessage());
            // Every HLS load error triggers a reload, whatever the mime.
            Controller.reloadUrl(wv, dataSourceUri);
        }

        public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
            Logs.consoleLog(logPlayer, "ExoPlayer: mediaListener", "onUpstreamDiscarded - trackType=" + trackType + ", mediaStartTimeMs=" + mediaStartTimeMs + ", mediaEndTimeMs=" + mediaEndTimeMs);
        }

        public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
            Logs.consoleLog(logPlayer, "ExoPlayer: mediaListener", "onDownstreamFormatChanged - trackType=" + trackType + ", trackFormat=" + trackFormat + ", trackSelectionReason=" + trackSelectionReason + ", trackSelectionData=" + trackSelectionData + ", mediaTimeMs=" + mediaTimeMs);
        }
    };


    /**
     * Passes the track languages to findAudioTracksLocale and makes the language at the returned
     * index the preferred audio language. Below Jelly Bean it does nothing. Any exception, such as
     * an index outside the list, is logged and leaves the selector parameters unchanged.
     */
    private void setAudioTracksLocale() {
        try {
            if(_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Logs.consoleLog(logPlayer,"ExoPlayer: setAudioTracksLocale","start find locale language for audiotrack: locale - " + Locale.getDefault().getLanguage());
                int index = findAudioTracksLocale(getAudioTracksLanguages());
                String string = getAudioTracksLanguages().get(index);
                trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(string).build());
            }
        } catch (Exception e) {
            Logs.consoleLog(logPlayer,"ExoPlayer: setAudioTracksLocale","Error: " + e);
        }
    }

    public PlayerType getType() {
        return PlayerType.Exo;
    }

    @Override
    public void setWebView(WebView wv) {
        this.wv = wv;
    }

    public void setSubtitles(Context context, int id) {

    }

    @Override
    public ArrayList<String> getAudioTracksLanguages() {
        if(_mp != null) {
            Logs.consoleLog(logPlayer,"ExoPlayer: getAudioTracksLanguages","getAudioTracksLanguages: start");
            ArrayList<String> languages = new ArrayList<>();
            try {
                for (int i = 0; i < _mp.getCurrentTrackGroups().length; i++) {
                    String format_sampleMimeType = _mp.getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
                    String format_language = _mp.getCurrentTrackGroups().get(i).getFormat(0).language;
                    String format_id = _mp.getCurrentTrackGroups().get(i).getFormat(0).id;

                    Logs.consoleLog(logPlayer, "ExoPlayer: getAudioTracksLanguages", "track[" + i + "] format:" + format_sampleMimeType + ", lang: " + format_language + ", id: " + format_id);
                    System.out.println(_mp.getCurrentTrackGroups().get(i).getFormat(0));
                    // A group whose format has no MIME type throws here. The catch then ends the
                    // scan and keeps the languages found so far.
                    if (format_sampleMimeType.contains("audio")) {
                        if (format_id != null && format_language != null) {
                            languages.add(format_language);
                        }
                    }
                }
            } catch ( Exception e) {
                Logs.consoleLog(logPlayer,"ExoPlayer: getAudioTracksLanguages","Error: " + e.getMessage());
            }

            if (languages.isEmpty()) languages.add("und");
            Logs.consoleLog(logPlayer, "ExoPlayer: getAudioTracksLanguages", "languages: " + languages);
            return languages;
        } else {
            return null;
        }
    }

    @Override
    public void selectAudioTrack(int trackNo) {

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        Logs.consoleLog(logPlayer,"ExoPlayer: selectAudioTrack","mappedTrackInfo: " + mappedTrackInfo);
    }

    @Override
    public int getCurrentAudioTrack() {
        return 0;
    }
}
