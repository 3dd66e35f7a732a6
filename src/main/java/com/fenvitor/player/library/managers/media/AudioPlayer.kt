/*
 * AudioPlayer plays one stream entry through an ExoPlayer. It builds the player when it is
 * constructed, using an HLS source or a progressive source with ads and CMCD. It then resolves the
 * entry's URL, adding a stream token when the entry needs one, and starts playback. Control calls
 * are posted to `handler`, and player callbacks are turned into the EntryPlayer hooks onPlayStart,
 * onPlayPause, onPlayStop, onPlayEnd and onPlayError. ICY metadata and IMA ad events publish track
 * titles to PlayerManager, and `lastTrackData` lets the title come back after ads. The flags
 * `isStopped` and `isFirstTry` are shared between the control methods and the error handler, so
 * that a failure gets one retry.
 */
package com.fenvitor.player.library.managers.media

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSourceFactory
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.metadata.icy.IcyHeaders
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.fenvitor.player.library.R
import com.fenvitor.player.library.managers.RetrofitUtils
import com.fenvitor.player.library.managers.StringsManager
import com.fenvitor.player.library.managers.application.ApplicationManager
import com.fenvitor.player.library.managers.entry.RecordingsManager
import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback
import com.fenvitor.player.library.managers.profile.ProfileManager
import com.fenvitor.player.library.ui.engine.Utils
import com.fenvitor.player.library.ui.engine.isHls
import com.fenvitor.player.library.ui.engine.isHttpUrl
import com.fenvitor.playerlibrary.model.Stream
import com.fenvitor.playerlibrary.model.StreamToken
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.common.collect.ImmutableListMultimap
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.UUID

/**
 * Listens to ExoPlayer events, to PlayerCallback key/value metadata and to IMA ad events. The init
 * block builds the player and starts preparing as soon as an instance is created.
 */
class AudioPlayer(context: Context, stream: Stream) :
    EntryPlayer(context, stream), Player.Listener, PlayerCallback, AdEvent.AdEventListener {

    /**
     * Only IcyInfo titles are returned; other entry types are just logged. For example, entries
     * [IcyHeaders, IcyInfo(title = "A - B")] give "A - B".
     */
    private fun getMetadataString(metadata: Metadata):String {
        var metadataString = ""
        // When several IcyInfo entries are present, the last one wins. An IcyInfo with a null
        // title yields an empty string, so the fallbacks of updateMetadata apply.
        for (i in 0 until metadata.length()) {
            val entry = metadata[i]
            if (entry is IcyInfo) {
                metadataString = entry.title ?: ""
            } else if (entry is IcyHeaders) {
                Log.i(TAG, "icyHeaders:" + entry.name + " - " + entry.genre)
            } else {
                Log.w(TAG, "Unsupported metadata received (type = " + entry.javaClass.simpleName + ")")
            }
        }
        return metadataString
    }
    /**
     * Built in initPlayer. onDestroy releases the player but keeps the reference.
     */
    var exoPlayer: ExoPlayer? = null

    /**
     * Set by stop, by onDestroy and by a final failure in onPlayerError, and cleared by play.
     * onIsPlayingChanged reads it to report a stop instead of a pause, and onPlayWhenReadyChanged
     * reads it to skip refreshing the state.
     */
    var isStopped = false
    /**
     * The token request started by restartPlayer. Each restart cancels the previous one, and
     * onDestroy unsubscribes it.
     */
    private var fetchTokenDisposable: Subscription? = null
    private var adsLoader: ImaAdsLoader? = null
    /**
     * True from CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED or ALL_ADS_COMPLETED.
     */
    var isAdPlaying = false
        private set
    /**
     * Holds only titles produced by updateMetadata, not those from playerMetadata. It is published
     * again when all ads complete, replacing the advertisement label.
     */
    var lastTrackData: TrackData? = null
        private set
    /**
     * Budget of one retry in onPlayerError; play resets it to true.
     */
    var isFirstTry = true
    /**
     * Cached ExoPlayer state, read by play to detect STATE_ENDED and by onIsPlayingChanged to
     * choose between end, error and pause.
     */
    private var playbackState = Player.STATE_IDLE


    init {
        initPlayer(context)
    }

    /**
     * The ads loader is built first because the non-HLS source's ad-insertion supplier returns it.
     * The listener is added before onPlayPrepare so that events from the first preparation are
     * seen. Ads are wired into the non-HLS branch only.
     */
    fun initPlayer(context: Context) {
        Log.d(TAG, "initPlayer")
        adsLoader = ImaAdsLoader.Builder(context)
            .setAdEventListener(this)
            .build()
        val loadControl: LoadControl = DefaultLoadControl.Builder()
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // Initializing CMCD configuration
        val cmcdConfigurationFactory =  CmcdConfiguration.Factory { mediaItem ->
            val cmcdRequestConfig = object : CmcdConfiguration.RequestConfig {
                override fun getCustomData(): ImmutableListMultimap<String, String> {
                    return getQueryParams()
                }

                override fun getRequestedMaximumThroughputKbps(throughputKbps: Int): Int {
                    // The requested maximum is five times the measured throughput; for example,
                    // 320 kbps gives 1600.
                    return throughputKbps * 5
                }
            }
            val sessionIdUuid = UUID.randomUUID().toString()
            val contentIdUuid = UUID.randomUUID().toString()
            CmcdConfiguration(sessionIdUuid, contentIdUuid, cmcdRequestConfig, CmcdConfiguration.MODE_QUERY_PARAMETER)
        }

        val mediaSourceFactory: MediaSourceFactory
        // The HLS source sets only the user agent and redirects. It carries none of the request
        // headers, CMCD or ad insertion set on the other branch.
        if(entry.isHls()){
            val defaultHttpDataSourceFactory: DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory()
                .setUserAgent(RetrofitUtils.getInstance().getUserAgent())
                .setAllowCrossProtocolRedirects(true)
            mediaSourceFactory = HlsMediaSource.Factory(DefaultHlsDataSourceFactory(defaultHttpDataSourceFactory))
        }else {
            // HTTP(S) entries send the headers from getDefaultRequestProperties; any other entry
            // is read as a local file.
            val dataSourceFactory: DataSource.Factory = if (entry.isHttpUrl()) {
                DefaultHttpDataSource.Factory()
                    .setUserAgent(RetrofitUtils.getInstance().getUserAgent())
                    .setAllowCrossProtocolRedirects(true)
                    .also { it.setDefaultRequestProperties(getDefaultRequestProperties()) }
            } else {
                FileDataSource.Factory()
            }
            // Estimates byte offsets for seeking in constant-bitrate streams that have no seek
            // index, even when the stream length is unknown.
            val defaultExtractorsFactory: DefaultExtractorsFactory = DefaultExtractorsFactory()
                .setConstantBitrateSeekingEnabled(true)
                .setConstantBitrateSeekingAlwaysEnabled(true)
            mediaSourceFactory = DefaultMediaSourceFactory(
                dataSourceFactory,
                defaultExtractorsFactory
            )
                .setCmcdConfigurationFactory(cmcdConfigurationFactory)
                .setLocalAdInsertionComponents({ adsLoader }, { LinearLayout(context) })
        }
        exoPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .build()
        adsLoader?.setPlayer(exoPlayer)

        exoPlayer?.addListener(this)
        onPlayPrepare()
    }

    /**
     * Builds the headers added to every request of the progressive HTTP source. X-Listener-Id is
     * included only when an advertiser ID is available.
     */
    fun getDefaultRequestProperties(): Map<String, String>{
        val requestProperties = HashMap<String, String>()
        val advertiserId = ProfileManager.getInstance().getAdvertiserId()
        if(advertiserId != null) {
            requestProperties["X-Listener-Id"] = advertiserId
        }
        // Ask the server to send ICY metadata
        requestProperties["Icy-MetaData"] = "1"
        return requestProperties
    }

    /**
     * Copies the application's stream query parameters into the CMCD custom data. The result is an
     * empty multimap when there is no application or no parameters.
     */
    fun getQueryParams(): ImmutableListMultimap<String,String> {
        val result = ImmutableListMultimap.Builder<String, String>()
        val application = ApplicationManager.getInstance().getApplication()
        if (application != null) {
            val queryParams: Map<String, String>? = application.getStreamQueryParams()
            if (queryParams != null) {
                for (entry in queryParams) {
                    result.put(entry.key, entry.value)
                }
            }
        }
        return result.build()
    }

    @Synchronized
    override fun play() {
        Log.d(TAG, "play $isStopped $isFirstTry")
        // The flags are reset on the calling thread before the posted work runs, so a play after a
        // stop or a final error gets a fresh retry budget.
        isStopped = false
        isFirstTry = true

        handler.post {
            // A player in STATE_ENDED would stay ended when playWhenReady is set, so it is rewound
            // to the start first; a stopped player, idle with its item, is prepared again.
            if ( playbackState == Player.STATE_ENDED){
                exoPlayer?.seekTo(0)
            } else if (exoPlayer?.playbackState == Player.STATE_IDLE && exoPlayer?.currentMediaItem != null) {
                exoPlayer?.prepare()
            }
            exoPlayer?.playWhenReady = true
        }
    }

    @Synchronized
    override fun pause() {
        Log.d(TAG, "pause $isStopped $isFirstTry")
        handler.post {
            exoPlayer?.playWhenReady = false
        }
    }

    override fun stop() {
        Log.d(TAG, "stop $isStopped $isFirstTry")
        // Set at once, so callbacks that arrive before the posted stop runs are already treated as
        // a stop.
        isStopped = true
        handler.post{
            exoPlayer?.playWhenReady = false
            exoPlayer?.stop()
            onPlayStop()
        }
    }

    /**
     * Returns seconds, taken from this class's getLastPosition.
     */
    override fun getLastPlayPosition(): Long = getLastPosition()

    // A live stream is recorded apart from playback, to a file of its own
    override fun startRecording() {
        if (entry.live) RecordingsManager.getInstance().startRecording(entry)
    }

    override fun stopRecording() {
        // Called whether or not the entry is live, unlike startRecording.
        RecordingsManager.getInstance().stopRecording()
    }


    @Synchronized
    override fun seekToPosition(position: Int) {
        Log.d(TAG, "seekToPosition $position")
        handler.post {
            // The caller passes seconds; for example, 90 becomes seekTo(90000).
            val seekPosition = position*1000L
            exoPlayer?.seekTo(seekPosition)
        }
    }

    override fun onDestroy() {
        isStopped = true
        Log.d(TAG, "onDestroy $isStopped $isFirstTry")

        // Stopping and releasing happen on the handler, while the token request is cancelled at
        // once on the calling thread. `noStopOnDestroy` decides whether onPlayStop is reported.
        handler.post {
            exoPlayer?.playWhenReady = false
            exoPlayer?.stop()
            exoPlayer?.release()
            adsLoader?.release()
            if (!noStopOnDestroy) {
                onPlayStop()
            }
        }
        fetchTokenDisposable?.unsubscribe()
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.d(TAG, "onPlayerError $error $isStopped $isFirstTry")
        error.printStackTrace()
        // Each entry gets at most one retry. A live stream waits 1 s and retries only if it is not
        // stopped; other entries retry at once. For example, a live stream that fails twice first
        // sets `isFirstTry` to false and prepares again, then on the second failure marks itself
        // stopped and calls onPlayError.
        handler.post{
            if (entry.live) {
            // live stream, try to reconnect once after a second
            handler.postDelayed({
                if (isStopped || !isFirstTry) {
                    isStopped = true
                    onPlayError()
                } else {
                    isFirstTry = false
                    Log.d(TAG, "Retry again after error")
                    onPlayPrepare()
                }
            }, 1000)
        } else if (!entry.live && isFirstTry) {
            isFirstTry = false
            onPlayPrepare()
        } else {
            isStopped = true
            onPlayError()
            }
        }
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super<Player.Listener>.onPlayerErrorChanged(error)
        Log.v(TAG,"onPlayerErrorChanged ${error?.errorCodeName}")
    }

    override fun onPlaybackStateChanged(state: Int) {
        Log.d(TAG, "onPlayerStateChanged $state $state")
        super<Player.Listener>.onPlaybackStateChanged(state)
        // Kept for play and onIsPlayingChanged, which read this copy rather than the player
        // itself.
        playbackState = state
    }

    override fun onPlayWhenReadyChanged(playWhenReady:Boolean, reason: Int) {
        Log.d(TAG, "onPlayerStateChanged $playWhenReady $reason")
        if(isStopped) return
        // Falls back to the cached value when the player is null.
        playbackState = exoPlayer?.playbackState ?: playbackState
    }

    override fun playerMetadata(key: String?, value: String?) {
        Log.d(TAG, "playerMedatada $key $value")

        // Only a non-empty StreamTitle is published. It is not stored in `lastTrackData`.
        if(key == "StreamTitle" && !TextUtils.isEmpty(value)) {
            Log.d(TAG, "update metadata")
            PlayerManager.getInstance().updateTrackData(TrackDataEvent(entry, TrackData(value!!)))
        }

    }

    override fun onMetadata(metadata: Metadata) {
        super<Player.Listener>.onMetadata(metadata)
        val streamTitle = getMetadataString(metadata)
        updateMetadata(streamTitle)
    }
    /**
     * Fallback order: the ICY title, then the current item's artist, then the entry name, then its
     * channel name, then an empty string. For example, with no title and no artist, an entry named
     * "Jazz" publishes "Jazz".
     */
    private fun updateMetadata(metadata: String = "") {
        var updatedMetadata = metadata
        if(updatedMetadata.isEmpty()){
            updatedMetadata = (exoPlayer?.currentMediaItem?.mediaMetadata?.artist ?: "").toString()
        }
        if(updatedMetadata.isEmpty()){
            updatedMetadata = entry?.getName() ?: entry?.getChannel()?.getName() ?: ""
        }
        lastTrackData = TrackData(updatedMetadata)
        PlayerManager.getInstance().updateTrackData(TrackDataEvent(entry, TrackData(updatedMetadata)))
    }


    override fun getLastPosition(): Long { //in seconds
        // Integer division truncates, so 59999 ms gives 59.
        return (exoPlayer?.currentPosition)!! / 1000
    }

    override fun onPlayPrepare() {
        super.onPlayPrepare()
        restartPlayer()
    }

    override fun getProgress(): Long {
        // Milliseconds, unlike getLastPosition.
        return exoPlayer?.currentPosition!!
    }


    /*=========================================
                    PLAYER
      =========================================*/
    private fun restartPlayer() {
        val uri: Uri = Uri.parse(getUrl())

        // A URI that okhttp does not parse as an HTTP(S) URL, such as a local file, skips the
        // token request and the query parameters.
        if (uri.toString().toHttpUrlOrNull() == null) {
            finishPrepare(uri,false)
            return
        }
        val needsAuth = entry.getNeedsAuth()
        if (needsAuth) {
            Log.d(TAG, "get stream token")
            // Cancelling the earlier request keeps its late response from setting a media item
            // after a newer restart.
            if (fetchTokenDisposable != null) {
                fetchTokenDisposable?.unsubscribe()
                fetchTokenDisposable = null
            }
            fetchTokenDisposable = ProfileManager.getInstance()
                .getStreamTokenObservable(entry.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ token: StreamToken? ->
                    if (TextUtils.isEmpty(token?.getName()) || TextUtils.isEmpty(token?.getValue())) {
                        finishPrepare(uri, true)
                    } else {
                        val newUri: Uri = uri.buildUpon()
                            .appendQueryParameter(token?.getName(), token?.getValue())
                            .build()
                        finishPrepare(newUri, true)
                    }
                }) { e: Throwable ->
                    Log.e(TAG, "Could not handle stream token for entry:" + entry.getId(), e)
                    onPlayError()
                }
        } else {
            finishPrepare(uri, true)
        }
    }

    /**
     * Sets the item, prepares it and starts playback. A non-live entry resumes its saved position,
     * and any exception here reports onPlayError.
     */
    private fun finishPrepare(uri: Uri, isHttp: Boolean) {
        try {
            val mediaItemBuilder: MediaItem.Builder = MediaItem.Builder()
            if (isHttp) {
                // Appends the application's stream query parameters to the stream URL.
                val builtUrl = Utils.buildHttpUrlWithParams(
                    uri.toString(),
                    ApplicationManager.getInstance().getApplication().getStreamQueryParams() //Listener id is passed through header
                )
                mediaItemBuilder.setUri(builtUrl?.toString());
            } else {
                mediaItemBuilder.setUri(uri);
            }
            exoPlayer?.setMediaItem(mediaItemBuilder.build());
            exoPlayer?.prepare()
            exoPlayer?.playWhenReady = true
            if (!entry.live) {
                // The position saved while it played, in milliseconds, as seekTo takes it.
                val position = super.getLastPosition()
                Log.d(TAG, "lastPosition=$position")
                // A saved position of zero starts from the beginning without seeking.
                if (position != 0L) {
                    Log.d(TAG, "seek")
                    exoPlayer?.seekTo(position)
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            onPlayError()
        }
    }



    /**
     * Checks are applied in order: playing means start, stopped means stop, and STATE_ENDED is
     * split further; anything else is a pause. An ended live stream counts as an error. A non-live
     * entry ending more than 10 s early is also an error: with a duration of 300 and a position of
     * 250, 260 < 300 gives an error, while a position of 295 gives an end.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Log.v(TAG,"onIsPlayingChanged,$isPlaying,$playbackState")
        super<Player.Listener>.onIsPlayingChanged(isPlaying)
        if(isPlaying){
            onPlayStart()
            return
        }else if(isStopped){
            onPlayStop()
        }else if(playbackState == Player.STATE_ENDED){
            if(entry.live){
                onPlayError()
            }else if(getLastPosition() + 10 <entry.duration){//10s before end
                onPlayError()
            }else{
                onPlayEnd()
            }
        }else{
            onPlayPause()
        }
    }

    /**
     * Pausing content for an ad publishes the advertisement label, and completing all ads brings
     * back `lastTrackData`.
     */
    override fun onAdEvent(adEvent: AdEvent){
        Log.v(TAG,"onAdEvent ${adEvent.type},$adEvent")
        when (adEvent.type) {
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> isAdPlaying = false
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                isAdPlaying = true
                PlayerManager.getInstance().updateTrackData(
                    TrackDataEvent(
                        entry, TrackData(
                            StringsManager.getInstance()
                                .getString(R.string.an_advertisement)
                        )
                    )
                )
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                isAdPlaying = false
                lastTrackData?.let{
                    PlayerManager.getInstance().updateTrackData(
                        TrackDataEvent(entry, it)
                    )
                }
            }

            else -> {}
        }
    }


}
