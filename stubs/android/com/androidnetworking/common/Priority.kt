/* Stand-in for Fast Android Networking's request priority (see AndroidNetworking.kt); OkHttp's queue takes no priority. */
package com.androidnetworking.common

enum class Priority { MEDIUM, HIGH }
