/* Stand-in for the Shoutcast data source's listener (see ShoutcastDataSourceFactory.kt). */
package se.greenbird.exoplayershoutcast

interface ShoutcastMetadataListener {
    fun onMetadataReceived(metadata: Metadata)
}
