/*
 * Lists the audio files in a "Downloaded Audio" folder under the app's cache directory and plays
 * them through BackgroundService, driving the player bar views owned by HomeActivity. onCreateView
 * scans the folder into audioList and builds the adapter. Each row click stops the running
 * service, shows the file's cover art and title, then starts or stops playback according to the
 * row's isPlaying flag. The shared play button is rewired both by row clicks and by onResume.
 * PlayerBroadcast passes the service's progress broadcasts to updateSong, which reaches the
 * adapter and the last clicked row only through companion state (adapter, pos, mUIHandler).
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.adapters.ShowDownloadAudioListAdapter
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Audio
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService

import java.io.File

class DownloadAudioFragment : Fragment() {
    private lateinit var rvAudioList: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * One Audio per file in the download folder, in listFiles order; its indexes are the adapter
     * positions that pos and the click position refer to.
     */
    val audioList = ArrayList<Audio>()
    /**
     * In playAudio, false means the next press starts playback and true means it stops it. Row
     * clicks copy the row's isPlaying into it, and onResume sets it from
     * BackgroundService.isAudioPlay.
     */
    var pause = true
    /**
     * Stays null until registerBroadcastReceiver runs, which is how that method detects an earlier
     * registration.
     */
    private var mPlayerBroadcast: PlayerBroadcast? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.show_all_video, container, false)
        // The list is a field, so a view recreated on the same fragment instance would otherwise
        // append every file a second time.
        audioList.clear()

        layoutManager = LinearLayoutManager(activity)
        rvAudioList = view.findViewById(R.id.rv_video_list)
        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        rvAudioList.layoutManager = layoutManager


        Log.i("CALL", "call")
        // getDirName creates the folder when missing, so a fresh folder lists as an empty array; a
        // failed listing returns null and the !! below throws.
        val dirName = getDirName()

        val files = File(dirName).listFiles()
        Log.i("DIR", getDirName())
        Log.i("SIZE1", files!!.size.toString())
        for (file in files) {
            val fileName = file.name
            val filePath = file.absolutePath
            // The file name fills both text fields and the absolute path fills both path fields;
            // every row starts as not playing.
            val model = Audio(0, fileName, fileName, filePath, filePath, false, "")
            audioList.add(model)
        }
        Log.i("SIZEE", audioList.size.toString())

        // The adapter is stored in the companion, so the static receiver and updateSong use the
        // adapter of the most recently created view.
        adapter = ShowDownloadAudioListAdapter(activity!!, audioList, object :
            ShowDownloadAudioListAdapter.clickInterface {
            override fun onClick(
                audioPath: String,
                title: String,
                subTitle: String,
                audioImgPath: String,
                isPlaying: Boolean,
                position: Int
            ) {
                // Kept in the companion so onResume's play button handler and updateSong act on
                // this row.
                pos = position
                Log.i("POS1236", pos.toString())
                // Row clicks do nothing unless this fragment is the one currently shown in
                // frm_layout.
                if ((activity as HomeActivity).supportFragmentManager.findFragmentById(R.id.frm_layout) is DownloadAudioFragment) {
                    val service = Intent(activity, BackgroundService::class.java)
                    // The service is stopped before any restart, so switching files replaces the
                    // old playback instead of running two.
                    activity!!.stopService(service)

                    // Show the embedded cover art of the file, if it has one
                    val myRetriever = MediaMetadataRetriever()
                    // The retriever is released right after reading the embedded picture, before
                    // the bytes are decoded.
                    myRetriever.setDataSource(audioPath)
                    val artBytes = myRetriever.embeddedPicture
                    myRetriever.release()
                    // Files without embedded art leave whatever image iv_song already shows.
                    if (artBytes != null) {
                        val bmp = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.size)
                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_song).setImageBitmap(bmp)
                    }

                    Log.i("TITLE", title)
                    (activity as HomeActivity).findViewById<TextView>(R.id.tv_song_name).text = title
                    (activity as HomeActivity).findViewById<TextView>(R.id.tv_artist_name).text = subTitle

                    // These globals are what playAudio later sends to the service, so the play
                    // button replays the file clicked last.
                    IStreamConstants.URL_STREAM = audioPath
                    IStreamConstants.URL_ROOT_STREAM = audioPath
                    // The adapter's isPlaying is the requested state: true starts this file, false
                    // stops playback.
                    pause = isPlaying
                    if (isPlaying) {
                        startPlaying(audioPath)
                        audioList[position].isPlaying = true
                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play)
                            .setImageResource(R.drawable.radio_pause)
                        adapter.notifyDataSetChanged()
                    } else {
                        audioList[position].isPlaying = false
                        stopPlaying()
                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play)
                            .setImageResource(R.drawable.play_song)
                        adapter.notifyDataSetChanged()
                    }

                    (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if ((activity as HomeActivity).supportFragmentManager.findFragmentById(R.id.frm_layout) is DownloadAudioFragment) {
                                playAudio(position)
                            }
                        }
                    })
                    // Registered here so progress broadcasts for the file just started reach the
                    // seek bar.
                    registerBroadcastReceiver()
                }
            }
        })

        rvAudioList.adapter = adapter


        // If the service is already playing when the view is built, updates must keep flowing
        // without waiting for a row click.
        if (BackgroundService.isAudioPlay) {
            registerBroadcastReceiver()
        }
        return view
    }


    /**
     * Stops PlayerService first, then sends the path as both the play URL and the root URL. The
     * type extra is added only when the global type is "MP3" or "AAC", and the source extra only
     * for "Shoutcast".
     */
    private fun startPlaying(downloadUrl: String) {
        IStreamConstants.URL_STREAM = downloadUrl
        IStreamConstants.URL_ROOT_STREAM =downloadUrl

        val intentService = Intent(activity, PlayerService::class.java)
        activity!!.stopService(intentService)


        val radioService = Intent(context, BackgroundService::class.java)

        Log.i("DOWNLOADGET_URLLL1523", IStreamConstants.URL_STREAM)

        radioService.putExtra(IStreamConstants.KEY_URL_PLAY, IStreamConstants.URL_STREAM)
        radioService.putExtra(IStreamConstants.KEY_URL_ROOT_STREAM, IStreamConstants.URL_ROOT_STREAM)

        if (IStreamConstants.TYPE_AUDIO_STREAM == "MP3") {
            radioService.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_MP3)
        } else if (IStreamConstants.TYPE_AUDIO_STREAM == "AAC") {
            radioService.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_AAC)
        }

        if (IStreamConstants.TYPE_SOURCE_STREAM == "Shoutcast") {
            radioService.putExtra(IStreamConstants.KEY_SOURCE_STREAM, IStreamConstants.TYPE_SHOUT_CAST)
        }

        // The default info text is the format resource filled with the app name.
        val format = getString(R.string.format_info_default)
        val info = String.format(
            format,
            getString(R.string.app_name)
        )
        radioService.putExtra(IStreamConstants.KEY_DEFAULT_INFO, info)
        // From Android O on, a service started while the app may be in the background has to be
        // started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity!!.startForegroundService(radioService)
        } else {
            activity!!.startService(radioService)
        }
    }


    /**
     * Uses activity?. so the call does nothing once the fragment is detached.
     */
    private fun stopPlaying() {
        val radioService = Intent(context, BackgroundService::class.java)
        activity?.stopService(radioService)
    }

    /**
     * Playback restarts from URL_STREAM, the path set by the last row click; position only chooses
     * which row flag to flip. Example: pause false starts playback and sets pause true, and the
     * next press stops it and sets pause false.
     */
    private fun playAudio(position: Int) {
        Log.i("PAUSE1523555", pause.toString())
        val intentService = Intent(activity, PlayerService::class.java)
        activity!!.stopService(intentService)
        if (!pause) {
            pause = true
            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.radio_pause)

            val intent = Intent(activity, BackgroundService::class.java)

            Log.i("GET_URLLL", IStreamConstants.URL_STREAM)

            intent.putExtra(IStreamConstants.KEY_URL_PLAY, IStreamConstants.URL_STREAM)
            intent.putExtra(IStreamConstants.KEY_URL_ROOT_STREAM, IStreamConstants.URL_ROOT_STREAM)

            if (IStreamConstants.TYPE_AUDIO_STREAM == "MP3") {
                intent.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_MP3)
            } else if (IStreamConstants.TYPE_AUDIO_STREAM == "AAC") {
                intent.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_AAC)
            }

            if (IStreamConstants.TYPE_SOURCE_STREAM == "Shoutcast") {
                intent.putExtra(IStreamConstants.KEY_SOURCE_STREAM, IStreamConstants.TYPE_SHOUT_CAST)
            }

            val format = getString(R.string.format_info_default)
            val info = String.format(
                format,
                getString(R.string.app_name)
            )
            intent.putExtra(IStreamConstants.KEY_DEFAULT_INFO, info)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity!!.startForegroundService(intent)
            } else {
                activity!!.startService(intent)
            }
            // Both the adapter-wide flag and the row flag change, then the whole list is redrawn.
            adapter.isPlaying = true
            audioList[position].isPlaying = true
            adapter.notifyDataSetChanged()
        } else {
            pause = false
            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)

            val intent = Intent(activity, BackgroundService::class.java)
            activity!!.stopService(intent)
            adapter.isPlaying = false
            audioList[position].isPlaying = false
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("START", BackgroundService.isAudioPlay.toString())

        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setOnClickListener(object : View.OnClickListener {
            // This replaces the listener set by a row click. It acts on pos, the last played file,
            // and does nothing while the list doesn't hold it.
            override fun onClick(view: View) {
                // This handler toggles on the service's isAudioPlay rather than on pause, and
                // restarts from the row's own audioPath.
                if (BackgroundService.isAudioPlay) {
                    if (pos < audioList.size) {
                        stopPlaying()
                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play)
                            .setImageResource(R.drawable.play_song)
                        adapter.isPlaying = false
                        audioList[pos].isPlaying = false
                        adapter.notifyDataSetChanged()
                    }

                } else {

                    if (pos < audioList.size) {
                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play)
                            .setImageResource(R.drawable.radio_pause)
                        startPlaying(audioList[pos].audioPath)
                        adapter.isPlaying = true
                        audioList[pos].isPlaying = true
                        adapter.notifyDataSetChanged()
                    }

                }

            }
        })
        // Brings the icon and pause in line with the service state whenever the fragment comes
        // back to the foreground.
        if (BackgroundService.isAudioPlay) {

            pause = false
            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.radio_pause)
        } else {
            pause = true
            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)
        }
    }


    /**
     * Prefers the external cache and falls back to internal storage. Example: an external cache at
     * /x/cache gives /x/cache/Downloaded Audio. The !! throws when the fragment has no activity.
     */
    fun getDirName(): String {
        var cacheDir: File? = activity?.externalCacheDir
        if (cacheDir == null) {
            cacheDir = activity?.cacheDir
        }

        val root =
            cacheDir!!.absolutePath + "/Downloaded Audio"
        val myDir = File(root)

        if (!myDir.exists()) {
            // The result of mkdirs is ignored; a failure shows up later as a null listing in
            // onCreateView.
            myDir.mkdirs()
        }

        return myDir.absolutePath
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a registered receiver is unregistered, so a fragment that never played anything
        // skips this.
        mPlayerBroadcast?.let { activity?.unregisterReceiver(it) }
    }

    fun registerBroadcastReceiver() {
        // Registration happens at most once per fragment instance, and onDestroy unregisters it.
        // Both onCreateView and every row click call this, and a second receiver would apply each
        // update twice.
        if (mPlayerBroadcast != null) {
            return
        }
        mPlayerBroadcast = PlayerBroadcast()
        // Five actions are subscribed, but onReceive only acts on INTENT_STOP and
        // INTENT_UPDATE_SONG; the rest are logged and ignored.
        val iFilter = IntentFilter()

        iFilter.addAction(IStreamConstants.INTENT_EXCEPTION)
        iFilter.addAction(IStreamConstants.INTENT_PLAY)
        iFilter.addAction(IStreamConstants.INTENT_STOP)
        iFilter.addAction(IStreamConstants.INTENT_BUFFERING)
        iFilter.addAction(IStreamConstants.INTENT_UPDATE_SONG)

        activity!!.registerReceiver(mPlayerBroadcast, iFilter)
    }

    /**
     * A nested, not inner, class, so it has no fragment reference and works only through
     * HomeActivity's static views and the companion.
     */
    class PlayerBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            try {
                // An intent without an action throws here and is caught and printed below.
                val action = intent.action!!
                Log.i("ACTION", action)

                when (action) {

                    IStreamConstants.INTENT_STOP -> {
                        // Resets the labels to 00:00 and the seek bar to 0 of 0 before hiding
                        // them.
                        updateSong("00:00", "00:00", 0, 0)
                        HomeActivity.seekBr.visibility = View.GONE
                        HomeActivity.tvStartTime.visibility = View.GONE
                        HomeActivity.tvEndTime.visibility = View.GONE
                    }
                    IStreamConstants.INTENT_UPDATE_SONG -> {
                        val strStartTime = intent.getStringExtra(IStreamConstants.START_TIME)
                        val strEndTime = intent.getStringExtra(IStreamConstants.END_TIME)
                        // Missing extras read as 0.
                        val seekMax = intent.getIntExtra(IStreamConstants.SEEK_MAX_POSITION, 0)
                        val seekPosition = intent.getIntExtra(IStreamConstants.SEEK_POSITION, 0)
                        HomeActivity.seekBr.visibility = View.VISIBLE
                        HomeActivity.tvStartTime.visibility = View.VISIBLE
                        HomeActivity.tvEndTime.visibility = View.VISIBLE

                        // Null time strings pass this point but fail at the !! in updateSong's
                        // posted runnable, which runs later and outside this try.
                        updateSong(strStartTime, strEndTime, seekMax, seekPosition)
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * Handler() binds to the looper of the thread that first initializes the companion.
         */
        val mUIHandler = Handler()
        var pos = 0
        lateinit var adapter: ShowDownloadAudioListAdapter
        /**
         * Posts all view changes through mUIHandler rather than touching the views directly from
         * the caller.
         */
        fun updateSong(strStartTime: String?, strEndTime: String?, seekMax: Int, seekPosition: Int) {
            mUIHandler.post(object : Runnable {
                override fun run() {
                    HomeActivity.tvStartTime.text = strStartTime
                    HomeActivity.tvEndTime.text = strEndTime
                    HomeActivity.seekBr.max = seekMax
                    HomeActivity.seekBr.progress = seekPosition

                    // The listener is replaced on every update, so only one is ever attached.
                    HomeActivity.seekBr.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                        // Setting progress in code also calls this with fromUser false, so the
                        // guard keeps updates from seeking. Example: dragging to 90 seeks to 90000
                        // ms.
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            if (!fromUser) {
                                return
                            }
                            // The seek bar works in seconds, the player in milliseconds
                            BackgroundService.mAudioPlayer!!.seekTo((progress * 1000).toLong())
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {

                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {

                        }
                    })
                    // Passes the times to the adapter for row pos, the row clicked last; the !!
                    // throws if either time is null.
                    adapter.setStartTime(strStartTime!!, pos, strEndTime!!, seekMax, seekPosition)

                }
            })
        }
    }
}
