package job.good.coin.coinapplication.exchange

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * Logs only the error message (the throwable itself when it has none) under
 * "error subscribe4", with no stack trace.
 */
object Subscribe4ErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("error subscribe4", e.localizedMessage ?: e.toString())
    }
}
