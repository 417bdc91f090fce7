/*
 * Runs internet radio playback as a foreground service. Each start command carries a stream URL in
 * its extras, and the service builds an ExoPlayer, chooses an HLS or progressive source from the
 * URL's ending, and starts playing. Status goes out as broadcasts: song titles parsed from
 * Shoutcast metadata, position and duration once a second while playing, errors, and stop.
 * Audio-focus events from AudioFocusHelper move a three-state focus field, and
 * configAndStartRadioMediaPlayer turns that state into pause, ducked volume or full volume. The
 * player and the playing flag live in the companion object, so they are shared process-wide until
 * onDestroy releases them.
 */
package com.ralsalia.radiopunjabtoday2018.service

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
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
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

import java.util.Formatter
import java.util.Locale

import okhttp3.OkHttpClient

import se.greenbird.exoplayershoutcast.Metadata
import se.greenbird.exoplayershoutcast.ShoutcastDataSourceFactory
import se.greenbird.exoplayershoutcast.ShoutcastMetadataListener

/**
 * A started service, never bound because onBind returns null. Only one stream runs at a time,
 * because startStream refuses to run again while isAudioPlay is true.
 */
class BackgroundService : Service(), IStreamConstants {

    /**
     * Stream address from the most recent start command. Its file ending decides which media
     * source startStream builds.
     */
    private var mPlayUrl: String? = null
    private var mDefaultInfo: String? = "Wellcome to my radio"
    private var mSourceStream: Int = 0
    private var mRootStreamUrl: String? = null
    private var mTypeStream: Int = 0

    private var mNotificationManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null
    /**
     * Created lazily by setProgress on the thread that first calls it, then reused by the progress
     * runnable that reposts itself.
     */
    var handler: Handler? = null
    // Do we currently have audio focus?
    private enum class AudioFocus {
        NO_FOCUS_NO_DUCK,    // we don't have audio focus, and can't duck
        NO_FOCUS_CAN_DUCK,   // we don't have focus, but can play at a low volume
        // ("ducking")
        FOCUSED             // we have full audio focus
    }

    //renew dataSourceFactory
    private var dataSourceFactory: DataSource.Factory? = null

    private fun getUserAgent(): String { //use user agent to let server recognize what kind of client connect to it
        return Util.getUserAgent(this, javaClass.simpleName);
    }

    /**
     * Starts without focus. tryToGetAudioFocus or the listener sets it to FOCUSED, and it returns
     * to NO_FOCUS_NO_DUCK only when abandoning focus succeeds.
     */
    private var mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK
    private var mAudioFocusHelper: AudioFocusHelper? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Set only on Android O and later. createNotificationPlay dereferences it with !! on those
     * versions, so onCreate must create the channel before building the notification.
     */
    private var channelId: String? = null
    override fun onCreate() {
        super.onCreate()
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel()
        }

        //init AudioFocusHelper
        val context = applicationContext
        // Each focus callback stores the new state first and then reapplies it to the player. The
        // catch keeps an Exception from the player from escaping the callback.
        val listener = object : IStreamFocusableListener {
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
                    // A loss that allows ducking keeps playback going at volume 0.1. A loss that
                    // does not allow it pauses playback.
                    mAudioFocus = if (canDuck) AudioFocus.NO_FOCUS_CAN_DUCK else AudioFocus.NO_FOCUS_NO_DUCK
                    configAndStartRadioMediaPlayer()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        mAudioFocusHelper = AudioFocusHelper(context, listener)
        // Goes foreground straight from onCreate, before any stream URL arrives, so the
        // notification appears as soon as the service exists.
        createNotificationPlay()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val channelId = NOTIFICATION_CHANNEL_ID

        val channelPriority = NotificationManager.IMPORTANCE_LOW

        // The id, name and description come from properties declared at the end of the class.
        // These are initialized during construction, so they are set before onCreate calls this
        // method.
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, channelPriority)
        channel.description = Description
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        channel.setShowBadge(true)

        if (null != mNotificationManager) {
            mNotificationManager!!.createNotificationChannel(channel)
        }
        return channelId
    }

    /**
     * Turns the focus state into player settings. NO_FOCUS_NO_DUCK pauses by clearing
     * playWhenReady, NO_FOCUS_CAN_DUCK plays at volume 0.1, and FOCUSED plays at 1.0. Does nothing
     * while no player exists, for example before startStream builds one or after
     * onDestroyAudioDevice releases it.
     */
    private fun configAndStartRadioMediaPlayer() {
        try {
            if (mAudioPlayer == null) {
                return
            }
            if (mAudioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                if (mAudioPlayer!!.playWhenReady) {
                    mAudioPlayer!!.playWhenReady = false
                }
            } else {
                if (mAudioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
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
     * ============================
     * For AudioFocus
     */
    private fun tryToGetAudioFocus() {
        // Requests focus only when the state is not already FOCUSED, and a refused request leaves
        // the state unchanged. The player is not touched here, because startStream calls this
        // before the player is built.
        try {
            if (mAudioFocus != AudioFocus.FOCUSED && mAudioFocusHelper != null && mAudioFocusHelper!!.requestFocus()) {
                mAudioFocus = AudioFocus.FOCUSED
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun giveUpAudioFocus() {
        try {
            // Abandoned in any state, since a ducked or lost request stays registered until then.
            // The state resets only if abandoning focus succeeds.
            if (mAudioFocusHelper != null && mAudioFocusHelper!!.abandonFocus()) {
                mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null intent skips all setup and only returns the base Service result. The URL extra is
     * required: if it is missing, the !! in the log line throws, and the catch sends the same
     * STATUS_ERROR broadcast that player errors use.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            try {
                this.mPlayUrl = intent.getStringExtra(IStreamConstants.KEY_URL_PLAY)
                this.mDefaultInfo = intent.getStringExtra(IStreamConstants.KEY_DEFAULT_INFO)
                this.mSourceStream = intent.getIntExtra(IStreamConstants.KEY_SOURCE_STREAM, -1)
                this.mRootStreamUrl = intent.getStringExtra(IStreamConstants.KEY_URL_ROOT_STREAM)
                this.mTypeStream = intent.getIntExtra(IStreamConstants.KEY_TYPE_STREAM, -1)
                Log.i(TAG, "=============>mPlayUrl=" + this.mPlayUrl!!)
                startStream()
            } catch (e: Exception) {
                e.printStackTrace()
                val intent = Intent(IStreamConstants.INTENT_EXCEPTION)
                intent.putExtra(IStreamConstants.KEY_INFO, IStreamConstants.STATUS_ERROR)
                this.sendBroadcast(intent)
            }

        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Stream
     */
    private fun startStream() {

        //Prevent start stream while playing
        Log.i("PLAYY", isAudioPlay.toString())
        // isAudioPlay is set before the player exists and cleared only by stopStream. Until then,
        // a second start command, even with a new URL, is logged and ignored.
        if (isAudioPlay) {
            Exception(TAG + " Streaming is playing").printStackTrace()
            return
        }
        try {
            isAudioPlay = true
            tryToGetAudioFocus()

            //bandwidthMeter and trackSelector is for adaptively bit rate monitoring
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

            // The player is stored in the companion object, so other classes that read
            // BackgroundService.mAudioPlayer see it at once.
            mAudioPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()

            //event listener
            mAudioPlayer!!.addListener(object : Player.EventListener {
                override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

                }

                override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

                }

                override fun onLoadingChanged(isLoading: Boolean) {

                }

                // Only READY and ENDED change anything. READY starts the once-a-second progress
                // broadcasts through setProgress, and ENDED seeks back to position 0.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    Log.i(TAG, "onPlayerStateChanged: playWhenReady = " + playWhenReady
                            + " playbackState = " + playbackState)
                    when (playbackState) {
                        Player.STATE_ENDED -> {
                            Log.i(TAG, "Playback ended!")
                            //Return to start position
                            mAudioPlayer!!.seekTo(0)
                        }
                        Player.STATE_READY -> {
                            Log.i(TAG, "ExoPlayer ready! pos: " + mAudioPlayer!!.currentPosition
                                    + " max: " + stringForTime(mAudioPlayer!!.duration.toInt()))

                            setProgress()
                        }
                        Player.STATE_BUFFERING -> Log.i(TAG, "Playback buffering!")
                        Player.STATE_IDLE -> Log.i(TAG, "ExoPlayer idle!")
                    }
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

                }

                override fun onSeekProcessed() {

                }

                override fun onRepeatModeChanged(repeatMode: Int) {

                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

                }

                // Every playback error is reported as the generic STATUS_ERROR without the
                // exception's details. isAudioPlay and the player are left as they are.
                override fun onPlayerError(error: ExoPlaybackException) {
                    val intent = Intent(IStreamConstants.INTENT_EXCEPTION)
                    intent.putExtra(IStreamConstants.KEY_INFO, IStreamConstants.STATUS_ERROR)
                    this@BackgroundService.sendBroadcast(intent)
                }

                override fun onPositionDiscontinuity(reason: Int) {

                }
            })


            // A metadata-reading factory over this instance's OkHttp client. The HLS branch and
            // the default branch below use it, while the .mp3 branch replaces it.
            dataSourceFactory = ShoutcastDataSourceFactory(factory, getUserAgent(), null,
                    object : ShoutcastMetadataListener {
                        // Builds the title as artist - song and falls back to the show only when
                        // both artist and song are empty. Artist A with song B gives "A - B", only
                        // song B gives "B", only show S gives "S", and all empty gives an empty
                        // string, which is still broadcast.
                        override fun onMetadataReceived(metadata: Metadata) {
                            try {
                                val artist = metadata.artist
                                song = metadata.song
                                val show = metadata.show
                                val songName = StringBuilder()

                                if (!TextUtils.isEmpty(artist)) {
                                    songName.append(artist)
                                }

                                if (!TextUtils.isEmpty(song)) {
                                    if (songName.length > 0) {
                                        songName.append(" - ")
                                    }
                                    songName.append(song)
                                }

                                if (!TextUtils.isEmpty(show) && songName.length == 0) {
                                    songName.append(show)
                                }
                                Log.i(TAG, "=============>songName=$songName")
                                val intent = Intent(IStreamConstants.INTENT_UPDATE_SONG) //Eg. "This is my song title"
                                intent.putExtra(IStreamConstants.KEY_INFO, songName.toString())
                                // The title is also stored here and in IStreamConstants.SONG_NAME,
                                // so code that starts later can read the last title without having
                                // received the broadcast.
                                this@BackgroundService.songName = songName.toString()
                                IStreamConstants.SONG_NAME = this@BackgroundService.songName.toString()
                                sendBroadcast(intent)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    })

            // This is the MediaSource representing the media to be played.
            var videoSource: MediaSource? = null
            // The URL ending chooses the source. .m3u8 or .M3U8 gives HLS, .mp3 or .MP3 gives
            // plain progressive loading, and anything else gives progressive loading through the
            // Shoutcast factory. Only those two spellings are matched, so a URL ending in .Mp3
            // takes the last branch. With a null URL nothing is prepared, but start() below still
            // sets playWhenReady.
            if (mPlayUrl != null) {
                if (mPlayUrl!!.endsWith(".m3u8") || mPlayUrl!!.endsWith(".M3U8")) {
                    // This is the MediaSource representing the media to be played.
                    videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mPlayUrl))
                    mAudioPlayer!!.prepare(videoSource)
                } else if (mPlayUrl!!.endsWith(".mp3") || mPlayUrl!!.endsWith(".MP3")) {
                    // Replacing the factory means .mp3 streams get no Shoutcast metadata
                    // callbacks. The replacement also remains in dataSourceFactory afterwards.
                    dataSourceFactory = DefaultDataSourceFactory(this, "exoplayer-codelab")
                    // This is the MediaSource representing the media to be played.
                    videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(DefaultExtractorsFactory())
                            .createMediaSource(Uri.parse(mPlayUrl))
                    mAudioPlayer!!.prepare(videoSource)
                } else {
                    // This is the MediaSource representing the media to be played.
                    videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setExtractorsFactory(DefaultExtractorsFactory())
                            .createMediaSource(Uri.parse(mPlayUrl))
                    mAudioPlayer!!.prepare(videoSource)
                }
            }

            // start() only marks playback as wanted. Sound begins once the prepared source reaches
            // READY.
            start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a runnable that broadcasts position and duration and then reposts itself every 1000
     * ms. The loop stops on the first run that finds the player null or isAudioPlay false, for
     * example after stopStream or onDestroyAudioDevice. It reuses the INTENT_UPDATE_SONG action
     * but sends time extras instead of KEY_INFO.
     */
    fun setProgress() {
        if (handler == null)
            handler = Handler()
        //Make sure you update Seekbar on UI thread
        handler!!.post(object : Runnable {
            override fun run() {
                if (mAudioPlayer != null && isAudioPlay) {
                    // Whole seconds for a seek bar: 125400 ms gives 125. The maximum is the
                    // duration divided by 1000 in the same way.
                    val currentPos = mAudioPlayer!!.currentPosition.toInt() / 1000
                    Log.i("START_TYM", stringForTime(mAudioPlayer!!.currentPosition.toInt()))
                    Log.i("END_TYM", stringForTime(mAudioPlayer!!.duration.toInt()))
                    val intent = Intent(IStreamConstants.INTENT_UPDATE_SONG)
                    intent.putExtra(IStreamConstants.START_TIME, stringForTime(mAudioPlayer!!.currentPosition.toInt()))
                    intent.putExtra(IStreamConstants.END_TIME, stringForTime(mAudioPlayer!!.duration.toInt()))
                    intent.putExtra(IStreamConstants.SEEK_POSITION, currentPos)
                    intent.putExtra(IStreamConstants.SEEK_MAX_POSITION, (mAudioPlayer!!.duration.toInt() / 1000))
                    sendBroadcast(intent)
                    handler!!.postDelayed(this, 1000)
                }
            }
        })
    }

    /**
     * Formats milliseconds as minutes and seconds, adding hours only when at least one full hour
     * is present, with digits from the default locale. 65000 ms gives totalSeconds 65, which is
     * "01:05". 3725000 ms gives 1 hour, 2 minutes and 5 seconds, which is "1:02:05".
     */
    fun stringForTime(timeMs: Int): String {
        val sb = StringBuilder()
        val formatter = Formatter(sb, Locale.getDefault())
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        sb.setLength(0)

        return if (hours > 0)
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        else
            formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * Callable from outside the class. It does nothing without a player and sets isAudioPlay only
     * together with playWhenReady.
     */
    fun start() {
        try {
            if (mAudioPlayer != null) {
                mAudioPlayer!!.playWhenReady = true
                isAudioPlay = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stop playing Online Stream
     */
    private fun stopStream() {
        // Removes the foreground notification, cancels the same id again and broadcasts
        // INTENT_STOP. The player is left as it is; releasing it is onDestroyAudioDevice's job.
        stopForeground(true)
        try {
            // Clearing the flag ends the setProgress loop and lets startStream run again.
            isAudioPlay = false
            this.mNotificationManager!!.cancel(IStreamConstants.NOTIFICATION_ID)
            val intent = Intent(IStreamConstants.INTENT_STOP)
            intent.putExtra(IStreamConstants.KEY_INFO, IStreamConstants.STATUS_STOP)
            this.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Order: announce the stop first, then release the player, then give up focus inside
     * onDestroyAudioDevice.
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

    override fun onDestroy() {
        stopAndRelease()
        super.onDestroy()
    }

    /**
     * Nulls the shared player after releasing it, so later focus callbacks and the progress loop
     * see no player. Focus is given up even if release throws, because the catch comes before
     * giveUpAudioFocus.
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
     * Builds the fixed foreground notification: a custom layout showing the launcher icon and the
     * app name, minimum priority, and a tap action chosen by SettingManager.getOnline.
     */
    fun createNotificationPlay() {
        val onAir = getString(R.string.app_name)

        val remoteViews = RemoteViews(packageName, R.layout.custom_push)
        remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher)
        remoteViews.setTextViewText(R.id.tv_text, onAir)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = NotificationCompat.Builder(this, channelId!!)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Content Title")
                    .setContentText("Content Text")
                    .setContent(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
        } else {
            mBuilder = NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Content Title")
                    .setContentText("Content Text")
                    .setContent(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
        }

        val notificationIntent: Intent
        // When getOnline returns true, a tap opens HomeActivity in a new task. Otherwise it opens
        // SplashActivity with the SERVICE_SHOW_NOTIFICATION action and CLEAR_TOP.
        if (SettingManager.getOnline(this)) {
            notificationIntent = Intent(this, HomeActivity::class.java)
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            notificationIntent = Intent(this, SplashActivity::class.java)
            notificationIntent.action = IStreamConstants.SERVICE_SHOW_NOTIFICATION
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means that building the notification again
        // updates the extras of the same pending intent instead of creating a second one.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder!!.setContentIntent(pendingIntent)
        val notification = mBuilder!!.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        startForeground(IStreamConstants.NOTIFICATION_ID, notification)
    }

    /**
     * Static state shared by every instance and visible to other classes. isAudioPlay gates
     * startStream and the progress loop, and mAudioPlayer holds the single live player or null.
     */
    companion object {
        val TAG: String = BackgroundService::class.java.simpleName
        var isAudioPlay: Boolean = false
        var mAudioPlayer: SimpleExoPlayer? = null
    }

    /**
     * One OkHttp client per service instance, built during construction and given to each
     * Shoutcast factory this instance creates.
     */
    private val factory = OkHttpClient.Builder().build()
    private var song: String? = null
    private var songName: String? = null


    /**
     * Channel settings read by createNotificationChannel. As property initializers they run during
     * construction, before onCreate.
     */
    internal var NOTIFICATION_CHANNEL_ID = "my_channel_02"
    internal var name: CharSequence = "my_channel"
    internal var Description = "This is my channel"

}
