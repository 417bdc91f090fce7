/*
 * Sends a GET to the constructor's url through AndroidNetworking at high priority and reports the
 * outcome to a ConnectionCallBack. On success the callback gets true, an empty message and the
 * body; on failure it gets false, an error text and a null body.
 */
package com.ralsalia.radiopunjabtoday2018.https

import android.util.Log
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack

class HttpsRequest(private val url: String) {

    /**
     * TAG only labels the log lines. Results arrive later through the listener, not as a return
     * value.
     */
    fun stringGetJson(TAG: String, callBack: ConnectionCallBack) {
        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        Log.i(TAG," response body --->$response")
                        callBack.onResponse(true, "", response)
                    }
                    override fun onError(anError: ANError) {
                        Log.i(TAG,url)
                        Log.i(TAG, " error body --->${anError.errorBody} error msg --->${anError.message}")
                        // A non-zero errorCode means the server sent an error status. Zero means
                        // no HTTP response came back, for example because the connection failed.
                        if (anError.errorCode != 0) {
                            Log.i(TAG,"onError errorCode : " + anError.errorCode)
                            Log.i(TAG,"onError errorBody : " + anError.errorBody)
                            Log.i(TAG,"onError errorDetail : " + anError.errorDetail)
                        } else {
                            Log.i(TAG," error body --->${anError.errorBody} error msg --->${anError.message}")
                            Log.i(TAG,"onError errorDetail : " + anError.errorDetail)
                        }
                        // The error text prefers the server's error body. The exception message is
                        // used only when no body was received.
                        if (anError.errorBody == null)
                            anError.message?.let { callBack.onResponse(false, it, null) }
                        else
                            callBack.onResponse(false, anError.errorBody!!, null)
                    }
                })
    }
}
