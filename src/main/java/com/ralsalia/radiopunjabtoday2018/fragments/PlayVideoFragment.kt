/*
 * Plays one video in an embedded YouTube player, with a seek bar and minute:second label that
 * follow playback, play and stop buttons, and a banner ad. The title and the img_path value, which
 * is what gets loaded into the player, come from the fragment arguments. onCreateView hides the
 * host activity's bottom bar and puts a back icon on its menu button, and onStop shows the bar
 * again. The player listener stores the player once it is ready, and both click handlers do
 * nothing until then. The handlers share the pause and stop flags to decide what each tap does.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class PlayVideoFragment : Fragment() {

	/**
	 * Null until onReady runs; every use here checks it first or sits inside such a check.
	 */
	var player: YouTubePlayer? = null
	private lateinit var videoView: YouTubePlayerView
	/**
	 * Set true when playback starts. ivStop's tap pauses the video and flips it to false, which
	 * makes the next ivPlayVideo tap resume with play().
	 */
	var pause = true
	/**
	 * Set false once onReady starts playback. While pause is true, ivPlayVideo reloads from 0 when
	 * this is true and otherwise pauses and rewinds, then flips it.
	 */
	var stop = true
	/**
	 * Length in seconds from onVideoDuration; the seek bar uses its truncated whole-second value.
	 */
	var videoDuration = 0f
	lateinit var seek:SeekBar
	lateinit var tvSeconds:TextView

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.fragment_play_video, container, false)
		// arguments!! throws if the fragment was created without a Bundle.
		val videoUrl = arguments!!.getString("video_url")
		tvSeconds = view.findViewById(R.id.tv_seconds)
		seek = view.findViewById(R.id.seek)
		(activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
		val ivStop = view.findViewById<ImageView>(R.id.iv_stop_video)
		val imgPath = arguments!!.getString("img_path")
		val tvVideoName = view.findViewById<TextView>(R.id.tv_video_name)
		tvVideoName.text = arguments!!.getString("video_name")
		val bottomLayout = (activity as HomeActivity).findViewById<ConstraintLayout>(R.id.v_bottom)
		bottomLayout.visibility = View.GONE
		videoView = view.findViewById<YouTubePlayerView>(R.id.video_view)
		val ivPlayVideo = view.findViewById<ImageView>(R.id.iv_play_video)
		// Registering the player view as a lifecycle observer lets it follow this fragment's
		// lifecycle events.
		lifecycle.addObserver(videoView)
		videoView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
			override fun onReady(youTubePlayer: YouTubePlayer) {
				Log.i("READY", youTubePlayer.toString())
				Log.i("PAUSE", pause.toString())
				player = youTubePlayer
				// imgPath!! throws if img_path was absent. Playback starts at 0 seconds, so the
				// button shows the pause icon right away.
				player!!.loadVideo(imgPath!!, 0f)
				ivPlayVideo.setImageResource(R.drawable.pause_video)
				player!!.play()
				pause = true
				stop = false

			}

			override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
				super.onVideoDuration(youTubePlayer, duration)
				// toInt truncates, so a 125.8 s video gives a seek.max of 125.
				val durationSeconds = duration.toInt()
				Log.i("DURATION", durationSeconds.toString())
				videoDuration = duration
				seek.max = durationSeconds

			}
			override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
				super.onCurrentSecond(youTubePlayer, second)
				// This also fires onProgressChanged, which seeks only on the user's drags.
				seek.progress = second.toInt()
			}

			override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
				super.onError(youTubePlayer, error)
				Log.i("ERROR", error.toString())
			}

		})

		seek.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				Log.i("PROGRESS", progress.toString())
				// Minutes and seconds, so second 75 shows "01:15".
				tvSeconds.text = String.format("%02d:%02d", progress / 60, progress % 60)
				// Only the user's drags seek, and only once onReady has set the player.
				if (fromUser) player?.seekTo(progress.toFloat())
			}
			override fun onStartTrackingTouch(seekBar: SeekBar?) {
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
			}

		})

		// Toggles between starting the video from the beginning and stopping it
		ivPlayVideo.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (player != null) {
					Log.i("PLAYER", player.toString())
					Log.i("URL", videoUrl!!)
					Log.i("PATH", imgPath!!)
					Log.i("PAUSE", pause.toString())
					Log.i("STOP", stop.toString())
					// pause false means ivStop paused the video, so this tap resumes from the
					// current position instead of reloading.
					if (!pause) {
						ivPlayVideo.setImageResource(R.drawable.pause_video)
						player!!.play()
						pause = true
					} else {
						// Example: after onReady, stop is false, so the first tap pauses and
						// rewinds and sets stop true; the next tap reloads from 0 and sets stop
						// false.
						if (stop) {
							player!!.loadVideo(imgPath!!, 0f)
							player!!.play()
							ivPlayVideo.setImageResource(R.drawable.pause_video)


						} else {
							player!!.pause()
							// The rewind to 0 means the video starts over on the next play.
							player!!.seekTo(0f)
							ivPlayVideo.setImageResource(R.drawable.play_video)
						}
						stop = !stop
					}
				}
			}

		})
		ivStop.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (player != null) {
					// A tap while already paused only flips pause back to true without playing.
					if (pause) {
						player!!.pause()
						ivPlayVideo.setImageResource(R.drawable.play_video)
					}
					pause = !pause
				}
			}

		})
		val adView =view.findViewById<AdView>(R.id.adView)
		// Loads the banner ad into the layout's AdView.
		AdmobUtils.AdMob(requireActivity(),adView)
		return view
	}
	override fun onDestroyView() {
		super.onDestroyView()
		// Frees the player when the view goes; videoView was set in onCreateView, which always
		// runs before this.
		videoView.release()
	}
	override fun onStop() {
		super.onStop()
		// Shows again the bottom bar that onCreateView hid.
		val bottomLayout = (activity as HomeActivity).findViewById<ConstraintLayout>(R.id.v_bottom)
		bottomLayout.visibility = View.VISIBLE
	}
}
