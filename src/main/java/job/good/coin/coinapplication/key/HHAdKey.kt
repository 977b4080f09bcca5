package job.good.coin.coinapplication.key

import com.google.android.gms.ads.AdRequest

// 유투브 API
class HHAdKey {
    companion object {
        const val YOUTUBE_KEY = "YOUR_YOUTUBE_API_KEY"
        /**
         * Builds a fresh request on every call.
         */
        fun getAdRequest(): AdRequest = AdRequest.Builder().build()
    }

}
