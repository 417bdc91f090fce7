/*
 * Runs an Android foreground service that streams one radio URL through ExoPlayer and keeps a
 * low-priority notification up while it lives. onCreate sets up the notification channel, the
 * audio-focus helper and the foreground notification. Each start intent stores the stream extras,
 * and startStream then builds the player and picks a media source by URL suffix. Audio-focus
 * callbacks change one shared focus state, and configAndStartRadioMediaPlayer turns that state
 * into pause, ducked volume or full volume. Song titles, errors and stops go out as broadcasts,
 * and the companion flag isStartedPlay stops a second player from being built until stopStream
 * clears it.
 */
package com.ralsalia.radiopunjabtoday2018.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.activities.SplashActivity
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamFocusableListener

import okhttp3.OkHttpClient

import se.greenbird.exoplayershoutcast.Metadata
import se.greenbird.exoplayershoutcast.ShoutcastDataSourceFactory
import se.greenbird.exoplayershoutcast.ShoutcastMetadataListener

/**
 * Not bindable, since onBind returns null: it is driven only by start intents and torn down in
 * onDestroy.
 */
class PlayerService : Service(), IStreamConstants {
    /**
     * Three focus states, which configAndStartRadioMediaPlayer turns into pause, volume 0.1 or
     * volume 1.0.
     */
    private enum class AudioFocus {
        NO_FOCUS_NO_DUCK,  // we don't have audio focus, and can't duck
        NO_FOCUS_CAN_DUCK,  // we don't have focus, but can play at a low volume ("ducking")
        FOCUSED            // we have full audio focus
    }

    /**
     * Starts unfocused; tryToGetAudioFocus or the helper's gain callback moves it to FOCUSED, and
     * giveUpAudioFocus resets it.
     */
    private var mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK


    /**
     * Null until startStream builds it and null again after onDestroyAudioDevice releases it, so
     * every use is either null-checked or follows creation.
     */
    private var mAudioPlayer: SimpleExoPlayer? = null

    private var mAudioFocusHelper: AudioFocusHelper? = null

    private var mNotificationManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null

    private var mPlayUrl: String? = null
    private var song: String? = null
    private var songName: String? = null

    /**
     * Both fields hold -1 when the start intent lacks the extra.
     */
    private var mSourceStream: Int = 0
    private var mTypeStream: Int = 0

    private var mRootStreamUrl: String? = null
    /**
     * Overwritten by each start intent with its extra, which is null when the extra is absent.
     */
    private var mDefaultInfo: String? = "Wellcome to my radio"

    /**
     * Passed to ShoutcastDataSourceFactory as the HTTP user agent, built from the app context and
     * this class's simple name.
     */
    private fun getUserAgent(): String {
        return Util.getUserAgent(this, javaClass.simpleName)
    }

    /**
     * Order matters here: the notification manager must exist before createNotificationChannel
     * uses it, and channelId must be set before createNotificationPlay reads it with !! on Android
     * O and later.
     */
    override fun onCreate() {
        super.onCreate()
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel()
        }
        // Each callback records the new focus state first and then reapplies it; until startStream
        // has built a player, the reapply does nothing.
        mAudioFocusHelper = AudioFocusHelper(applicationContext, object : IStreamFocusableListener {
            override fun onGainedAudioFocus() {
                try {
                    mAudioFocus = AudioFocus.FOCUSED
                    configAndStartRadioMediaPlayer()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onLostAudioFocus(canDuck: Boolean) {
                try {
                    mAudioFocus = if (canDuck) AudioFocus.NO_FOCUS_CAN_DUCK else AudioFocus.NO_FOCUS_NO_DUCK
                    configAndStartRadioMediaPlayer()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        // Goes foreground right away, before any stream URL has arrived.
        createNotificationPlay()
    }

    /**
     * Returned by createNotificationChannel and stored in channelId for the O+ notification
     * builder.
     */
    internal var NOTIFICATION_CHANNEL_ID = "my_channel_02"
    internal var name: CharSequence = "my_channel"
    internal var Description = "This is my channel"
    private var channelId: String? = null
    @TargetApi(26)
    private fun createNotificationChannel(): String {
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
        mChannel.description = Description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        mChannel.setShowBadge(true)
        mNotificationManager?.createNotificationChannel(mChannel)
        return NOTIFICATION_CHANNEL_ID

    }

    /**
     * A single OkHttp client, shared by every ShoutcastDataSourceFactory this service creates.
     */
    private val factory = OkHttpClient.Builder().build()

    /**
     * Applies mAudioFocus to the player. NO_FOCUS_NO_DUCK pauses and returns without changing
     * volume; otherwise the volume is set and playback resumes. For example, a duckable loss gives
     * volume 0.1 while playWhenReady stays true, and a later gain restores 1.0.
     */
    private fun configAndStartRadioMediaPlayer() {
        try {
            if (mAudioPlayer != null) {
                if (mAudioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                    if (mAudioPlayer!!.playWhenReady) {
                        mAudioPlayer!!.playWhenReady = false
                    }
                    return
                } else if (mAudioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
                    mAudioPlayer!!.volume = 0.1f
                } else {
                    mAudioPlayer!!.volume = 1.0f
                }

                if (!mAudioPlayer!!.playWhenReady) {
                    mAudioPlayer!!.playWhenReady = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Requests audio focus if it is not already held.
     */
    private fun tryToGetAudioFocus() {
        try {
            // Only asks for focus when it is not already held; a refused request leaves the state
            // unchanged.
            if (mAudioFocus != AudioFocus.FOCUSED) {
                if (mAudioFocusHelper != null) {
                    if (mAudioFocusHelper!!.requestFocus()) {
                        mAudioFocus = AudioFocus.FOCUSED
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Abandons the audio focus request.
     */
    private fun giveUpAudioFocus() {
        try {
            // Abandoned in any state, since a ducked or lost request stays registered until then.
            if (mAudioFocusHelper != null) {
                if (mAudioFocusHelper!!.abandonFocus()) {
                    mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each non-null start intent overwrites all the stream fields. A null intent skips straight to
     * the base Service return value.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (intent != null) {
                mPlayUrl = intent.getStringExtra(IStreamConstants.KEY_URL_PLAY)
                mDefaultInfo = intent.getStringExtra(IStreamConstants.KEY_DEFAULT_INFO)
                mSourceStream = intent.getIntExtra(IStreamConstants.KEY_SOURCE_STREAM, -1)
                mRootStreamUrl = intent.getStringExtra(IStreamConstants.KEY_URL_ROOT_STREAM)
                mTypeStream = intent.getIntExtra(IStreamConstants.KEY_TYPE_STREAM, -1)
                // A missing KEY_URL_PLAY extra makes this throw; the catch below then sends the
                // same error broadcast as a player failure.
                Log.i(TAG, "=============>mPlayUrl=${mPlayUrl!!}")
                // Publishes the URL through the companion object so that other code can read it
                // statically.
                playUrl = mPlayUrl!!
                // If a stream is already running, startStream returns at its guard, so the new URL
                // is stored but the running player keeps the old stream.
                startStream()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Same error broadcast that the player's onPlayerError sends, so receivers handle both
            // cases alike.
            val intent = Intent(IStreamConstants.INTENT_EXCEPTION)
            intent.putExtra(IStreamConstants.KEY_INFO, IStreamConstants.STATUS_ERROR)
            sendBroadcast(intent)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Builds one player per run: it checks the guard, requests focus, creates the player and its
     * listener, picks a data source and media source from the URL suffix, then calls start().
     */
    private fun startStream() {
        Log.i("PLAYY", isStartedPlay.toString())
        if (isStartedPlay) {
            Exception("$TAG Streaming is playing").printStackTrace()
            return
        }
        try {
            // Set before the player is built, so a repeated start intent stops at the guard above.
            isStartedPlay = true

            // Get audio focus
            tryToGetAudioFocus()
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            mAudioPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
            // Of these callbacks, only onPlayerError does anything; the rest are empty overrides.
            mAudioPlayer!!.addListener(object : Player.EventListener {
                override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

                }

                override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

                }

                override fun onLoadingChanged(isLoading: Boolean) {

                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                }

                override fun onRepeatModeChanged(repeatMode: Int) {

                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    val intent = Intent(IStreamConstants.INTENT_EXCEPTION)
                    intent.putExtra(IStreamConstants.KEY_INFO, IStreamConstants.STATUS_ERROR)
                    sendBroadcast(intent)
                }

                override fun onPositionDiscontinuity(reason: Int) {

                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

                }

                override fun onSeekProcessed() {

                }
            })

            // The Shoutcast factory fetches through the shared OkHttp client and reports stream
            // metadata to the listener. It is used by the HLS branch and the default branch; the
            // mp3 branch replaces it.
            dataSourceFactory = ShoutcastDataSourceFactory(factory, getUserAgent(), null, object : ShoutcastMetadataListener {
                override fun onMetadataReceived(metadata: Metadata) {
                    try {
                        // Builds the title from the metadata: "artist - song" when both are
                        // present, either one alone, and the show only when both are empty. Artist
                        // "A" with song "B" gives "A - B"; only show "S" gives "S"; with all three
                        // empty, an empty string is broadcast.
                        val artist = metadata.artist
                        val song = metadata.song
                        this@PlayerService.song = song
                        val show = metadata.show
                        val builder = StringBuilder()
                        if (!TextUtils.isEmpty(artist)) {
                            builder.append(artist)
                        }
                        if (!TextUtils.isEmpty(song)) {
                            if (builder.isNotEmpty()) {
                                builder.append(" - ")
                            }
                            builder.append(song)
                        }
                        if (!TextUtils.isEmpty(show) && builder.isEmpty()) {
                            builder.append(show)
                        }
                        Log.i(TAG, "=============>songName=$builder")
                        val broadcastIntent = Intent(IStreamConstants.INTENT_UPDATE_SONG)
                        broadcastIntent.putExtra(IStreamConstants.KEY_INFO, builder.toString())

                        songName = builder.toString()
                        // Also stores the title in the static IStreamConstants.SONG_NAME, so the
                        // latest title can be read without a receiver.
                        IStreamConstants.SONG_NAME = songName.toString()
                        sendBroadcast(broadcastIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
            // When called from onStartCommand the URL has already passed a !! check, so this
            // branch runs. The suffix checks match only all-lowercase or all-uppercase endings;
            // ".Mp3", for example, falls to the default branch.
            if (mPlayUrl != null) {
                if (mPlayUrl!!.endsWith(".m3u8") || mPlayUrl!!.endsWith(".M3U8")) {
                    // An HLS playlist, loaded through the Shoutcast factory.
                    val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(mPlayUrl!!))
                    // Prepare the player with the source.
                    mAudioPlayer!!.prepare(hlsMediaSource)
                } else if (mPlayUrl!!.endsWith(".mp3") || mPlayUrl!!.endsWith(".MP3")) {
                    // Replaces the field with a plain data source, so no metadata callbacks fire
                    // for .mp3 URLs.
                    dataSourceFactory = DefaultDataSourceFactory(this, "exoplayer-codelab")
                    val extractorsFactory = DefaultExtractorsFactory()
                    val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(Uri.parse(mPlayUrl!!))
                    mAudioPlayer!!.prepare(mediaSource)
                } else {
                    // Any other URL is played as a progressive stream through the Shoutcast
                    // factory, so its metadata is reported.
                    val extractorsFactory = DefaultExtractorsFactory()
                    val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(extractorsFactory)
                            .createMediaSource(Uri.parse(mPlayUrl!!))
                    mAudioPlayer!!.prepare(mediaSource)
                }
            }

            // Starts playback at once, whatever focus state tryToGetAudioFocus left.
            start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Replaced on every startStream run and kept only as the current factory.
     */
    private var dataSourceFactory: DataSource.Factory? = null

    /**
     * Starts playback (or resumes if paused)
     */
    fun start() {
        try {
            if (mAudioPlayer != null) {
                mAudioPlayer!!.playWhenReady = true
                isStartedPlay = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Leaves foreground, cancels the notification with the id that createNotificationPlay used,
     * clears the start guard and broadcasts INTENT_STOP with STATUS_STOP. It does not release the
     * player.
     */
    private fun stopStream() {
        stopForeground(true)
        try {
            isStartedPlay = false

            //Cancel icon notification
            mNotificationManager!!.cancel(IStreamConstants.NOTIFICATION_ID)

            val broadcastIntent = Intent(IStreamConstants.INTENT_STOP)
            broadcastIntent.putExtra(IStreamConstants.KEY_INFO, IStreamConstants.STATUS_STOP)
            sendBroadcast(broadcastIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The stop broadcast and guard reset run first; onDestroyAudioDevice then frees the player and
     * audio focus.
     */
    private fun stopAndRelease() {
        try {
            stopStream()
            stopForeground(true)
            onDestroyAudioDevice()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Binding is not supported: callers can only start the service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        stopAndRelease()
        super.onDestroy()
    }

    /**
     * Stops playback and releases resources.
     */
    fun onDestroyAudioDevice() {
        try {
            if (mAudioPlayer != null) {
                mAudioPlayer!!.release()
                mAudioPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        giveUpAudioFocus()
    }

    /**
     * Notification
     */
    fun createNotificationPlay() {
        val appName = getString(R.string.app_name)
        val remoteViews = RemoteViews(packageName, R.layout.custom_push)
        remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher)
        remoteViews.setTextViewText(R.id.tv_text, appName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // channelId was set in onCreate on this same API-level condition, so the !! holds when
            // onCreate runs first.
            mBuilder = NotificationCompat.Builder(this, channelId!!)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Content Title")
                    .setContentText("Content Text")
                    .setContent(remoteViews).setPriority(NotificationCompat.PRIORITY_MIN)

            //An intent = to open app
            val notificationIntent: Intent
            if (SettingManager.getOnline(this)) {
                notificationIntent = Intent(this, HomeActivity::class.java)
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                notificationIntent = Intent(this, SplashActivity::class.java)
                notificationIntent.action = IStreamConstants.SERVICE_SHOW_NOTIFICATION
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means one PendingIntent is reused and its
            // extras are refreshed on each call.
            val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            mBuilder!!.setContentIntent(pendingIntent)

            val notification = mBuilder!!.build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            startForeground(IStreamConstants.NOTIFICATION_ID, notification)
        } else {
            // Builder without a channel id, for versions before O, which have no notification
            // channels.
            mBuilder = NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Content Title")
                    .setContentText("Content Text")
                    .setContent(remoteViews).setPriority(NotificationCompat.PRIORITY_MIN)

            //An intent = to open app
            val notificationIntent: Intent
            if (SettingManager.getOnline(this)) {
                notificationIntent = Intent(this, HomeActivity::class.java)
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                notificationIntent = Intent(this, SplashActivity::class.java)
                notificationIntent.action = IStreamConstants.SERVICE_SHOW_NOTIFICATION
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            mBuilder!!.setContentIntent(pendingIntent)

            val notification = mBuilder!!.build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            startForeground(IStreamConstants.NOTIFICATION_ID, notification)
        }

    }

    /**
     * Static state that outlives a single service instance while the process lives; isStartedPlay
     * is cleared only by stopStream.
     */
    companion object {
        val TAG: String = PlayerService::class.java.simpleName
        /**
         * The last URL taken from a start intent; empty until the first one.
         */
        var playUrl = ""

        var isStartedPlay = false
    }


}
