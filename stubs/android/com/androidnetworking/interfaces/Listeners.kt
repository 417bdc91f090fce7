/* Stand-ins for Fast Android Networking's listeners (see AndroidNetworking.kt). */
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

interface StringRequestListener {
    fun onResponse(response: String)
    fun onError(anError: ANError)
}

interface DownloadListener {
    fun onDownloadComplete()
    fun onError(error: ANError)
}

fun interface DownloadProgressListener {
    fun onProgress(bytesDownloaded: Long, totalBytes: Long)
}
