/*
 * Fills the home fragment's audio list from a JSON response and attaches a ShowAudioListAdapter to
 * its RecyclerView. The adapter's click callback chooses between a downloaded file and the remote
 * path, writes the choice into the static IStreamConstants URLs, and then starts or stops playback
 * through the fragment. Its download callback saves the mp3 under fragment.dirName. It uses the
 * same title-plus-date file name that the click callback searches for, so the two must build names
 * identically. The adapter and the clicked position are kept in HomeFragment's companion fields so
 * that other classes, such as UpdateSongRunnable, can update the row that is playing.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.adapters.ShowAudioListAdapter
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Audio
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat

class AudioApiCallback(private val fragment: HomeFragment) : ConnectionCallBack {

    /**
     * When flag is false the list is left unchanged and only the progress bar is hidden.
     */
    override fun onResponse(flag: Boolean, msg: String, response: String?) {
        // A failed request brings a null response.
        Log.i("RES", response ?: msg)
        // The spinner is hidden before parsing, so it disappears on success and on failure alike.
        fragment.progressBar.visibility = View.GONE
        if (flag) {
            // A true flag is taken to mean the response body is present; a missing "audio" array
            // throws at the loop below.
            val data = JSONObject(response!!)
            val mainArray = data.optJSONArray("audio")

            for (i in 0 until mainArray!!.length()) {
                val obj = mainArray.optJSONObject(i)
                // Parsed items are appended to whatever audioList already holds. Missing keys fall
                // back to optInt/optString defaults (0 or an empty string).
                fragment.audioList.add(
                    Audio(
                        obj.optInt("id"), obj.optString("title"), obj.optString("subtitle"),
                        obj.optString("audio_path"), obj.optString("img_path"), false,
                        obj.optString("created_at")
                    )
                )
            }

            // getActivity() is null once the fragment is detached; the adapter needs a context, so
            // the list is not shown in that case.
            if (fragment.activity != null) {
                HomeFragment.adapter = ShowAudioListAdapter(
                    fragment.activity!!,
                    fragment.audioList,
                    "Home",
                    object : ShowAudioListAdapter.clickInterface {
                        override fun onClick(
                            audioPath: String,
                            title: String,
                            subTitle: String,
                            audioImgPath: String,
                            isPlaying: Boolean,
                            position: Int,
                            date: String,
                            tvStartTime: TextView,
                            tvEndTime: TextView
                        ) {
                            // The position is saved for UpdateSongRunnable, which passes it to
                            // adapter.setStartTime to update this row's times.
                            HomeFragment.pos = position
                            val serviceIntent =
                                Intent(fragment.activity, BackgroundService::class.java)
                            // Any running BackgroundService is stopped before the new source is
                            // chosen and played.
                            fragment.activity!!.stopService(serviceIntent)

                            Log.i("GET_SHOW_ALL_AUDIO", "" + isPlaying)
                            Log.i("TITLE", title)


                            val files = File(fragment.dirName).listFiles()

                            Log.i("DIR", fragment.dirName)


                            val fileCount = files!!.size
                            Log.i("SIZE1", "" + fileCount)
                            // Play a downloaded copy of the audio if one exists, otherwise stream it
                            if (fileCount != 0) {
                                for (str in files) {

                                    // The input pattern must match the "created_at" format from
                                    // the API; otherwise parse throws.
                                    val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val outputFormat = SimpleDateFormat("dd_MM_yyyy_hh_mm_a")

                                    val parsedDate =
                                        inputFormat.parse(date)

                                    // The 24-hour stamp becomes a 12-hour one with an AM/PM
                                    // marker, so 14:30 becomes 02_30 followed by the marker. This
                                    // matches the name download() gives the file.
                                    var outputText = outputFormat.format(parsedDate!!)
                                    var file_name = title + "_" + outputText + ".mp3"
                                    Log.i("file_name", str.name)
                                    (fragment.activity as HomeActivity).findViewById<TextView>(R.id.tv_song_name).text = title
                                    (fragment.activity as HomeActivity).findViewById<TextView>(R.id.tv_artist_name).text = subTitle
                                    Log.i("NAME", file_name)
                                    // Regex.fromLiteral escapes every character, so titles with
                                    // brackets or dots match literally.
                                    if (Regex.fromLiteral(file_name).matches(str.name)) {
                                        Log.i("MATCH_NAME", Regex.fromLiteral(file_name).matches(str.name).toString())
                                        // Both the current and the root stream URL point at the
                                        // local file, and the search stops at the first match.
                                        IStreamConstants.URL_STREAM = str.absolutePath
                                        IStreamConstants.URL_ROOT_STREAM = str.absolutePath
                                        break
                                    } else {
                                        // A non-matching file sets the remote path. A later match
                                        // overwrites it, so the remote path survives only when no
                                        // file matches.
                                        IStreamConstants.URL_STREAM = audioPath
                                        IStreamConstants.URL_ROOT_STREAM = audioPath
                                    }
                                }
                            } else {
                                IStreamConstants.URL_STREAM = audioPath
                                IStreamConstants.URL_ROOT_STREAM = audioPath
                            }
                            Log.i("PATHHHHHHH", IStreamConstants.URL_STREAM)
                            // isPlaying, as reported by the adapter, decides between starting the
                            // chosen source and stopping playback. The shared play button icon and
                            // the list rows are refreshed either way.
                            if (isPlaying) {
                                fragment.startPlaying(IStreamConstants.URL_STREAM)
                                (fragment.activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.radio_pause)
                                HomeFragment.adapter!!.notifyDataSetChanged()
                            } else {
                                fragment.stopPlaying()
                                (fragment.activity as HomeActivity).findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play_song)
                                HomeFragment.adapter!!.notifyDataSetChanged()
                            }
                            Log.i("STARTT", "" + PlayerService.isStartedPlay)
                            // The live-radio indicator is reset (dot animation cancelled, pause
                            // set, play icon shown) because a show from the list has taken over
                            // the controls.
                            fragment.ivDot.clearAnimation()
                            fragment.ivDot.animate().cancel()
                            fragment.pause = true
                            fragment.radioPlay.setImageResource(R.drawable.play_song)

                            // The receiver is registered again on every click, after playback has
                            // been started or stopped.
                            fragment.registerBroadcastReceiver()
                        }

                        override fun download(
                            audioPath: String,
                            audioTitle: String,
                            date: String,
                            downloadProgress: ProgressBar
                        ) {
                            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            val outputFormat = SimpleDateFormat("dd_MM_yyyy_hh_mm_a")

                            val parsedDate =
                                inputFormat.parse(date)

                            // Same name construction as in onClick, e.g. title "News" gives
                            // "News_" plus the formatted date plus ".mp3".
                            var outputText = outputFormat.format(parsedDate!!)
                            var file_name = audioTitle + "_" + outputText + ".mp3"
                            // The file is written straight into fragment.dirName, the folder
                            // onClick lists to find local copies.
                            AndroidNetworking.download(audioPath, fragment.dirName, file_name)
                                .setTag("downloadTest")
                                .setPriority(Priority.MEDIUM)
                                .build()
                                .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                                    val progress = (bytesDownloaded * 100 / totalBytes).toInt()
                                    downloadProgress.visibility = View.VISIBLE
                                    downloadProgress.progress = progress
                                    Log.i("PROGRESS", progress.toString())
                                }
                                .startDownload(object : DownloadListener {
                                    // On success the file is simply left in place; onClick will
                                    // find it on the next tap of this item.
                                    override fun onDownloadComplete() {
                                        downloadProgress.visibility = View.GONE
                                        Log.i("COMPLETE", "complete")
                                    }

                                    // A failed download hides the bar and drops the partial file,
                                    // so it is not played as the local copy.
                                    override fun onError(error: ANError) {
                                        downloadProgress.visibility = View.GONE
                                        File(fragment.dirName, file_name).delete()
                                        Log.i("ERROR", error.toString())
                                    }
                                })
                        }
                    })

                fragment.rvAudio.adapter = HomeFragment.adapter
            }

        }
    }
}
