/*
 * Shows audio tracks in a RecyclerView with title, subtitle and a Glide image. The row whose
 * Audio.isPlaying is set also shows the times and seek values last pushed through setStartTime.
 * Tapping play runs playAudio. playAudio updates the stream URLs in IStreamConstants, flips the
 * per-row and adapter-wide playing flags, refreshes the affected rows and passes the outcome to
 * clickListener.onClick. The more button opens a popup, and choosing an item passes download
 * details to clickListener.download. The time and seek fields are shared by all rows, and dragging
 * the seek bar seeks BackgroundService.mAudioPlayer directly.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Audio
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import kotlin.text.Regex

/**
 * Lists audio tracks. A text of exactly "Home" selects audio_item, and anything else uses the
 * shared category row layout. Play and download requests go out through clickListener.
 */
class ShowAudioListAdapter(
    private val context: Context,
    private val audioList: ArrayList<Audio>,
    val text: String,
    private val clickListener: clickInterface
) :
    RecyclerView.Adapter<ShowAudioListAdapter.ViewHolder>() {
    /**
     * -1 means no row has been selected yet. isPlaying is the adapter-wide flag that playAudio
     * toggles and reports to clickListener.
     */
    private var selectedPosition = -1
    var isPlaying = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View
        if (text.matches(Regex("Home"))) {
            itemView = LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false)
        } else {
            itemView =
                LayoutInflater.from(context).inflate(R.layout.audio_category_list_item, parent, false)
        }

        return ViewHolder(itemView)
    }
    var TAG = "TAG"
    /**
     * One set of values serves the whole adapter. setStartTime writes them and onBindViewHolder
     * reads them only for playing rows. They stay at "00:00" and 0 until the first update.
     */
    var startTimeText ="00:00"
    var endTimeText = "00:00"
    var seekMax =0
    var seekCurrent = 0

    override fun getItemCount(): Int {
        return audioList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are kept out of the recycled pool, so the listeners and texts set here are not
        // carried over to another row.
        holder.setIsRecyclable(false)
        holder.ivMore.visibility = View.VISIBLE
        holder.ivPlay.visibility = View.VISIBLE
        val audio = audioList[position]
        holder.tvSongName.text = audioList[position].audioTitle
        holder.tvSubTitle.text = audioList[position].audioSubTitle
        Glide
            .with(context)
            .load(audioList[position].imgPath)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(holder.ivAudioImg)
        Log.i("IS_AUDIO_PLAY523", audio.isPlaying.toString())
        // For example, if row 2 has isPlaying true, it gets the pause icon and the shared times
        // and seek values. All other rows show "00:00" and the play icon.
        if (audio.isPlaying) {
            holder.tvStartTime.text = startTimeText
            holder.tvEndTime.text = endTimeText
            holder.seek.max = seekMax
            holder.seek.progress = seekCurrent
            holder.ivPlay.setImageResource(R.drawable.radio_pause)
            holder.seek.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Setting progress from code, as on each rebind above, also fires this
                    // callback with fromUser false. Returning here keeps a refresh from seeking
                    // the player. mAudioPlayer!! throws if no player exists when the user drags.
                    if(!fromUser){
                        return
                    }
                    // Seek bar progress is in seconds, the player expects milliseconds
                    BackgroundService.mAudioPlayer!!.seekTo(progress * 1000L)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })


        } else {
            holder.tvStartTime.text = "00:00"
            holder.tvEndTime.text = "00:00"
            holder.ivPlay.setImageResource(R.drawable.play_song)
        }

        holder.ivPlay.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                  // position is the bind-time index, used for list lookups and URLs.
                  // adapterPosition is compared with selectedPosition while something is playing.
                  playAudio(position,audio,holder.adapterPosition,holder.tvStartTime,holder.tvEndTime)
            }
        })
        holder.ivMore.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The clicked item is not checked, so any entry of poupup_menu starts a download.
                // Returning true marks the click as handled.
                val popMenu = PopupMenu(context,holder.ivMore)
                popMenu.menuInflater.inflate(R.menu.poupup_menu,popMenu.menu)
                popMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener{
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        Log.i("DATE",audio.audioDate)
                        // The row's own ProgressBar is handed over, so download progress is drawn
                        // on this row.
                        clickListener.download(audio.audioPath,audio.audioTitle,audio.audioDate,holder.downloadProgress)
                        return true
                    }
                })
                popMenu.show()
            }
        })
    }

    /**
     * For example, setStartTime("01:05", 2, "03:40", 220, 65) stores the shared values and copies
     * BackgroundService.isAudioPlay into row 2's flag. Row 2 then redraws with 01:05, 03:40 and
     * the seek bar at 65 of 220. pos must be a valid index whenever the list is not empty.
     */
    fun setStartTime(startTime: String,pos: Int,endTime : String,seekMax : Int,seekCurrent : Int) {

        startTimeText = startTime
        endTimeText = endTime
        this.seekMax = seekMax
        this.seekCurrent = seekCurrent
        if(!audioList.isEmpty()){
            audioList[pos].isPlaying = BackgroundService.isAudioPlay
        }
       // The second argument is a payload. Only the two-argument onBindViewHolder is overridden,
       // so the row is fully rebound.
       notifyItemChanged(pos,audioList.size)
    }

     /**
      * Sets the stream URLs first, whatever happens next. If something is playing, tapping the
      * selected row stops it. Tapping another row clears every flag, marks that row and keeps
      * playing. If nothing is playing, the row's flag toggles and the adapter flag takes the same
      * value. clickListener always receives the resulting isPlaying.
      */
     fun playAudio(position: Int,audio : Audio,pos : Int,tvStartTime: TextView,tvEndTime: TextView){
        // Both URLs are set to the tapped track's path before any branch runs.
        IStreamConstants.URL_STREAM = audioList[position].audioPath
        IStreamConstants.URL_ROOT_STREAM = audioList[position].audioPath
        if (isPlaying) {
            Log.i("STOP","stop")
            stopPlaying()
            // For example, while row 3 plays with selectedPosition 3, tapping row 3 clears its
            // flag and leaves isPlaying false. Tapping row 5 instead pauses every row, marks row
            // 5, sets isPlaying back to true and makes 5 the selected row.
            if (pos == selectedPosition) {
                audio.isPlaying = false
                stopPlaying()
                notifyItemChanged(pos)
            } else {
                // markAllPaused rebinds every row, so the icon of the old row is reset as well.
                markAllPaused()
                audio.isPlaying = true
                notifyItemChanged(pos)
                startPlaying()
                selectedPosition = pos
            }
        } else {
            Log.i("POSS",pos.toString())
            // Nothing is playing, so the tapped row toggles and the adapter flag follows it.
            // selectedPosition always becomes the tapped row.
            if (audio.isPlaying) {
                audio.isPlaying = false
                isPlaying= false
            } else {
                audio.isPlaying = true
                isPlaying = true
            }
            notifyItemChanged(position)

            selectedPosition = position
        }

         // The data here comes from the bind-time position, not from pos.
         clickListener.onClick(audioList[position].audioPath,audioList[position].audioTitle,audioList[position].audioSubTitle,audioList[position].imgPath,isPlaying,position,audioList[position].audioDate,tvStartTime,tvEndTime)

    }

    /**
     * Only the adapter flag changes here. No player call is made.
     */
    private fun startPlaying() {
        isPlaying = true
    }

    private fun stopPlaying() {
        isPlaying = false
    }

    /**
     * Both audio_item and audio_category_list_item must contain every id below. A null result
     * assigned to these non-null properties throws when the holder is built.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAudioImg: ImageView = view.findViewById(R.id.video_img)
        val tvSongName: TextView = view.findViewById(R.id.tv_audio_name)
        val tvSubTitle: TextView = view.findViewById(R.id.tv_video_count)
        val ivPlay : ImageView = view.findViewById(R.id.iv_audio_play)
        val ivMore : ImageView = view.findViewById(R.id.iv_more)
        val downloadProgress : ProgressBar = view.findViewById(R.id.download_progress)
        val tvStartTime : TextView = view.findViewById(R.id.tv_start)
        val tvEndTime : TextView = view.findViewById(R.id.tv_end)
        val seek : SeekBar = view.findViewById(R.id.seek)
    }

    /**
     * After every flag is cleared, the whole list is redrawn.
     */
    private fun markAllPaused() {
        for (i in 0 until audioList.size) {
            audioList[i].isPlaying = false
        }
        notifyDataSetChanged()
    }

        /**
         * onClick carries the row's data, the resulting playing flag and the row's time views.
         * download carries the path, title, date and the row's progress bar.
         */
        interface clickInterface{
            fun onClick(audioPath: String,title : String,subTitle:String,audioImgPath:String,isPlaying :Boolean,position : Int,date:String,tvStartTime:TextView,tvEndTime : TextView)
            fun download(audioPath: String,audioTitle : String,date:String,downloadProgress:ProgressBar)
        }

    /**
     * Each position is its own view type, so a holder is created for every row and never shared
     * between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
