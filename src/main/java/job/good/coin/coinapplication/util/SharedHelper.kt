/*
 * Keeps app counters and flags in one private SharedPreferences file, reached through static
 * companion methods. init must store a Context before any other call, since the preferences are
 * opened lazily from it on first use. Stored values are a play-count balance, a first-launch flag
 * that seeds the balance, an ad throttle counter, a notification count and a free flag.
 */
package job.good.coin.coinapplication.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class SharedHelper {

    companion object {
        private const val CAN_PLAY_COUNT_KEY = "can_play_count"
        private const val IS_FIRST_LAUNCH = "is_first_launch"
        private const val AD_COUNT_KEY = "adcount"
        private const val FREE_KEY = "is_free"
        private const val NOTI_COUNT = "noti_count"

        @SuppressLint("StaticFieldLeak")
        internal var context: Context? = null

        fun init(context: Context) {
            Companion.context = context
        }

        /**
         * Opened once, on first access. Inside the companion, this is the companion object, so the
         * file name is Companion. If context is still null, the exception surfaces at that access
         * and the next access tries again.
         */
        private val prefs: SharedPreferences by lazy {
            if (context == null) {
                throw IllegalStateException(
                    "Context was not initialized. " + "Call Preferences.init(context) before using it"
                )
            }
            context!!.getSharedPreferences(this::class.java.simpleName, Context.MODE_PRIVATE)
        }

        fun canPlayVideo(): Boolean = prefs.getInt(CAN_PLAY_COUNT_KEY, 0) > 0
        /**
         * Returns the new total; a negative point lowers the balance.
         */
        fun addCanPlayCount(point: Int): Int {
            val editor = prefs.edit()
            val count = getCanPlayCount() + point
            editor.putInt(CAN_PLAY_COUNT_KEY, count)
            editor.apply()
            return count
        }

        /**
         * There is no floor: spending 3 from a balance of 2 stores -1, after which canPlayVideo
         * returns false.
         */
        fun usePlayCount(point: Int) {
            val canPlayCount = prefs.getInt(CAN_PLAY_COUNT_KEY, 0)
            val editor = prefs.edit()
            editor.putInt(CAN_PLAY_COUNT_KEY, canPlayCount - point)
            editor.apply()
        }

        fun getIsFree(): Boolean = prefs.getBoolean(FREE_KEY, false)

        fun setIsFree(isFree: Boolean) {
            val editor = prefs.edit()
            editor.putBoolean(FREE_KEY, isFree)
            editor.apply()
        }

        fun getCanPlayCount(): Int {
            return prefs.getInt(CAN_PLAY_COUNT_KEY, 0)
        }

        fun isFirstLaunch(): Boolean {
            return prefs.getBoolean(IS_FIRST_LAUNCH, true)
        }

        /**
         * Sets the balance to 10, replacing any earlier value rather than adding to it.
         */
        fun setIsNotFirstLaunch() {
            val editor = prefs.edit()
            editor.putInt(CAN_PLAY_COUNT_KEY, 10)
            editor.putBoolean(IS_FIRST_LAUNCH, false)
            editor.apply()
        }

        /**
         * Each call either bumps the counter or resets it: from 0, calls return false, false, true
         * and then repeat, so an ad is allowed on every third call.
         */
        fun canShowAd(): Boolean {
            val count = prefs.getInt(AD_COUNT_KEY, 0)

            if (count > 1) {
                val editor = prefs.edit()
                editor.putInt(AD_COUNT_KEY, 0)
                editor.apply()
                return true
            } else {
                val editor = prefs.edit()
                editor.putInt(AD_COUNT_KEY, count + 1)
                editor.apply()
                return false
            }
        }

        fun setNotificationCount(count: Int) {
            val editor = prefs.edit()
            // Stores count + 1: passing 4 saves 5, which getNotificationCount then returns.
            editor.putInt(NOTI_COUNT, count + 1)
            editor.apply()
        }

        fun getNotificationCount(): Int = prefs.getInt(NOTI_COUNT, 0)

        fun clearNotificationCount() {
            val editor = prefs.edit()
            editor.remove(NOTI_COUNT)
            editor.apply()
        }

        /**
         * Resets the ad counter so the three-call cycle in canShowAd starts over.
         */
        fun onDestroy() {
            val editor = prefs.edit()
            editor.putInt(AD_COUNT_KEY, 0)
            editor.apply()
        }
    }
}
