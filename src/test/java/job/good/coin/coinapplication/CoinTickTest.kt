/*
 * Checks the WebSocketActivity screen, whose rows compare Huobi quotes in ETH with Upbit KRW
 * quotes converted into ETH through the KRW-ETH market. Tests put markets into the exchange,
 * launch the screen, then wait on the row's count or the tick counter before reading any text,
 * because the quotes arrive over real threads. The second test compares the tick counter and the
 * request log before, during and after a pause.
 */
package job.good.coin.coinapplication

import android.view.ViewGroup
import android.widget.TextView
import job.good.coin.coinapplication.fragment.WebSocketActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInExchange
import standin.StandInExchange.Market

class CoinTickTest : AppTest() {

    @Test
    fun omgRowComparesHuobiWithUpbitConvertedThroughKrwEth() {
        // Market().ask(price, volume) and bid(price, volume): 0.001 and 52.5 appear below as the
        // ask text "0.001\n52.5".
        exchange.put(StandInExchange.HUOBI, "omgeth", Market().ask(0.001, 52.5).bid(0.00098, 40.25))
        exchange.put(StandInExchange.UPBIT, "KRW-ETH", Market().ask(2000000.0, 3.0).bid(1990000.0, 4.0))
        exchange.put(StandInExchange.UPBIT, "KRW-OMG", Market().ask(2100.0, 12.349).bid(2080.0, 7.5))

        val screen = launch(WebSocketActivity::class.java)
        val rows = screen.findViewById<ViewGroup>(R.id.coinWidgetLayout)
        // All COIN_ROWS rows exist at once, before any data has arrived.
        assertEquals(COIN_ROWS, rows.childCount)
        fun text(row: Int, id: Int) = rows.getChildAt(row).findViewById<TextView>(id).text.toString()

        // Text that is not a number counts as 0, so the wait keeps going instead of throwing.
        waitUntil("the OMG row") { (text(1, R.id.baseTargetCountTextView).toIntOrNull() ?: 0) >= 2 }
        assertEquals("OMG", text(1, R.id.coinTextView))
        assertEquals("0.001\n52.5", text(1, R.id.baseAskTextView))
        assertEquals("0.00098\n40.25", text(1, R.id.baseBidTextView))
        // Upbit prices in ETH: 2100 / 2000000 and 2080 / 1990000, volumes cut to two places
        assertEquals("0.00105000\n12.34", text(1, R.id.targetAskTextView))
        // Upbit's bid 2080 / 1990000 = 0.00104522..., shown with eight places, and its volume 7.5
        // is shown with two.
        assertEquals("0.00104522\n7.50", text(1, R.id.targetBidTextView))
        // The expected text matches buying on Huobi at 0.001 and selling on Upbit at 0.00104522:
        // 4.52 % kept to one decimal, 4.5, then printed with three places.
        assertEquals("4.500", text(1, R.id.baseTargetPercentTextView))
        // Buying on Upbit at 0.00105 and selling on Huobi at 0.00098 gives -6.67 %, so -6.7,
        // printed as -6.700.
        assertEquals("-6.700", text(1, R.id.targetBasePercentTextView))
        // only the 4.5 % side is over 0.59 %
        assertEquals("0", text(1, R.id.targetBaseCountTextView))

        // No market was put for the ETH row, so its cells hold "-".
        assertEquals("ETH", text(0, R.id.coinTextView))
        assertEquals("-", text(0, R.id.baseAskTextView))
        assertEquals("-", text(0, R.id.baseTargetPercentTextView))
        // At least 2 ticks, since the OMG row already needed two before this point.
        val ticks = screen.findViewById<TextView>(R.id.tickCountTextView).text.toString().toInt()
        assertTrue(ticks >= 2)
        // The request log holds entries of the form "exchange symbol".
        assertTrue(exchange.requests().contains("huobi omgeth"))
        // The answer to Huobi's ping may be logged after the row fills, so it is waited for rather
        // than asserted at once.
        waitUntil("the answer to Huobi's ping") { exchange.requests().contains("huobi pong") }
    }

    @Test
    fun tickingStopsWhileTheScreenIsPausedAndStartsAgainOnResume() {
        exchange.put(StandInExchange.HUOBI, "omgeth", Market().ask(0.001, 52.5).bid(0.00098, 40.25))
        val screen = start(WebSocketActivity::class.java)
        fun ticks() = screen.get().findViewById<TextView>(R.id.tickCountTextView).text.toString().toInt()
        fun huobiRequests() = exchange.requests().count { it == "huobi omgeth" }
        // Both counters must be moving before the pause, so the pause is known to interrupt a
        // running loop.
        waitUntil("the first ticks") { ticks() >= 1 && huobiRequests() >= 1 }

        screen.pause()
        Thread.sleep(SETTLE_MS) // requests sent just before the pause still reach the exchange
        idle()
        // The baselines are taken after settling; for PAUSE_MS, 2500 ms, neither the tick counter
        // nor the Huobi requests may change.
        val pausedAt = ticks()
        val requestedBeforePause = huobiRequests()
        Thread.sleep(PAUSE_MS)
        idle()
        assertEquals(pausedAt, ticks())
        assertEquals(requestedBeforePause, huobiRequests())

        screen.resume()
        // After resume both must climb past their paused values.
        waitUntil("ticks after resume") { ticks() > pausedAt && huobiRequests() > requestedBeforePause }
    }

    private companion object {
        const val COIN_ROWS = 5
        const val SETTLE_MS = 300L
        const val PAUSE_MS = 2500L
    }
}
