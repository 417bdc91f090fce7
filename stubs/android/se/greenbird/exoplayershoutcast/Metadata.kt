/* Stand-in for the Shoutcast data source's metadata (see ShoutcastDataSourceFactory.kt). */
package se.greenbird.exoplayershoutcast

class Metadata(val artist: String?, val song: String?, val show: String?)
