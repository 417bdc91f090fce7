/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only the members this app calls, on OkHttp. Requests run on OkHttp's threads and answer on the
 * main thread, as the library does.
 */
package com.androidnetworking

import android.content.Context
import okhttp3.OkHttpClient

object AndroidNetworking {
    internal val client = OkHttpClient()

    /**
     * The library sets up its cache and executors here; one OkHttp client needs nothing more.
     */
    fun initialize(context: Context) {
    }

    fun get(url: String) = ANRequest.Builder(url, null, null)

    /**
     * Downloads url into the file dirPath/fileName.
     */
    fun download(url: String, dirPath: String, fileName: String) = ANRequest.Builder(url, dirPath, fileName)
}
