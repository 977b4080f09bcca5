package job.good.coin.coinapplication.exchange

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * Logs only the error message (the throwable itself when it has none) under
 * "error subscribe3", with no stack trace.
 */
object Subscribe3ErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("error subscribe3", e.localizedMessage ?: e.toString())
    }
}
