/*
 * Callbacks through which MyNetworkCallback reports each request's outcome.
 */
package com.quadelin.android.web

interface OnNetworkResponse {
    fun OnNetworkSuccess(response: String)
    fun OnNetworkFail(response: String)
    fun OnNetworkServerError()
}
