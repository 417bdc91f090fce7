/* Stand-in for Fast Android Networking's error (see AndroidNetworking.kt). */
package com.androidnetworking.error

class ANError : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause.message, cause)

    /** The HTTP status, or 0 when no response arrived. */
    var errorCode = 0
    var errorBody: String? = null
    var errorDetail: String? = null
}
