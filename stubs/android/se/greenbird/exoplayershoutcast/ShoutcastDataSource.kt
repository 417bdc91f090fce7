/*
 * Stand-in for the Shoutcast data source (see ShoutcastDataSourceFactory.kt). The stream's audio
 * comes in runs of icy-metaint bytes, each followed by one length byte (times 16) and that many
 * bytes of text such as "StreamTitle='Artist - Song';", padded with zeros.
 */
package se.greenbird.exoplayershoutcast

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.DataInputStream
import java.io.IOException

class ShoutcastDataSource(
    private val client: OkHttpClient,
    private val userAgent: String,
    private val listener: ShoutcastMetadataListener?
) : BaseDataSource(true) {

    private var uri: Uri? = null
    private var response: Response? = null
    private var input: DataInputStream? = null
    private var metaInt = 0
    private var untilMeta = 0
    private var show: String? = null

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val request = Request.Builder().url(dataSpec.uri.toString())
            .header("Icy-MetaData", "1")
            .header("User-Agent", userAgent)
        if (dataSpec.position != 0L) {
            request.header("Range", "bytes=${dataSpec.position}-")
        }
        val response = client.newCall(request.build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw HttpDataSource.HttpDataSourceException("HTTP ${response.code}", dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN)
        }
        this.response = response
        uri = dataSpec.uri
        metaInt = response.header("icy-metaint")?.toIntOrNull() ?: 0
        untilMeta = metaInt
        show = response.header("icy-name")
        input = DataInputStream(response.body!!.byteStream())
        transferStarted(dataSpec)
        val length = response.body!!.contentLength()
        return if (metaInt > 0 || length < 0) C.LENGTH_UNSET.toLong() else length
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (readLength == 0) return 0
        val input = input ?: throw IOException("not open")
        if (metaInt > 0 && untilMeta == 0) {
            val size = input.read()
            if (size < 0) return C.RESULT_END_OF_INPUT
            val block = ByteArray(size * 16)
            // A block may arrive split over several network reads: wait for all of it.
            input.readFully(block)
            untilMeta = metaInt
            if (size > 0) {
                parseTitle(String(block, Charsets.UTF_8))?.let { listener?.onMetadataReceived(it) }
            }
        }
        val n = input.read(buffer, offset, if (metaInt > 0) minOf(readLength, untilMeta) else readLength)
        if (n < 0) return C.RESULT_END_OF_INPUT
        untilMeta -= n
        bytesTransferred(n)
        return n
    }

    /**
     * "StreamTitle='A - B';" gives artist A and song B; a title without " - " is the song alone.
     * The show is the station's icy-name.
     */
    private fun parseTitle(text: String): Metadata? {
        val match = Regex("StreamTitle='(.*?)';").find(text) ?: return null
        val title = match.groupValues[1]
        val dash = title.indexOf(" - ")
        return if (dash < 0) Metadata(null, title, show)
        else Metadata(title.substring(0, dash), title.substring(dash + 3), show)
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        val wasOpen = response != null
        response?.close()
        response = null
        input = null
        uri = null
        if (wasOpen) transferEnded()
    }
}
