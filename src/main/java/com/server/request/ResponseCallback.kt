/*
 * TypedRequest reports through this, with the parsed object or an error code.
 */
package com.server.request

interface ResponseCallback<T> {
    fun onResult(result: Result<T>)

    fun onError(error: ErrorMsg)
}

class Result<T>(val data: T?)

class ErrorMsg(val code: Int, val message: String?)
