package com.ralsalia.radiopunjabtoday2018.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.adapters.ShowAudioListAdapter
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils
import com.ralsalia.radiopunjabtoday2018.https.HttpsRequest
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Audio
import com.ralsalia.radiopunjabtoday2018.models.News
import com.ralsalia.radiopunjabtoday2018.models.Video
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService

import java.io.File

/**
 * The home screen: the live radio, the latest audio, three news and the latest videos, with links
 * to the audio and video categories, all news and the social page. Audio items play through
 * BackgroundService like ShowAllAudioListFragment's, the live radio through PlayerService.
 */
class HomeFragment : Fragment() {

    private val TAG = "HomeFragment"

    lateinit var progressBar: ProgressBar
    lateinit var rvAudio: RecyclerView
    lateinit var rvNews: RecyclerView
    lateinit var rvVideo: RecyclerView
    lateinit var tvViewAllNews: TextView
    lateinit var ivDot: ImageView
    lateinit var radioPlay: ImageView

    val audioList = ArrayList<Audio>()
    val newsList = ArrayList<News>()
    val videoList = ArrayList<Video>()

    /**
     * true while the live radio is stopped; a tap on radioPlay starts it when true.
     */
    var pause = true

    /**
     * Counts the "view all" taps for ViewAllNewsClickListener, which loads an extra ad at 4.
     */
    var viewAllNewsCount = 1

    companion object {
        var adapter: ShowAudioListAdapter? = null
        var pos = 0
        val mUIHandler = Handler()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val home = activity as HomeActivity
        home.findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.menu)
        home.findViewById<TextView>(R.id.tv_title).text = getString(R.string.app_name)

        progressBar = view.findViewById(R.id.progress)
        rvAudio = view.findViewById(R.id.rv_audio)
        rvNews = view.findViewById(R.id.rv_news)
        rvVideo = view.findViewById(R.id.rv_video)
        tvViewAllNews = view.findViewById(R.id.tv_view_all_news)
        ivDot = view.findViewById(R.id.iv_dot)
        radioPlay = view.findViewById(R.id.radio_play)
        rvAudio.layoutManager = LinearLayoutManager(activity)
        rvVideo.layoutManager = LinearLayoutManager(activity)

        // The lists belong to the fragment and outlive its view, so they are refilled from empty.
        audioList.clear()
        newsList.clear()
        videoList.clear()
        HttpsRequest(IStreamConstants.BASE_PATH + "audio").stringGetJson(TAG, AudioApiCallback(this))
        HttpsRequest(IStreamConstants.BASE_PATH + "news").stringGetJson(TAG, NewsResponseCallback(this))
        HttpsRequest(IStreamConstants.BASE_PATH + "video").stringGetJson(TAG, VideoResponseCallback(this))

        view.findViewById<View>(R.id.tv_view_all_audio).setOnClickListener { home.callFragment(ShowAllAudioCategoryFragment()) }
        view.findViewById<View>(R.id.tv_view_all_video).setOnClickListener { home.callFragment(ShowAllVideoCategoryFragment()) }
        view.findViewById<View>(R.id.tv_social).setOnClickListener { home.callFragment(ShowAllSocialFragment()) }

        radioPlay.setOnClickListener {
            if (pause) {
                pause = false
                stopPlaying()
                home.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)
                startService(PlayerService::class.java, IStreamConstants.URL_LIVE_STREAM)
                showRadioPlaying()
                registerBroadcastReceiver()
            } else {
                stopRadio()
            }
        }
        // The radio keeps playing while other screens are shown; coming back shows it as playing.
        if (PlayerService.isStartedPlay) {
            pause = false
            showRadioPlaying()
        }
        if (BackgroundService.isAudioPlay || PlayerService.isStartedPlay) {
            registerBroadcastReceiver()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        val ivPlay = requireActivity().findViewById<ImageView>(R.id.iv_play)
        // Like ShowAllAudioListFragment: the bar's button stops the playing item, or plays the
        // last chosen one.
        ivPlay.setOnClickListener {
            if (BackgroundService.isAudioPlay) {
                stopPlaying()
                audioList.forEach { it.isPlaying = false }
                adapter?.isPlaying = false
                ivPlay.setImageResource(R.drawable.play_song)
            } else if (pos < audioList.size) {
                startPlaying(audioList[pos].audioPath)
                audioList[pos].isPlaying = true
                adapter?.isPlaying = true
                ivPlay.setImageResource(R.drawable.radio_pause)
                registerBroadcastReceiver()
            }
            adapter?.notifyDataSetChanged()
        }
        ivPlay.setImageResource(if (BackgroundService.isAudioPlay) R.drawable.radio_pause else R.drawable.play_song)
    }

    /**
     * Plays an audio item, a downloaded file or a URL, through BackgroundService. The live radio
     * stops first, so only one of the two services plays.
     */
    fun startPlaying(audioPath: String) {
        IStreamConstants.URL_STREAM = audioPath
        IStreamConstants.URL_ROOT_STREAM = audioPath
        stopRadio()
        startService(BackgroundService::class.java, audioPath)
    }

    fun stopPlaying() {
        activity?.stopService(Intent(activity, BackgroundService::class.java))
    }

    /**
     * The pause button, and the live dot blinking.
     */
    private fun showRadioPlaying() {
        radioPlay.setImageResource(R.drawable.radio_pause)
        val blink = AlphaAnimation(1f, 0.1f)
        blink.duration = 600
        blink.repeatMode = Animation.REVERSE
        blink.repeatCount = Animation.INFINITE
        ivDot.startAnimation(blink)
    }

    private fun stopRadio() {
        pause = true
        activity?.stopService(Intent(activity, PlayerService::class.java))
        radioPlay.setImageResource(R.drawable.play_song)
        ivDot.clearAnimation()
    }

    private fun startService(service: Class<*>, url: String) {
        val intent = Intent(activity, service)
        intent.putExtra(IStreamConstants.KEY_URL_PLAY, url)
        intent.putExtra(IStreamConstants.KEY_URL_ROOT_STREAM, url)
        intent.putExtra(IStreamConstants.KEY_SOURCE_STREAM, IStreamConstants.TYPE_SHOUT_CAST)
        intent.putExtra(IStreamConstants.KEY_DEFAULT_INFO, getString(R.string.format_info_default, getString(R.string.app_name)))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity!!.startForegroundService(intent)
        } else {
            activity!!.startService(intent)
        }
    }

    /**
     * Loads an interstitial, shown as soon as it arrives.
     */
    fun loadAd() {
        AdmobUtils.loadInterstitial(activity)
    }

    /**
     * "<cache>/Downloaded Audio", where the Home list's downloads are saved and looked up.
     */
    val dirName: String
        get() {
            val folder = File((activity?.externalCacheDir ?: activity?.cacheDir)!!.absolutePath + "/Downloaded Audio")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            return folder.absolutePath
        }

    private var mPlayerBroadcast: BroadcastReceiver? = null

    private fun showProgress(intent: Intent) {
        if (adapter == null) return
        mUIHandler.post(UpdateSongRunnable(
            intent.getStringExtra(IStreamConstants.START_TIME) ?: "00:00",
            intent.getStringExtra(IStreamConstants.END_TIME) ?: "00:00",
            intent.getIntExtra(IStreamConstants.SEEK_MAX_POSITION, 0),
            intent.getIntExtra(IStreamConstants.SEEK_POSITION, 0)))
    }

    override fun onDestroy() {
        super.onDestroy()
        mPlayerBroadcast?.let { activity?.unregisterReceiver(it) }
    }

    /**
     * Registers at most once per fragment instance, as ShowAllAudioListFragment does, until
     * onDestroy. Progress moves the bar and the playing row, a stream title shows in the bar, and
     * an error stops the players and says so.
     */
    fun registerBroadcastReceiver() {
        if (mPlayerBroadcast != null) return
        mPlayerBroadcast = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val home = activity ?: return
                Log.i("ACTION", intent.action.toString())
                when (intent.action) {
                    // A stop carries no times, so the bar and the row go back to "00:00".
                    IStreamConstants.INTENT_STOP -> showProgress(intent)
                    IStreamConstants.INTENT_UPDATE_SONG -> {
                        val info = intent.getStringExtra(IStreamConstants.KEY_INFO)
                        if (info != null) {
                            home.findViewById<TextView>(R.id.tv_song_name).text = info
                        } else {
                            showProgress(intent)
                        }
                    }
                    IStreamConstants.INTENT_EXCEPTION -> {
                        stopRadio()
                        stopPlaying()
                        home.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)
                        AlertDialog.Builder(home)
                            .setMessage("Unable to play the stream")
                            .setPositiveButton("OK", DismissClickListener)
                            .show()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(IStreamConstants.INTENT_EXCEPTION)
        filter.addAction(IStreamConstants.INTENT_STOP)
        filter.addAction(IStreamConstants.INTENT_UPDATE_SONG)
        activity!!.registerReceiver(mPlayerBroadcast, filter)
    }
}
