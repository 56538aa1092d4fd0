/*
 * Runs a suspend API call on the IO dispatcher and posts its result to onSuccess on the main
 * thread. An HttpException gets its status code mapped to a localized message, which is shown as a
 * toast while defaultErrorHandling is true. Every failure then goes to onFailure. Both scopes
 * share one Job, so cancel stops any pending call and callback.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import android.content.Context
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.renraren.agsense.R
import retrofit2.HttpException

class Downloader<T>(var apiCall: suspend () -> T, var onSuccess: (T?) -> Unit, var onFailure: ((ex: Exception) -> Unit)? = null) {
    /**
     * Shared parent of both scopes, so cancelling either scope cancels this job and stops the
     * other scope too.
     */
    private val job = Job()
    internal val uiScope = CoroutineScope(Dispatchers.Main + job)
    private val ioScope = CoroutineScope(Dispatchers.IO + job)
    var defaultErrorHandling = true

    fun download(context: Context) {
        ioScope.launch {
            try {
                val response = apiCall()
                uiScope.launch {
                    onSuccess(response)
                }
            }
            catch (ex: HttpException) {

                Log.d("Downloader", "HttpException for URL = " + apiCall)
                Log.d("Downloader", "HttpException: code = " + ex.code())

                // A 401, for example, picks http_error_401_message, while a 404 or any other code
                // outside 500, 401 and 409 gets the generic http_error_message.
                val error = when {
                    ex.code() == 500 -> Error(context.getString(R.string.http_error_500_message))
                    ex.code() == 401 -> Error(context.getString(R.string.http_error_401_message))
                    ex.code() == 409 -> Error(context.getString(R.string.http_error_409_message))
                    else -> Error(context.getString(R.string.http_error_message))
                }

                Error("Test error")

                if (defaultErrorHandling) uiScope.launch {
                    Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                }

                if (defaultErrorHandling) handleError(ex)
                // onFailure is called on the IO coroutine rather than the main thread, so a caller
                // that touches the UI there must switch threads itself.
                if (onFailure != null) onFailure!!(ex)
            }
            catch (e: Exception) {
                if (defaultErrorHandling) handleError(e)
                if (onFailure != null) onFailure!!(e)
            }
        }
    }

    fun cancel(){
        uiScope.cancel()
        ioScope.cancel()
    }

    internal fun handleError(ex: Exception) {
    }
}
