/*
 * Puts one OMG market for each of four exchanges into the local exchange server before
 * MainActivity starts, so the activity's first requests already find books and tickers. It then
 * prints what the main screen shows. use closes the server after the activity is destroyed, which
 * sets the JVM's proxy and trust store properties back.
 */
package job.good.coin.coinapplication

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import job.good.coin.coinapplication.widget.TabTextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInExchange

/**
 * Starts the app as the launcher would, against the stand-in exchange holding a few OMG books,
 * and prints what the main screen shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        StandInExchange.start().use { exchange ->
            exchange.put(StandInExchange.BINANCE, "OMGUSDT", StandInExchange.Market()
                    .ask(0.5012, 1200.0).bid(0.5001, 800.0).ticker(0.48, 0.51, 0.47, 0.5005, 350000.0))
            // Okex gets two ask levels; the first, 0.5034, is its best ask.
            exchange.put(StandInExchange.OKEX, "omg_usdt", StandInExchange.Market()
                    .ask(0.5034, 900.0).ask(0.5040, 100.0).bid(0.4990, 500.0).ticker(0.49, 0.52, 0.47, 0.502, 120000.0))
            exchange.put(StandInExchange.HUOBI, "omgusdt", StandInExchange.Market()
                    .ask(0.5020, 700.0).bid(0.4995, 650.0).ticker(0.485, 0.515, 0.475, 0.501, 90000.0))
            exchange.put(StandInExchange.BITFINEX, "OMGUSD", StandInExchange.Market()
                    .ask(0.5100, 300.0).bid(0.5050, 200.0).ticker(0.49, 0.52, 0.48, 0.507, 40000.0))

            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // setup takes the activity through create, start, resume and visible, as a launcher
            // start would.
            val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
            val main = controller.get()
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + 4000
            // Idles the main looper every 50 ms for 4 s of wall time, about 80 rounds, so work
            // posted to it during the requests runs before the views are read.
            while (System.currentTimeMillis() < end) { looper.idle(); Thread.sleep(50) }

            val tabs = main.findViewById<TabLayout>(R.id.tabs)
            println("app name : " + main.findViewById<TextView>(R.id.appname).text)
            println("tabs     : " + (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TabTextView).tabText.text })
            println("points   : " + main.findViewById<TextView>(R.id.pointTextView).text)
            println("splash   : " + if (main.findViewById<View>(R.id.splash).visibility == View.VISIBLE) "showing" else "gone")
            println("exchange : " + main.findViewById<TextView>(R.id.titleTextView).text)
            for ((name, id) in listOf("Binance" to R.id.binanceTickLayout, "Okex" to R.id.okexTickLayout,
                    "Huobi" to R.id.huobiTickLayout, "Bitfinex" to R.id.bitfinexTickLayout)) {
                val rows = main.findViewById<ViewGroup>(id)
                val price = rows.getChildAt(0).findViewById<TextView>(R.id.contentTextView).text
                // %-8s pads the name on the right to eight characters, so Okex is followed by four
                // spaces.
                println("  %-8s price %s".format(name, price))
            }
            // The activity is torn down while the server still runs, and the idle runs what that
            // posted before use closes the server.
            controller.pause().stop().destroy()
            looper.idle()
        }
    }
}
