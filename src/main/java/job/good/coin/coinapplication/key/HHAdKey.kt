package job.good.coin.coinapplication.key

import com.google.android.gms.ads.AdRequest

// 유투브 API
class HHAdKey {
    companion object {
        const val YOUTUBE_KEY = "YOUR_YOUTUBE_API_KEY"
        /**
         * A getter, so every access builds a fresh request.
         */
        val adRequest: AdRequest get() = AdRequest.Builder().build()
    }

}
