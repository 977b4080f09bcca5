/*
 * Drives the ExchangeFragment inside MainActivity against OMG markets on four exchanges.
 * holdOmgUsdt must run before open() so the first requests already find data; because replies
 * arrive on real threads, each test waits for widget text before asserting. text, click and widget
 * all read the fragment's current view by id. The tests cover the per-exchange values, switching
 * the quote currency, the spread panel, and the alarm panel for subscribers and for everyone else.
 */
package job.good.coin.coinapplication

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.anjlab.android.iab.v3.BillingProcessor
import job.good.coin.coinapplication.exchange.ExchangeFragment
import job.good.coin.coinapplication.view.InfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool
import standin.StandInExchange
import standin.StandInExchange.Market

class ExchangeTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var fragment: ExchangeFragment

    private fun holdOmgUsdt() {
        // ticker's arguments line up as open, high, low, last and volume, going by where the
        // expected values appear below.
        exchange.put(StandInExchange.BINANCE, "OMGUSDT", Market().ask(0.52, 1200.0).ask(0.53, 10.0)
                .bid(0.51, 800.0).ticker(0.5, 0.55, 0.45, 0.515, 350000.0))
        // two asks: the best one must be the one shown
        exchange.put(StandInExchange.OKEX, "omg_usdt", Market().ask(0.5, 900.0).ask(0.6, 100.0)
                .bid(0.49, 500.0).ticker(0.48, 0.56, 0.46, 0.502, 120000.0))
        exchange.put(StandInExchange.HUOBI, "omgusdt", Market().ask(0.52, 700.0).bid(0.5, 650.0)
                .ticker(0.5, 0.53, 0.47, 0.51, 90000.0))
        exchange.put(StandInExchange.BITFINEX, "OMGUSD", Market().ask(0.54, 300.0).bid(0.53, 200.0)
                .ticker(0.49, 0.57, 0.48, 0.535, 40000.0))
    }

    private fun open() {
        main = launch(MainActivity::class.java)
        // single() throws if MainActivity holds no ExchangeFragment or more than one.
        fragment = main.supportFragmentManager.fragments.filterIsInstance<ExchangeFragment>().single()
    }

    /**
     * view!! throws if the fragment's view has not been created yet.
     */
    private fun text(id: Int) = fragment.view!!.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = fragment.view!!.findViewById<View>(id).performClick()

    /** The text of widget [row] (0 price, then as the exchange lays them out) of one exchange. */
    private fun widget(layout: Int, row: Int) = (fragment.view!!.findViewById<ViewGroup>(layout).getChildAt(row))
            .findViewById<TextView>(R.id.contentTextView).text.toString()

    @Test
    fun exchangeTabShowsEachExchangesValues() {
        holdOmgUsdt()
        open()
        waitUntil("all four exchanges") {
            // A widget stays empty until its exchange answers, so all four being non-empty means
            // every reply has been shown.
            widget(R.id.bitfinexTickLayout, 0) != "" && widget(R.id.huobiTickLayout, 0) != "" &&
                    widget(R.id.okexTickLayout, 0) != "" && widget(R.id.binanceTickLayout, 0) != ""
        }
        // The title follows the default USDT quote; Binance's 3.000% below is (0.515 - 0.5) / 0.5
        // from its ticker.
        assertEquals("OMG / USDT", text(R.id.titleTextView))
        // Binance: price, percent, amount, open, ask, bid
        assertEquals(listOf("0.52", "3.000%", "350000.0", "0.5", "price : 0.52\n volume : 1200.0", "price : 0.51\n volume : 800.0"),
                (0..5).map { widget(R.id.binanceTickLayout, it) })
        // Okex: price, amount, high, low, ask (its best ask comes last), bid
        assertEquals(listOf("0.502", "120000.0", "0.56", "0.46", "price : 0.5\n volume : 900.0", "price : 0.49\n volume : 500.0"),
                (0..5).map { widget(R.id.okexTickLayout, it) })
        // Huobi: percent is (ask - open) / open
        assertEquals(listOf("0.52", "4.0000%", "90000.0", "0.5"), (0..3).map { widget(R.id.huobiTickLayout, it) })
        // Bitfinex lays out five widgets: last 0.535, volume, high, low and the ask; it has no bid
        // widget.
        assertEquals(listOf("0.535", "40000.0", "0.57", "0.48", "price : 0.54\n volume : 300.0"),
                (0..4).map { widget(R.id.bitfinexTickLayout, it) })
    }

    @Test
    fun switchingQuoteAsksEachExchangeInItsOwnFormAndMissingPairsShowNotSupport() {
        holdOmgUsdt()
        open()
        // None of the held markets is quoted in BTC, so every exchange answers with a missing
        // pair.
        click(R.id.btcButton)
        assertEquals("OMG / BTC", text(R.id.titleTextView))
        waitUntil("not support everywhere") {
            listOf(R.id.binanceTickLayout, R.id.okexTickLayout, R.id.huobiTickLayout, R.id.bitfinexTickLayout)
                    .all { widget(it, 0) == "not support" }
        }
        // Each exchange is asked in its own symbol form: upper case joined, lower case with an
        // underscore, lower case joined, and upper case joined again.
        assertTrue(exchange.requests().containsAll(listOf("binance OMGBTC", "okex omg_btc", "huobi omgbtc", "bitfinex OMGBTC")))

        click(R.id.ethButton)
        // The title changes as soon as the button is clicked, with no wait; only three ETH
        // requests are required, and a Bitfinex one is not looked for.
        assertEquals("OMG / ETH", text(R.id.titleTextView))
        waitUntil("ETH requests") {
            exchange.requests().containsAll(listOf("binance OMGETH", "okex omg_eth", "huobi omgeth"))
        }
    }

    @Test
    fun spreadPanelComputesBothPercentsAndShowsPlaceholdersWhileAPriceIsMissing() {
        holdOmgUsdt()
        open()
        click(R.id.baseOkexButton)
        click(R.id.targetBnbButton)
        // The base exchange name is filled only once the prices arrive, so it doubles as the ready
        // signal.
        waitUntil("the spread") { text(R.id.baseExchangeNameTextView) == "Okex" }
        assertEquals("BNB", text(R.id.targetExchangeNameTextView))
        // Okex's best ask is 0.5, not the 0.6 held beside it.
        assertEquals("0.5", text(R.id.baseAskPriceTextView))
        // buy on Okex at 0.5, sell on Binance at 0.51; buy on Binance at 0.52, sell on Okex at 0.49
        assertEquals("2.000%", text(R.id.baseTargetPercentTextView))
        assertEquals("-5.800%", text(R.id.targetBasePercentTextView))
        // The hint names the base exchange as the one to buy on and the target as the one to sell
        // on.
        assertEquals("Okex\nbuy\nBNB\nsell", text(R.id.howToTextView1))

        // With its pair removed, Bitfinex now answers with nothing for OMGUSD.
        exchange.remove(StandInExchange.BITFINEX, "OMGUSD")
        click(R.id.targetBitfinexButton)
        waitUntil("placeholders") { text(R.id.targetExchangeNameTextView) == "not support" }
        // While one side has no price the panel shows "x", even though Okex still has data.
        assertEquals("x", text(R.id.baseAskPriceTextView))
    }

    @Test
    fun alarmButtonSendsNonSubscribersToInfo() {
        // Nothing is owned, so the user is not a subscriber.
        open()
        click(R.id.alarmButton)
        // The click starts InfoActivity and the alarm panel stays hidden.
        assertEquals(InfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, fragment.view!!.findViewById<View>(R.id.alarmLayout).visibility)
    }

    @Test
    fun subscriberAlarmsBeepOnlyWhileThePanelShowsAndSoundIsOn() {
        // Ownership is marked before open(), so the subscription check at launch already sees it.
        BillingProcessor.markOwned("sub1")
        holdOmgUsdt()
        open()
        val panel = fragment.view!!.findViewById<View>(R.id.alarmLayout)
        // For a subscriber the panel starts shown, and each alarm click toggles it.
        assertEquals(View.VISIBLE, panel.visibility)
        click(R.id.alarmButton)
        assertEquals(View.GONE, panel.visibility)
        click(R.id.alarmButton)
        assertEquals(View.VISIBLE, panel.visibility)

        // blank input keeps the old target
        click(R.id.percentSettingButton)
        // The default target of 1.1 survives the blank input; a delta of 0.0 demands the exact
        // value.
        assertEquals(1.1, fragment.targetPercent, 0.0)
        fragment.view!!.findViewById<TextView>(R.id.alarmPercentEditText).text = "50"
        click(R.id.percentSettingButton)
        assertEquals("50% alarm on", text(R.id.targetPercentTextView))

        // price alarm on Binance: mid of 0.52 and 0.51, target below it
        click(R.id.priceBnbButton)
        fragment.view!!.findViewById<TextView>(R.id.priceAlarmEditText).text = "0.4"
        click(R.id.priceAlarmSettingButton)
        assertEquals("BNB Target Price : 0.4", text(R.id.targetPriceTextView))
        val sounds = shadowOf(fragment.soundPool)
        // (0.52 + 0.51) / 2 = 0.515, shown with four places as 0.5150.
        waitUntil("the price alarm") { text(R.id.currentTargetPriceTextView) == "current BNB : 0.5150" }
        // Waits for the SoundPool shadow to record the beep resource being played.
        waitUntil("the beep") { sounds.wasResourcePlayed(R.raw.beep) }

        click(R.id.priceSoundOffButton)
        idle()
        // The record is cleared only after idle, so a beep queued before the switch-off cannot
        // count; then 1.5 s of ticks must pass with no beep.
        sounds.clearPlayed()
        Thread.sleep(1500)
        idle()
        assertFalse(sounds.wasResourcePlayed(R.raw.beep))

        // the percent alarm: Huobi against Binance (-1.900 % and -3.800 %) reaches -5 %, but beeps only while shown
        click(R.id.baseHuobiButton)
        click(R.id.targetBnbButton)
        fragment.view!!.findViewById<TextView>(R.id.alarmPercentEditText).text = "-5"
        click(R.id.percentSettingButton)
        // Hiding the panel must keep the percent alarm silent even though it is reached.
        click(R.id.alarmButton)
        Thread.sleep(1500)
        idle()
        assertFalse(sounds.wasResourcePlayed(R.raw.beep))
        click(R.id.alarmButton)
        // The price sound was switched off above, so this beep comes from the percent alarm alone.
        waitUntil("the percent beep") { sounds.wasResourcePlayed(R.raw.beep) }
    }
}
