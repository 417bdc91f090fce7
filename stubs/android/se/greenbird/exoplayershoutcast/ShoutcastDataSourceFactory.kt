/*
 * Stand-in for the Shoutcast data source (se.greenbird.exoplayershoutcast), which no registry here
 * serves: a DataSource.Factory on OkHttp that asks for ICY metadata, strips the metadata blocks
 * that the server puts every icy-metaint bytes, and reports each StreamTitle to the listener.
 */
package se.greenbird.exoplayershoutcast

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.TransferListener
import okhttp3.OkHttpClient

class ShoutcastDataSourceFactory(
    private val client: OkHttpClient,
    private val userAgent: String,
    private val transferListener: TransferListener?,
    private val listener: ShoutcastMetadataListener?
) : DataSource.Factory {
    override fun createDataSource(): DataSource {
        val source = ShoutcastDataSource(client, userAgent, listener)
        transferListener?.let { source.addTransferListener(it) }
        return source
    }
}
