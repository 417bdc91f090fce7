/*
 * Lists downloaded audio files in a RecyclerView and keeps one row's play state in step with a
 * background player. Each bind parses the file title into a display name and date, reads embedded
 * artwork from the file, and, for the row flagged as playing, shows the timing and seek values
 * last pushed in through setStartTime. A tap on a row's play button goes through playAudio, which
 * updates the per-item isPlaying flags, the adapter-wide isPlaying and selectedPosition, then
 * reports the result to clickInterface. Seeking writes straight to BackgroundService.mAudioPlayer
 * with a non-null assertion, so the service player must exist while a row shows as playing.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Audio
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import java.text.SimpleDateFormat

class ShowDownloadAudioListAdapter(val context: Context, val audioList: ArrayList<Audio>,val clickListener: clickInterface) :
    RecyclerView.Adapter<ShowDownloadAudioListAdapter.ViewHolder>() {
    /**
     * Index of the row last started or toggled by playAudio; -1 means none yet, so the first tap
     * can never match it.
     */
    private var selectedPosition = -1
    /**
     * Adapter-wide play state; playAudio reads it to choose between toggling the tapped row and
     * switching rows, and passes its final value to the listener.
     */
    var isPlaying = false
    /**
     * Timing text and seek values shared by whichever row has audio.isPlaying set; setStartTime
     * overwrites them and onBindViewHolder copies them into that row.
     */
    var startTimeText = "00:00"
    var endTimeText = "00:00"
    var seekCurrent = 0
    var seekMax = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.download_audio_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return audioList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are never reused, and getItemViewType gives each position its own type, so every
        // bind fills a freshly inflated layout and nothing left from another row has to be reset.
        holder.setIsRecyclable(false)
        holder.ivMore.visibility = View.GONE
        val audio = audioList[position]
        // Title is "<name>_dd_MM_yyyy_hh_mm_a.mp3": name before the first "_", date after it
        holder.tvSongName.text = audioList[position].audioTitle.substring(
            0,
            audioList[position].audioTitle.indexOf("_")
        )

        // The parse pattern keeps the leading underscore because dateToCompare starts at the first
        // "_", and ".mp3" is stripped before parsing. A title without "_" makes substring throw,
        // and a tail that does not fit the pattern makes parse throw.
        val sdfTemp = SimpleDateFormat("_dd_MM_yyyy_hh_mm_a")
        val sdf1 = SimpleDateFormat(". dd MMM yyyy . hh:mm:a")
        val dateToCompare = audioList[position].audioTitle.substring(
            audioList[position].audioTitle.indexOf("_"),
            audioList[position].audioTitle.length
        )
        Log.i("DATEE", dateToCompare)
        val date = sdfTemp.parse(dateToCompare.replace(".mp3", ""))
        Log.i("DATE", date.toString())
        holder.tvSubTitle.text = sdf1.format(date!!)

        // Artwork is read from the file on every bind, on the main thread; when the file has no
        // embedded picture the layout's own image stays in place.
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(audio.audioPath)
        val art: ByteArray? = retriever.embeddedPicture
        retriever.release()
        if (art != null) {
            //convert bytearray to bitmap
            val bmp = BitmapFactory.decodeByteArray(art, 0, art.size)
            holder.ivAudioImg.setImageBitmap(bmp)
        }


        // Only a row flagged as playing shows the shared timing values and gets a seek listener;
        // every other row shows zero times and the play icon.
        if (audio.isPlaying) {
            holder.tvStartTime.text = startTimeText
            holder.tvEndTime.text = endTimeText
            holder.seek.max = seekMax
            holder.seek.progress = seekCurrent
            holder.ivPlay1.setImageResource(R.drawable.radio_pause)

            holder.seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // The bar's progress is taken as seconds, so progress 90 seeks to 90000
                        // ms. Only user drags seek, so progress set through setStartTime does not
                        // feed back into the player.
                        BackgroundService.mAudioPlayer!!.seekTo(progress * 1000L)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        } else {
            holder.tvStartTime.text = "00:00"
            holder.tvEndTime.text = "00:00"
            holder.ivPlay1.setImageResource(R.drawable.play_song)
        }
        // The listener captures the bind-time position, which is passed to playAudio as both
        // position and pos.
        holder.ivPlay1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                playAudio(
                    position, audio,
                    position
                )
            }
        })
    }

    class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val ivAudioImg = view.findViewById(R.id.video_img)as ImageView
        val tvSongName = view.findViewById(R.id.tv_audio_name)as TextView
        val tvSubTitle = view.findViewById(R.id.tv_video_count)as TextView
        val ivPlay1=view.findViewById(R.id.iv_audio_play1) as ImageView
        val ivMore=view.findViewById(R.id.iv_more)as ImageView
        val tvStartTime=view.findViewById(R.id.tv_start)as TextView
        val tvEndTime=view.findViewById(R.id.tv_end)as TextView
        val seek = view.findViewById(R.id.seek)as SeekBar
    }

    /**
     * Returning the position makes every row its own view type, which keeps RecyclerView from
     * handing a holder from one position to another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    private fun startPlaying() {
        isPlaying = true
    }

    private fun stopPlaying() {
        isPlaying = false
    }

    /**
     * Both stream URLs point at the tapped file before any state changes. If something is playing,
     * tapping the selected row pauses it, while tapping another row clears every flag through
     * markAllPaused and plays that row. If nothing is playing, the tapped row's own flag is
     * flipped and copied into isPlaying. Example: row 2 is playing and row 4 is tapped, so all
     * flags are cleared, row 4 is set, selectedPosition becomes 4 and the listener receives true.
     */
    fun playAudio(position: Int, audio: Audio, pos: Int) {
        IStreamConstants.URL_STREAM = audioList[position].audioPath
        IStreamConstants.URL_ROOT_STREAM = audioList[position].audioPath
        if (isPlaying) {
            Log.i("STOP", "stop")

            stopPlaying()
            if (pos == selectedPosition) {
                audio.isPlaying = false
                stopPlaying()
                notifyItemChanged(pos)
            } else {
                markAllPaused()
                audio.isPlaying = true
                notifyItemChanged(pos)
                startPlaying()
                selectedPosition = pos
            }
        } else {
            if (audio.isPlaying) {
                audio.isPlaying = false
                isPlaying = false
            } else {
                audio.isPlaying = true

                isPlaying = true
            }


            notifyItemChanged(position)
            selectedPosition = position
        }
        clickListener.onClick(
            audioList[position].audioPath,
            audioList[position].audioTitle,
            audioList[position].audioSubTitle,
            audioList[position].imgPath,
            isPlaying,
            position
        )
    }


    /**
     * Clears every item's flag and rebinds all rows, so the previously playing row goes back to
     * the play icon.
     */
    private fun markAllPaused() {
        for (i in 0 until audioList.size) {
            audioList[i].isPlaying = false
        }
        notifyDataSetChanged()
    }
    interface clickInterface{
        fun onClick(audioPath:String,title:String,subTitle:String,audioImgPath:String, isPlaying:Boolean,position: Int)
    }
    /**
     * Called with fresh progress values; pos must be a valid index whenever the list is not empty.
     * The row's flag is taken from BackgroundService.isAudioPlay, so a pause inside the service
     * shows up on the next update.
     */
    fun setStartTime(startTime:String,pos: Int,endTime:String,seekMax:Int,seekCurrent:Int){
        startTimeText = startTime
        endTimeText = endTime
        this.seekMax = seekMax
        this.seekCurrent = seekCurrent
        if (audioList.isNotEmpty()){
            audioList[pos].isPlaying = BackgroundService.isAudioPlay
        }

        // The second argument is passed as a change payload; this adapter implements only the
        // two-argument bind, so the row is fully rebound.
        notifyItemChanged(pos,audioList.size)
    }
}
