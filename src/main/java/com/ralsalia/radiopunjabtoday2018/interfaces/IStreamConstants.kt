/*
 * Gathers the shared keys, intent action strings, stream type codes and reassignable endpoint and
 * ad settings for the streaming code in one companion object.
 */
package com.ralsalia.radiopunjabtoday2018.interfaces

interface IStreamConstants{
    companion object {

        /**
         * This is a plain val, not const, so it is read through a getter instead of being inlined
         * at call sites.
         */
        val AUTO_PLAY = true

        const val KEY_DEFAULT_INFO = "KEY_DEFAULT_INFO"
        const val KEY_INFO = "KEY_INFO"

        const val KEY_URL_PLAY = "KEY_URL_PLAY"

        /**
         * These are vars, so any code can reassign them at runtime. Readers always see the last
         * value set. BASE_PATH ends with a slash so endpoint paths append directly.
         */
        var BASE_PATH = "https://api.station.example/api/"
        var URL_LIVE_STREAM = "https://stream.station.example/live"
        var SONG_NAME = "song_name"
        var URL_STREAM = ""
        var URL_ROOT_STREAM = ""
        var ADMOB_APP_ID = "admob_app_id"
        var BANNER_ID = "banner_id"
        var INTERSTITIAL_ID = "interstitial_id"

        const val KEY_URL_ROOT_STREAM = "KEY_ROOT_STREAM"
        const val KEY_TYPE_STREAM = "KEY_TYPE_STREAM"
        const val KEY_SOURCE_STREAM = "KEY_SOURCE_STREAM"
        /**
         * The string type is separate from the numeric codes. TYPE_STREAM_AAC and TYPE_STREAM_MP3
         * follow the 1 = AAC, 2 = MP3 mapping noted here.
         */
        const val TYPE_AUDIO_STREAM = "mp3" //1 : AAC, 2 : MP3
        const val TYPE_STREAM_AAC = 1
        const val TYPE_STREAM_MP3 = 2
        /**
         * These share the values 1 and 2 with the stream type codes, so a bare number can't tell
         * the two sets apart.
         */
        const val TYPE_ICE_CAST = 1
        const val TYPE_SHOUT_CAST = 2
        const val TYPE_SOURCE_STREAM = "Shoutcast"

        const val NOTIFICATION_ID = 1000

        /*Action: Play/Stop/Exception*/
        const val STATUS_PLAY = "Play"
        const val STATUS_STOP = "Stop"
        const val STATUS_ERROR = "Error"

        /**
         * Each takes one positional argument; for example, String.format(FORMAT_INFO_STATE,
         * STATUS_PLAY) gives "State: Play".
         */
        const val FORMAT_INFO_STATE = "State: %1\$s"
        const val FORMAT_INFO_BUFFERING = "Buffering: %1\$s"

        const val SERVICE_SHOW_NOTIFICATION = "com.dobao.intent.notification"

        const val SEEK_POSITION: String = "SEEK_POSITION"
        const val SEEK_MAX_POSITION: String = "SEEK_MAX_POSITION"

        const val START_TIME = "START_TIME"
        const val END_TIME = "END_TIME"

        /**
         * Sender and receiver must use these exact strings for their intents to match.
         */
        const val INTENT_PLAY = "com.dobao.intent.play"
        const val INTENT_STOP = "com.dobao.intent.stop"
        const val INTENT_BUFFERING = "com.dobao.intent.buffering"
        const val INTENT_UPDATE_SONG = "com.dobao.intent.update.song"
        const val INTENT_EXCEPTION = "com.dobao.intent.exception"

        const val KEY_ONLINE = "online"

    }
}
