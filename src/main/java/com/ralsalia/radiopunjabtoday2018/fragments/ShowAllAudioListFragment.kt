/*
 * Shows one category's audio items as a paged list and plays or downloads the item a row asks for.
 * onCreateView builds the list, asks the server for page one, and callApi/loadData append each
 * later page when the user scrolls to the end. A row click picks a downloaded copy or the remote
 * path, stores it in IStreamConstants and starts or stops BackgroundService. PlayerBroadcast then
 * receives the service's progress intents and, through the companion's updateSong, updates the
 * seek bar and time labels that HomeActivity holds statically. The pause flag, the static pos and
 * the host's play button link the row handler, playAudio and onResume.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.adapters.ShowAudioListAdapter
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils
import com.ralsalia.radiopunjabtoday2018.https.HttpsRequest
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Audio
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService

import java.io.File
import java.text.SimpleDateFormat

import org.json.JSONObject

class ShowAllAudioListFragment : Fragment() {

    /**
     * Used as the request tag that callApi passes to HttpsRequest.
     */
    private val TAG = "ShowAllAudioListFragment"

    private lateinit var rvAudioList : RecyclerView

    private lateinit var progress : ProgressBar

    /**
     * The adapter is given this same list, so loadData appends to it and then calls
     * notifyDataSetChanged instead of rebuilding the adapter.
     */
    val audioList = ArrayList<Audio>()

    /**
     * Guards paging: the scroll listener clears it before asking for a page, and callApi's
     * response sets it again, so only one page request runs at a time.
     */
    var isLoaded = false

    /**
     * The next page to ask for; loadData increments it after each page it parses.
     */
    var currentPage = 1

    /**
     * Taken from the response's last_page; callApi asks for nothing above it. Before the first
     * response it is 1, so page 1 is always allowed.
     */
    var lastPage = 1

    private lateinit var layoutManager : LinearLayoutManager

    private var categoryId = 0

    companion object{

        /**
         * Held in the companion so updateSong, which PlayerBroadcast calls without a fragment
         * reference, can reach the list rows.
         */
        var adapter : ShowAudioListAdapter? = null

        lateinit var homeActivity : AppCompatActivity

        /**
         * Created with no looper argument, so it posts to the looper of the thread that first
         * loads this class.
         */
        val mUIHandler = Handler()

        /**
         * Row index of the item last clicked; updateSong passes it to the adapter, and onResume's
         * play button acts on it.
         */
        var pos = 0

        /**
         * Posts to mUIHandler, so callers such as the receiver do not have to be on the UI thread.
         * Each call resets the seek bar's range and position and installs a new change listener
         * that replaces the one before it.
         */
        fun updateSong(startTime: String?, endTime: String?, seekMax: Int, seekCurrent: Int) {
            mUIHandler.post {
                HomeActivity.tvStartTime.text = startTime
                HomeActivity.tvEndTime.text = endTime
                HomeActivity.seekBr.max = seekMax
                HomeActivity.seekBr.progress = seekCurrent

                HomeActivity.seekBr.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Changes made in code, such as the progress set just above, return here,
                        // so only a user's drag seeks the player.
                        if (!fromUser) {
                            return
                        } else {
                            // Seek bar works in seconds, the player in milliseconds
                            BackgroundService.mAudioPlayer!!.seekTo((progress * 1000).toLong())
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {

                    }

                })

                // The adapter is null until a fragment has built its list; without one, only the
                // HomeActivity views are updated.
                if (adapter != null) {
                    adapter!!.setStartTime(startTime!!, pos, endTime!!, seekMax, seekCurrent)
                }
            }
        }
    }

    /**
     * Read by playAudio: false means the next press starts BackgroundService, true means it stops
     * it. The row handler sets it to the row's isPlaying value and onResume sets it from
     * BackgroundService.isAudioPlay.
     */
    var pause = true;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.show_all_video , container ,false)

        // The cast requires the fragment to be attached to an Activity by now.
        AdmobUtils.loadInterstitial(context as Activity)

        progress = view.findViewById(R.id.progress)

        homeActivity = activity as HomeActivity

        // The fragment must be created with arguments holding category_id; without them the !!
        // throws here. category_name is read the same way a few lines below.
        categoryId = arguments!!.getInt("category_id")

        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)

        (activity as HomeActivity).findViewById<TextView>(R.id.tv_title).text = arguments!!.getString("category_name")

        progress.visibility = View.VISIBLE

        // The fields live on the fragment instance, so the list is emptied and callApi refills it
        // from the first page.
        audioList.clear()
        currentPage = 1

        layoutManager = LinearLayoutManager(activity)

        rvAudioList = view.findViewById(R.id.rv_video_list)

        rvAudioList.layoutManager = layoutManager

        // The handler below receives a row's data together with the row's own time labels and
        // download bar.
        adapter = ShowAudioListAdapter( activity!! , audioList , "ShowAllAudio",
            object  : ShowAudioListAdapter.clickInterface{
                override fun onClick(audioPath : String , title  :String , subTitle  :String ,
                                     audioImgPath : String,
                                     isPlaying : Boolean,
                                     position : Int,
                                     date : String,
                                     tvStartTime: TextView, tvEndTime: TextView) {
                    // Saved before anything else so updateSong and onResume refer to this row.
                    pos = position


                    val intent = Intent(activity, BackgroundService::class.java)
                    // BackgroundService is stopped before the new source is chosen, so a new row
                    // does not continue from the previous item's playback.
                    activity!!.stopService(intent)

                    Log.i("GET_SHOW_ALL_AUDIO", isPlaying.toString())

                    // Caching is turned off on both disk and memory, so the cover is loaded again
                    // on every click.
                    Glide.with(context!!)
                        .load(audioImgPath)
                        .apply(RequestOptions().transform(CenterCrop() , RoundedCorners(15)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into((activity as HomeActivity).findViewById<ImageView>(R.id.iv_song))

                    Log.i("TITLE" , title)

                    (activity as HomeActivity).findViewById<TextView>(R.id.tv_song_name).text = title
                    (activity as HomeActivity).findViewById<TextView>(R.id.tv_artist_name).text = subTitle

                    // Looks in the same folder that download writes to. The !! on listFiles
                    // requires the folder to be readable; getDirName creates it if it is missing.
                    val files = File(getDirName()).listFiles()
                    Log.i("DIR", getDirName())
                    Log.i("SIZE1", files!!.size.toString())

                    // Prefer an already downloaded copy of the audio over the remote path
                    if (files.isNotEmpty()) {

                        // Each file that does not match resets the source to the remote path, and
                        // the first match sets the local path and ends the loop. So the result is
                        // the local file if any name matches, and audioPath otherwise.
                        for (file in files) {

                            @SuppressLint("SimpleDateFormat") val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            @SuppressLint("SimpleDateFormat") val outputFormat = SimpleDateFormat("dd_MM_yyyy_hh_mm_a")

                            val parsedDate = inputFormat.parse(date)

                            // Built the same way as the file name in download. For example, an
                            // hour of 14 in created_at becomes 02 followed by the AM/PM marker,
                            // because the output uses the 12-hour pattern.
                            val name = "${title}_" + outputFormat.format(parsedDate!!) + ".mp3"

                            Log.i("file_name", file.name)
                            Log.i("NAME", name)

                            // fromLiteral escapes the name and matches() must cover the whole
                            // string, so this holds only when the file name equals the expected
                            // name exactly.
                            if (Regex.fromLiteral(name).matches(file.name)) {

                                Log.i("MATCH_NAME", Regex.fromLiteral(name).matches(file.name).toString())

                                IStreamConstants.URL_STREAM = file.absolutePath
                                IStreamConstants.URL_ROOT_STREAM = file.absolutePath

                                break

                            } else {
                                IStreamConstants.URL_STREAM = audioPath
                                IStreamConstants.URL_ROOT_STREAM = audioPath
                            }

                        }

                    } else {
                        IStreamConstants.URL_STREAM = audioPath
                        IStreamConstants.URL_ROOT_STREAM = audioPath
                    }

                    pause = isPlaying

                    Log.i("PATHHHHHHH" ,  IStreamConstants.URL_STREAM)

                    // isPlaying, as passed in by the adapter, decides whether this click starts or
                    // stops playback. The row flag is updated to match, and the whole list is
                    // redrawn.
                    if (isPlaying){
                        startPlaying(IStreamConstants.URL_STREAM)

                        audioList[position].isPlaying = true

                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.radio_pause)

                        adapter!!.notifyDataSetChanged()

                    }else{

                        stopPlaying()

                        audioList[position].isPlaying = false

                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)

                        adapter!!.notifyDataSetChanged()
                    }

                    (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setOnClickListener(object  : View.OnClickListener{
                        override fun onClick(v: View?) {


                            if (activity != null){

                                val currentFrag = (activity as HomeActivity).supportFragmentManager.findFragmentById(R.id.frm_layout)

                                Log.i("FRGGG" , currentFrag.toString())

                                // Skips the toggle when another fragment now fills frm_layout,
                                // because the listener stays on the host's button after this
                                // fragment is replaced.
                                if (currentFrag is ShowAllAudioListFragment){

                                    playAudio(position)

                                }

                            }


                        }

                    })

                    // Called on every click, but registerBroadcastReceiver returns early after the
                    // first registration.
                    registerBroadcastReceiver()

                }

                @SuppressLint("SimpleDateFormat")
                override fun download(audioPath: String, audioTitle: String, date: String, downloadProgress: ProgressBar) {

                    Log.i("get_dir_name", getDirName())

                    val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val outputFormat = SimpleDateFormat("dd_MM_yyyy_hh_mm_a")

                    val parsedDate = inputFormat.parse(date)

                    val dirName = getDirName()
                    // This name must match the one the play handler builds when it looks for a
                    // local copy. Both use the same two patterns, so a created_at in "yyyy-MM-dd
                    // HH:mm:ss" becomes "<title>_dd_MM_yyyy_hh_mm_a.mp3".
                    val fileName = "${audioTitle}_" + outputFormat.format(parsedDate!!) + ".mp3"

                    // The title goes into the file name, so the joined path is resolved to
                    // canonical form. If a title holding separators or ".." would resolve outside
                    // the folder, it fails the prefix check and nothing is downloaded.
                    val baseDir = File(dirName).canonicalFile
                    if (!File(baseDir, fileName).canonicalPath.startsWith(baseDir.path + File.separator)) {
                        Log.i("ERROR", "Invalid file name: $fileName")
                        return
                    }

                    // The library writes the file under dirName with fileName. The progress and
                    // completion callbacks update the row's own bar.
                    AndroidNetworking.download(audioPath, dirName, fileName)

                            .setTag("downloadTest")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .setDownloadProgressListener(object : DownloadProgressListener {
                                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                                    // Percent from the byte counts, for example 512 of 2048 bytes
                                    // gives 25.
                                    val progress: Int = (bytesDownloaded * 100 / totalBytes).toInt()

                                    downloadProgress.visibility = View.VISIBLE

                                    downloadProgress.progress = progress

                                    Log.i("PROGRESS", progress.toString())
                                }
                            })
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {

                    downloadProgress.visibility = View.GONE

                    Log.i("COMPLETE", "complete")
                }

                // A failed download hides the bar and drops the partial file, so it is not played
                // as the local copy.
                override fun onError(anError: ANError) {
                    downloadProgress.visibility = View.GONE
                    File(dirName, fileName).delete()
                    Log.i("ERROR", anError.toString())
                }
            })
                }

        })

        // Set after the adapter exists; the static adapter is also what updateSong uses.
        rvAudioList.adapter = adapter

        rvAudioList.addOnScrollListener(object : RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                    // Paging triggers when the last item's index is visible: with 20 items loaded,
                    // index 19 on screen asks for the next page.
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

                    Log.i("GET_COUNT" , adapter!!.itemCount.toString())
                    Log.i("GET_TOTAL" , lastVisiblePosition.toString())

                    // Load the next page once the last item becomes visible
                    if (lastVisiblePosition == adapter!!.itemCount - 1){

                        Log.i("ISLOAD" , isLoaded.toString())

                        // While a request is running isLoaded is false, so further scroll events
                        // do not start another one.
                        if (isLoaded){

                            Log.i("CURR_PAGE" , currentPage.toString())

                            isLoaded = false

                            callApi(currentPage)
                        }



                    }

            }

        })


        // First request, for page 1, since currentPage was just reset.
        callApi(currentPage)

        // When audio was already playing as this view was built, the receiver is registered at
        // once so the seek bar keeps updating without a new click.
        if (BackgroundService.isAudioPlay){

            registerBroadcastReceiver()

        }

        val mAdView : AdView = view.findViewById(R.id.adView)

        // Loads the banner into the view after the list is set up.
        AdmobUtils.AdMob(requireActivity(), mAdView)

        return view
    }

    /**
     * Toggles playback of the row at position using the source already stored in IStreamConstants
     * by the row handler; the pause flag picks the branch and is flipped each call.
     */
    fun playAudio(position: Int) {
        Log.i("PAUSE1523555", pause.toString())

        val intentService = Intent(activity, PlayerService::class.java)
        // PlayerService is stopped in both branches before BackgroundService is started or
        // stopped.
        activity!!.stopService(intentService)


        if (pause == false) {
            pause = true


            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.radio_pause)

            val intent = Intent(activity, BackgroundService::class.java)

            Log.i("GET_URLLL", IStreamConstants.URL_STREAM)

            //Put uri
            intent.putExtra(IStreamConstants.KEY_URL_PLAY,  IStreamConstants.URL_STREAM)
            intent.putExtra(IStreamConstants.KEY_URL_ROOT_STREAM, IStreamConstants.URL_ROOT_STREAM)
            //Put type
            val type = IStreamConstants.TYPE_AUDIO_STREAM
            // Only "MP3" and "AAC" add a stream type extra; any other value sends no type.
            if (type == "MP3") {
                intent.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_MP3)
            } else if (type == "AAC") {
                intent.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_AAC)
            }
            //Put source
            val source = IStreamConstants.TYPE_SOURCE_STREAM
            // The source extra is added only for "Shoutcast".
            if (source == "Shoutcast") {
                intent.putExtra(IStreamConstants.KEY_SOURCE_STREAM, IStreamConstants.TYPE_SHOUT_CAST)
            }
            //End put source
            // Put default info.
            val defaultInfo = String.format(
                getString(R.string.format_info_default),
                getString(R.string.app_name)
            )
            intent.putExtra(IStreamConstants.KEY_DEFAULT_INFO, defaultInfo)
            //End put default info.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                activity!!.startForegroundService(intent)
            } else {

                activity!!.startService(intent)
            }

            // The adapter flag and the row flag are both set, then the list is redrawn so the row
            // shows its playing state.
            adapter!!.isPlaying = true

            audioList[position].isPlaying = true

            adapter!!.notifyDataSetChanged()

        } else {

            pause = false

            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)

            val intent = Intent(activity, BackgroundService::class.java)

            activity!!.stopService(intent)

            adapter!!.isPlaying = false

            audioList[position].isPlaying = false

            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Plays audioPath: it is written into both IStreamConstants URLs before the intent is built,
     * so later calls to playAudio reuse the same source. The extras match those built in
     * playAudio.
     */
    fun startPlaying(audioPath: String) {

        IStreamConstants.URL_STREAM = audioPath
        IStreamConstants.URL_ROOT_STREAM = audioPath

        val intentService = Intent(activity, PlayerService::class.java)
        activity!!.stopService(intentService)

        val intent = Intent(context, BackgroundService::class.java)

        Log.i("SHOWALLGET_URLLL1523", IStreamConstants.URL_STREAM)

        //Put uri
        intent.putExtra(IStreamConstants.KEY_URL_PLAY, IStreamConstants.URL_STREAM)
        intent.putExtra(IStreamConstants.KEY_URL_ROOT_STREAM, IStreamConstants.URL_ROOT_STREAM)
        //Put type
        val type = IStreamConstants.TYPE_AUDIO_STREAM
        if (type == "MP3") {
            intent.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_MP3)
        } else if (type == "AAC") {
            intent.putExtra(IStreamConstants.KEY_TYPE_STREAM, IStreamConstants.TYPE_STREAM_AAC)
        }
        //Put source
        val source = IStreamConstants.TYPE_SOURCE_STREAM
        if (source == "Shoutcast") {
            intent.putExtra(IStreamConstants.KEY_SOURCE_STREAM, IStreamConstants.TYPE_SHOUT_CAST)
        }
        //End put source
        // Put default info.
        val defaultInfo = String.format(
            getString(R.string.format_info_default),
            getString(R.string.app_name)
        )
        intent.putExtra(IStreamConstants.KEY_DEFAULT_INFO, defaultInfo)
        //End put default info.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            activity!!.startForegroundService(intent)
        } else {

            activity!!.startService(intent)
        }
    }


    /**
     * Uses a null-safe call, so it does nothing when the fragment is no longer attached.
     */
    fun stopPlaying() {

        val intent = Intent(context, BackgroundService::class.java)

        activity?.stopService(intent)
    }

    /**
     * Nested and not inner, so it holds no fragment reference. It reaches the UI only through
     * HomeActivity's static views and the companion.
     */
    class PlayerBroadcast : BroadcastReceiver(){
        override fun onReceive(p0: Context?, intent: Intent?)
        {
            try {
                if (intent != null) {
                    // An intent with no action throws here; the catch below logs it and the
                    // broadcast is ignored.
                    val action = intent.action!!

                    Log.i("ACTION", action)

                    // The filter also registers INTENT_EXCEPTION, INTENT_PLAY and
                    // INTENT_BUFFERING, but only stop and progress updates change anything here.
                    when (action) {
                        IStreamConstants.INTENT_STOP -> {

                            // Resets the labels and the seek bar to zero before they are hidden.
                            updateSong("00:00" , "00:00" ,0 , 0)

                            HomeActivity.seekBr.visibility = View.GONE
                            HomeActivity.tvStartTime.visibility = View.GONE
                            HomeActivity.tvEndTime.visibility = View.GONE
                        }

                        IStreamConstants.INTENT_UPDATE_SONG -> {

                            val startTime = intent.getStringExtra(IStreamConstants.START_TIME)
                            val endTime = intent.getStringExtra(IStreamConstants.END_TIME)
                            // Both seek values default to 0 when the extra is missing.
                            val seekMax = intent.getIntExtra(IStreamConstants.SEEK_MAX_POSITION, 0)
                            val seekCurrent = intent.getIntExtra(IStreamConstants.SEEK_POSITION, 0)

                            HomeActivity.seekBr.visibility = View.VISIBLE
                            HomeActivity.tvStartTime.visibility = View.VISIBLE
                            HomeActivity.tvEndTime.visibility = View.VISIBLE

                            updateSong(startTime , endTime , seekMax, seekCurrent)

                        }
                    }
                }
            }catch (e : Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Non-null once registered; it is the guard that keeps registration to one.
     */
    private var mPlayerBroadcast: PlayerBroadcast? = null

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters through the activity, which is the same context that registered it.
        mPlayerBroadcast?.let { activity?.unregisterReceiver(it) }
    }

    fun registerBroadcastReceiver() {

        // Registers at most once per fragment instance, and onDestroy unregisters it. Both
        // onCreateView and the play handler call this.
        if (mPlayerBroadcast != null) return

        mPlayerBroadcast = PlayerBroadcast()
        val playerFilter = IntentFilter()
        playerFilter.addAction(IStreamConstants.INTENT_EXCEPTION)
        playerFilter.addAction(IStreamConstants.INTENT_PLAY)
        playerFilter.addAction(IStreamConstants.INTENT_STOP)
        playerFilter.addAction(IStreamConstants.INTENT_BUFFERING)
        playerFilter.addAction(IStreamConstants.INTENT_UPDATE_SONG)
        activity!!.registerReceiver(mPlayerBroadcast, playerFilter)
    }

    /**
     * Asks for one page of this category's audio; a page above lastPage sends no request. The
     * callback sets currentPage from loadData only when flag is true.
     */
    fun callApi(page : Int){

        Log.i("CURR_PAGE" , page.toString())

        Log.i("LAST_PAGE" , lastPage.toString())

        if (page <= lastPage) {

            progress.visibility = View.VISIBLE

            // The URL combines the category id with a page query, for example category 7, page 2
            // ends in "category/7/audio?page=2".
            HttpsRequest(
                IStreamConstants.BASE_PATH + "category/" + categoryId + "/audio?page=" + page

            ).stringGetJson(TAG, object : ConnectionCallBack {
                override fun onResponse(flag: Boolean, msg: String, response: String?) {

                    Log.i("RES" , response ?: msg)

                    // Set before parsing, so a failed request or parse still allows the next
                    // scroll to request again.
                    isLoaded = true

                    progress.visibility = View.GONE

                    // A false flag leaves currentPage unchanged, so the next scroll asks for the
                    // same page again.
                    if (flag) currentPage = loadData(response!!)


                }

            })
        }
    }

    /**
     * Expects an object with an "audio" object holding a "data" array and "last_page"; if audio or
     * data is missing, the !! throws. It appends each item and returns the next page number.
     */
    fun loadData(response : String) : Int{

        val jsonObj1 = JSONObject(response)

        val audioObj = jsonObj1.optJSONObject("audio")!!

        val array = audioObj.optJSONArray("data")!!

        for (i in 0 until array.length()){

            val jsonObj = array.optJSONObject(i)

            // Missing item fields become 0 or an empty string through the opt getters. Each new
            // item starts as not playing.
            val id = jsonObj.optInt("id")
            val title = jsonObj.optString("title")
            val subtitle = jsonObj.optString("subtitle")
            val audio_path = jsonObj.optString("audio_path")
            val img_path = jsonObj.optString("img_path")
            val created_at = jsonObj.optString("created_at")

            audioList.add( Audio(id , title , subtitle , audio_path , img_path , false , created_at))
        }

        // Moves to the next page. With last_page 3, after page 3 this is 4, so callApi sends no
        // more requests.
        currentPage++

        Log.i("PAGE" , currentPage.toString())

        // A missing last_page reads as 0, which stops all later paging.
        lastPage = audioObj.optInt("last_page")

        adapter!!.notifyDataSetChanged()

        return currentPage
    }

   /**
    * Rebinds the host's play button each time the fragment resumes. This version uses
    * BackgroundService.isAudioPlay instead of the pause flag to choose between stop and start.
    */
   override fun onResume() {
        super.onResume()

        Log.i("START" , BackgroundService.isAudioPlay.toString())


        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                if (BackgroundService.isAudioPlay){

                    // Acts on pos, the last played row, once the list holds it.
                    if (pos < audioList.size){

                        stopPlaying()

                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)

                        adapter!!.isPlaying = false

                        audioList[pos].isPlaying = false

                        adapter!!.notifyDataSetChanged()
                    }



                }else{

                    if (pos < audioList.size && activity != null) {


                        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.radio_pause)

                        // Plays the row's remote audioPath, not a downloaded copy.
                        startPlaying(audioList[pos].audioPath)

                        adapter!!.isPlaying = true

                        audioList[pos].isPlaying = true

                        adapter!!.notifyDataSetChanged()
                    }

                }


            }

        })

        // Sets the pause flag and the icon from the service's state, so playAudio's next toggle
        // matches what is actually playing.
        if (BackgroundService.isAudioPlay){

            pause = false

            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.radio_pause)
        }else{


            pause = true

            (activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)
        }

    }

    /**
     * Returns the folder shared by download and the local-copy lookup. It prefers the external
     * cache and falls back to the internal cache, then adds "Downloaded Audio".
     */
    fun getDirName() : String{

        // Throws when the fragment is not attached, since both cache lookups then give null.
        val folder = File((activity?.externalCacheDir ?: activity?.cacheDir)!!.absolutePath + "/Downloaded Audio")

        if (!folder.exists()){

            // The result of mkdirs is not checked; the returned path is the same either way.
            folder.mkdirs()

        }

        return folder.absolutePath
    }
}
