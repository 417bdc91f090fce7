/*
 * Receives request outcomes: a success flag, an error text, and a response body that is null on
 * failure.
 */
package com.ralsalia.radiopunjabtoday2018.interfaces

interface ConnectionCallBack {
    fun onResponse(flag: Boolean, msg: String, response: String?)
}
