/*
 * Polls order-book and ticker data for one coin from four exchanges, compares the best prices of
 * two chosen exchanges, and plays a beep when a spread or mid-price threshold is reached.
 * onViewCreated wires the buttons, builds one Retrofit service per exchange, creates the widget
 * rows, fires one round of requests and starts two one-second main-thread timers. onResume starts
 * the repeating polls and onStop cancels them. Each exchange call writes the best ask and bid
 * price and volume as strings into that exchange's data map, or blank strings on failure. The
 * timers read those four shared maps and treat any blank value as "not support". Both alarms sound
 * only while the alarm panel is visible, and the panel is made visible only when the billing
 * processor reports the "sub1" subscription.
 */
package job.good.coin.coinapplication.exchange

import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit

import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.view.InfoActivity

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The fragment is also the billing handler passed to its own BillingProcessor. Of the four
 * callbacks, only onBillingInitialized does anything.
 */
class ExchangeFragment : Fragment() , BillingProcessor.IBillingHandler{

    lateinit var debugTextView : TextView
    lateinit var usdButton : Button
    lateinit var btcButton : Button
    lateinit var ethButton : Button
    lateinit var shareButton: Button
    lateinit var alarmButton : Button
    lateinit var ethDivider : View
    lateinit var btcDivider : View
    lateinit var titleTextView : TextView
    /**
     * The service fields are assigned in onViewCreated. Every call method reads them, so no call
     * method may run before onViewCreated.
     */
    lateinit var huobiService : HuobiService
    lateinit var binanceService : BinanceService
    lateinit var okexService : OkexService
    lateinit var bitFinexService : BitFinexService

    lateinit var baseExchangeNameTextView : TextView
    lateinit var baseAskPriceTextView : TextView
    lateinit var baseAskVolumeTextView : TextView
    lateinit var baseBidPriceTextView : TextView
    lateinit var baseBidVolumeTextView : TextView

    lateinit var targetExchangeNameTextView : TextView
    lateinit var targetAskPriceTextView : TextView
    lateinit var targetAskVolumeTextView : TextView
    lateinit var targetBidPriceTextView : TextView
    lateinit var targetBidVolumeTextView : TextView

    lateinit var baseBnbButton : Button
    lateinit var baseOkexButton : Button
    lateinit var baseHuobiButton : Button
    lateinit var baseBitfinexButton : Button
    lateinit var targetBnbButton : Button
    lateinit var targetOkexButton : Button
    lateinit var targetHuobiButton : Button
    lateinit var targetBitfinexButton : Button

    lateinit var baseTargetPercentTextView : TextView
    lateinit var targetBasePercentTextView : TextView

    lateinit var howToTextView1 : TextView
    lateinit var howToTextView2 : TextView

    lateinit var bp: BillingProcessor

    lateinit var alarmLayout : LinearLayout

    lateinit var alarmPercentEditText : EditText
    lateinit var percentSettingButton  : Button
    lateinit var targetPercentTextView : TextView

    lateinit var soundOnButton : Button
    lateinit var soundOffButton : Button

    lateinit var priceBnbButton : Button
    lateinit var priceOkexButton : Button
    lateinit var priceHuobiButton : Button
    lateinit var priceBitfinexButton : Button

    lateinit var priceSoundOnButton : Button
    lateinit var priceSoundOffButton : Button
    lateinit var priceAlarmEditText : EditText

    lateinit var priceAlarmSettingButton : Button

    lateinit var targetPriceTextView : TextView

    lateinit var currentTargetPriceTextView : TextView

    /**
     * With a limit of one stream, only one beep plays at a time, and both alarm timers share this
     * pool. soundId stays 0 until onViewCreated loads the beep.
     */
    val soundPool: SoundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
    var soundId: Int = 0

    val btcSymbol = "BTC"
    val usdtSymbol = "USDT"
    val ethSymbol = "ETH"
    /**
     * The quote currency of the traded pair. getSymbol swaps it for USDT when it equals the coin
     * itself.
     */
    var symbol = usdtSymbol // default type

    var isSoundOn = true
    var isPriceSoundOn = true

    /**
     * Compared against the spread in percent units, so 1.1 means a 1.1% spread.
     */
    var targetPercent = 1.1
    /**
     * Compared against the mid price of the exchange chosen with the price buttons.
     */
    var targetPrice = 200.00

    /**
     * The three selections are read again on every timer tick, so a button tap takes effect within
     * about one second.
     */
    var selectedTargetEx = ExchangeKind.BNB
    var selectedBaseEx = ExchangeKind.HUOBI
    var selectedPriceEx = ExchangeKind.BNB

    /**
     * Holds the two one-second timers and the first poll subscriptions added in onResume. It is
     * disposed only in onDestroy.
     */
    var disposable = CompositeDisposable()
    var binanceWidgetMap : MutableMap<String, CoinWidget> = mutableMapOf()
    lateinit var binanceTickLayout: LinearLayout

    /**
     * Each call method overwrites these keys on every response and sets them to blank strings on
     * failure. Before the first response the keys are missing, and readers turn a missing key into
     * "" as well.
     */
    private var binanceDataMap : MutableMap<String, String> = mutableMapOf() // askPrice, askVolume, bidPrice, bidVolume

    private var huobiDataMap : MutableMap<String, String> = mutableMapOf() // askPrice, askVolume, bidPrice, bidVolume
    private var okexDataMap : MutableMap<String, String> = mutableMapOf() // askPrice, askVolume, bidPrice, bidVolume
    private var bitfinexDataMap : MutableMap<String, String> = mutableMapOf() // askPrice, askVolume, bidPrice, bidVolume


    enum class ExchangeKind {
        BNB, OKEX, HUOBI, BITFINEX
    }

    /**
     * The live mutable map comes back through a read-only type. Any kind other than BNB, OKEX or
     * HUOBI falls through to the Bitfinex map.
     */
    fun getDataMap(targetExchange : ExchangeKind) : Map<String, String> {
        return if (targetExchange == ExchangeKind.BNB) binanceDataMap
        else if (targetExchange == ExchangeKind.OKEX) okexDataMap
        else if (targetExchange == ExchangeKind.HUOBI) huobiDataMap
        else bitfinexDataMap
    }

    /**
     * Short display labels used in the comparison panel, the how-to text and the price labels.
     */
    fun getExchangeName(targetExchange : ExchangeKind) : String {
        return if (targetExchange == ExchangeKind.BNB) "BNB"
        else if (targetExchange == ExchangeKind.OKEX) "Okex"
        else if (targetExchange == ExchangeKind.HUOBI) "Huobi"
        else "Bitfi"
    }

    var bitfinexWidgetMap : MutableMap<String, CoinWidget> = mutableMapOf()
    lateinit var bitfinexTickLayout: LinearLayout

    var okexWidgetMap : MutableMap<String, CoinWidget> = mutableMapOf()
    lateinit var okexTickLayout: LinearLayout

    var huobiWidgetMap : MutableMap<String, CoinWidget> = mutableMapOf()
    lateinit var huobiTickLayout: LinearLayout

    lateinit var howToButton : Button

    /**
     * Only inflates the layout and binds views. Listeners, services and timers are set up in
     * onViewCreated, which runs after this method returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_exchange, container, false)

        binanceTickLayout  = view.findViewById(R.id.binanceTickLayout)
        okexTickLayout  = view.findViewById(R.id.okexTickLayout)
        huobiTickLayout  = view.findViewById(R.id.huobiTickLayout)
        bitfinexTickLayout  = view.findViewById(R.id.bitfinexTickLayout)

        debugTextView = view.findViewById(R.id.debugTextView)

        usdButton = view.findViewById(R.id.usdButton)
        btcButton = view.findViewById(R.id.btcButton)
        ethButton = view.findViewById(R.id.ethButton)
        alarmButton = view.findViewById(R.id.alarmButton)
        shareButton = view.findViewById(R.id.shareButton)
        ethDivider = view.findViewById(R.id.ethDivider)
        btcDivider = view.findViewById(R.id.btcDivider)
        titleTextView = view.findViewById(R.id.titleTextView)

        baseBnbButton = view.findViewById(R.id.baseBnbButton)
        baseOkexButton = view.findViewById(R.id.baseOkexButton)
        baseHuobiButton = view.findViewById(R.id.baseHuobiButton)
        baseBitfinexButton = view.findViewById(R.id.baseBitfinexButton)
        targetBnbButton = view.findViewById(R.id.targetBnbButton)
        targetOkexButton = view.findViewById(R.id.targetOkexButton)
        targetHuobiButton = view.findViewById(R.id.targetHuobiButton)
        targetBitfinexButton = view.findViewById(R.id.targetBitfinexButton)

        baseExchangeNameTextView = view.findViewById(R.id.baseExchangeNameTextView)
        baseAskPriceTextView = view.findViewById(R.id.baseAskPriceTextView)
        baseAskVolumeTextView = view.findViewById(R.id.baseAskVolumeTextView)
        baseBidPriceTextView = view.findViewById(R.id.baseBidPriceTextView)
        baseBidVolumeTextView = view.findViewById(R.id.baseBidVolumeTextView)
        targetExchangeNameTextView = view.findViewById(R.id.targetExchangeNameTextView)
        targetAskPriceTextView = view.findViewById(R.id.targetAskPriceTextView)
        targetAskVolumeTextView = view.findViewById(R.id.targetAskVolumeTextView)
        targetBidPriceTextView = view.findViewById(R.id.targetBidPriceTextView)
        targetBidVolumeTextView = view.findViewById(R.id.targetBidVolumeTextView)
        baseTargetPercentTextView = view.findViewById(R.id.baseTargetPercentTextView)
        targetBasePercentTextView = view.findViewById(R.id.targetBasePercentTextView)

        howToTextView1 = view.findViewById(R.id.howToTextView1)
        howToTextView2 = view.findViewById(R.id.howToTextView2)

        alarmLayout = view.findViewById(R.id.alarmLayout)

        alarmPercentEditText  = view.findViewById(R.id.alarmPercentEditText)
        percentSettingButton  = view.findViewById(R.id.percentSettingButton)
        targetPercentTextView  = view.findViewById(R.id.targetPercentTextView)
        soundOnButton  = view.findViewById(R.id.soundOnButton)
        soundOffButton  = view.findViewById(R.id.soundOffButton)

        howToButton  = view.findViewById(R.id.howToButton)

        priceBnbButton  = view.findViewById(R.id.priceBnbButton)
        priceOkexButton  = view.findViewById(R.id.priceOkexButton)
        priceHuobiButton  = view.findViewById(R.id.priceHuobiButton)
        priceBitfinexButton  = view.findViewById(R.id.priceBitfinexButton)
        priceSoundOnButton  = view.findViewById(R.id.priceSoundOnButton)
        priceSoundOffButton  = view.findViewById(R.id.priceSoundOffButton)
        priceAlarmEditText  = view.findViewById(R.id.priceAlarmEditText)
        priceAlarmSettingButton  = view.findViewById(R.id.priceAlarmSettingButton)
        targetPriceTextView  = view.findViewById(R.id.targetPriceTextView)
        currentTargetPriceTextView  = view.findViewById(R.id.currentTargetPriceTextView)


        return view
    }

    /**
     * Prevents a pair of a coin against itself. With token "BTC" and symbol "BTC" the result is
     * "USDT"; with token "ETH" and symbol "BTC" it stays "BTC".
     */
    fun getSymbol(mSymbol : String) : String {
        val coin = getCoinInfo().toUpperCase()
        return if (coin == mSymbol) usdtSymbol
        else mSymbol
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The processor is created here and initialized in onResume, and onBillingInitialized then
        // decides whether the alarm panel is visible.
        bp = BillingProcessor(context!!, getString(R.string.billing_key), this)
        // The returned id is what both alarm timers pass to play.
        soundId = soundPool.load(context, R.raw.beep, 1)

        // When the token is BTC, only the USDT quote remains selectable, because a BTC quote would
        // map back to USDT through getSymbol anyway.
        if(getCoinInfo().toUpperCase() =="BTC") {
            ethButton.visibility = View.GONE
            ethDivider.visibility = View.GONE
            btcDivider.visibility = View.GONE
            btcButton.visibility = View.GONE
        }

        // Switching the quote restarts the polls with the new pair. The data maps keep the old
        // pair's values until the first new responses arrive, 3 s later (4 s for Bitfinex).
        usdButton.setOnClickListener {
            symbol = usdtSymbol
            setTitleText()
            callApiAllExchanges()
            Toast.makeText(context!!, "Wait 2s...", Toast.LENGTH_SHORT).show()
        }

        btcButton.setOnClickListener {
            symbol = btcSymbol
            setTitleText()
            callApiAllExchanges()
            Toast.makeText(context!!, "Wait 2s...", Toast.LENGTH_SHORT).show()
        }

        ethButton.setOnClickListener {
            symbol = ethSymbol
            setTitleText()
            callApiAllExchanges()
            Toast.makeText(context!!, "Wait 2s...", Toast.LENGTH_SHORT).show()
        }

        // Subscribers toggle the alarm panel. Everyone else is sent to InfoActivity, and the panel
        // stays as it was.
        alarmButton.setOnClickListener {
            when {
                bp.isSubscribed("sub1") -> {
                    Toast.makeText(context!!, getString(R.string.youarepremium), Toast.LENGTH_SHORT).show()
                    if (alarmLayout.visibility == View.VISIBLE) alarmLayout.visibility = View.GONE
                    else alarmLayout.visibility = View.VISIBLE
                }
                else -> {
                    startActivity(Intent(context!!, InfoActivity::class.java))
                    Toast.makeText(context!!, getString(R.string.youarenotpremium), Toast.LENGTH_SHORT).show()
                }
            }
        }

        soundOnButton.setOnClickListener {
            isSoundOn = true
        }

        soundOffButton.setOnClickListener {
            isSoundOn = false
        }

        // Blank or unparsable input leaves targetPercent unchanged. The label echoes the raw text,
        // not the parsed number.
        percentSettingButton.setOnClickListener {
            val text = alarmPercentEditText.text
            if(text.isBlank()) return@setOnClickListener

            targetPercent = text.toString().toDoubleOrNull() ?: return@setOnClickListener
            targetPercentTextView.text = "$text% alarm on"
        }


        howToButton.setOnClickListener {

            // cancelable(false) blocks back-press and outside-touch dismissal, so the dialog can
            // close only through its positive button.
            MaterialDialog.Builder(context!!)
                    .content(getString(R.string.how_to_comment))
                    .onPositive(DismissDialogCallback())
                    .positiveText(getString(R.string.dialog_ok))
                    .cancelable(false)
                    .build()
                    .show()
        }

        shareButton.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Built from whatever the widgets show at tap time, so the text may be "not support"
            // or stale values. Okex and Bitfinex have no "percent" widget and so have no percent
            // line.
            intent.putExtra(Intent.EXTRA_TEXT, "${getString(R.string.token).toUpperCase()}/${getSymbol(symbol).toUpperCase()}" +
                    " MARKET INFO\n" +
                    "\nBinance" +
                    "\nPrice : ${binanceWidgetMap["price"]?.getContent()}" +
                    "\nPercent : ${binanceWidgetMap["percent"]?.getContent()}" +
                    "\nAsk : ${binanceWidgetMap["ask"]?.getContent()}" +
                    "\nBid : ${binanceWidgetMap["bid"]?.getContent()}\n" +
                    "\nOkex" +
                    "\nPrice : ${okexWidgetMap["price"]?.getContent()}" +
                    "\nAsk : ${okexWidgetMap["ask"]?.getContent()}" +
                    "\nBid : ${okexWidgetMap["bid"]?.getContent()}\n" +
                    "\nhttps://play.google.com/store/apps/details?id=" + "${context?.packageName}" + "\n" +
                    "\nHuobi" +
                    "\nPrice : ${huobiWidgetMap["price"]?.getContent()}" +
                    "\nPercent : ${huobiWidgetMap["percent"]?.getContent()}" +
                    "\nAsk : ${huobiWidgetMap["ask"]?.getContent()}" +
                    "\nBid : ${huobiWidgetMap["bid"]?.getContent()}\n" +
                    "\nBitfinex" +
                    "\nPrice : ${bitfinexWidgetMap["price"]?.getContent()}" +
                    "\nAsk : ${bitfinexWidgetMap["ask"]?.getContent()}" +
                    "\nBid : ${bitfinexWidgetMap["bid"]?.getContent()}\n"
            )
            intent.type = "text/plain"
            startActivity(intent)
        }

        // One client per exchange base URL. The call methods depend on the base URL of the
        // matching service.
        val rclient = RetrofitModule()
        huobiService = rclient.getService("https://api.huobi.pro/", context, HuobiService::class.java)
        binanceService = rclient.getService("https://api.binance.com", context, BinanceService::class.java)
        okexService = rclient.getService("https://www.okex.com", context, OkexService::class.java)
        bitFinexService = rclient.getService("https://api.bitfinex.com", context, BitFinexService::class.java)


        setTitleText()

        // The widgets must exist before the first responses arrive. The set*Data methods use ?.
        // and would silently skip missing keys.
        createBinanceWidget()
        createHuobiWidget()
        createOkexWidget()
        createBitfinexWidget()

        // Base and target only choose which two data maps the spread timer compares. No request is
        // made here.
        baseBnbButton.setOnClickListener {
            selectedBaseEx = ExchangeKind.BNB
        }

        baseOkexButton.setOnClickListener {
            selectedBaseEx = ExchangeKind.OKEX
        }

        baseHuobiButton.setOnClickListener {
            selectedBaseEx = ExchangeKind.HUOBI
        }

        baseBitfinexButton.setOnClickListener {
            selectedBaseEx = ExchangeKind.BITFINEX
        }



        targetBnbButton.setOnClickListener {
            selectedTargetEx = ExchangeKind.BNB
        }

        targetOkexButton.setOnClickListener {
            selectedTargetEx = ExchangeKind.OKEX
        }

        targetHuobiButton.setOnClickListener {
            selectedTargetEx = ExchangeKind.HUOBI
        }

        targetBitfinexButton.setOnClickListener {
            selectedTargetEx = ExchangeKind.BITFINEX
        }

        // One immediate round, so data appears before the first repeating poll, which starts 3 s
        // after onResume. These single requests are not added to disposable.
        callBinanceTickOrderbook()
        callHuobiOrderbook()

        callOkexTickOrderBook()
        callBitFinexTickOrderbook()



        // Every second, on the main thread, this shows the top of book for the base and target
        // exchanges and the spread between them in both directions.
        val orderBookPercentSubscribe = Flowable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val targetMap = getDataMap(selectedTargetEx)
                    val baseMap = getDataMap(selectedBaseEx)

                    // format goes through Double, so "100" becomes "100.0", and a blank or missing
                    // value stays blank.
                    val baseAskPrice = format(baseMap["askPrice"] ?: "")
                    val baseBidPrice = format(baseMap["bidPrice"] ?: "")

                    val targetAskPrice = format(targetMap["askPrice"] ?: "")
                    val targetBidPrice = format(targetMap["bidPrice"] ?: "")

                    // If either exchange has no data, for example before its first response or
                    // after a failed request, both panels show "x" and the percentages keep their
                    // last values.
                    if(baseAskPrice.isBlank() || baseBidPrice.isBlank() ||
                            targetAskPrice.isBlank() || targetBidPrice.isBlank()) {
                        val nsText = "not support"
                        baseExchangeNameTextView.text = nsText
                        baseAskPriceTextView.text = "x"
                        baseAskVolumeTextView.text = "x"
                        baseBidPriceTextView.text = "x"
                        baseBidVolumeTextView.text = "x"

                        targetExchangeNameTextView.text = nsText
                        targetAskPriceTextView.text = "x"
                        targetAskVolumeTextView.text = "x"
                        targetBidPriceTextView.text = "x"
                        targetBidVolumeTextView.text = "x"
                        return@subscribe
                    }



                    baseExchangeNameTextView.text = getExchangeName(selectedBaseEx)
                    baseAskPriceTextView.text = baseAskPrice
                    baseAskVolumeTextView.text = format(baseMap["askVolume"] ?: "")

                    baseBidPriceTextView.text = baseBidPrice
                    baseBidVolumeTextView.text = format(baseMap["bidVolume"] ?: "")

                    targetExchangeNameTextView.text = getExchangeName(selectedTargetEx)
                    targetAskPriceTextView.text = targetAskPrice
                    targetAskVolumeTextView.text = format(targetMap["askVolume"] ?: "")

                    targetBidPriceTextView.text = targetBidPrice
                    targetBidVolumeTextView.text = format(targetMap["bidVolume"] ?: "")





                    // The gain from buying at the base ask and selling at the target bid. The
                    // ratio is rounded half-up to three places before ×100, so the percent moves
                    // in steps of 0.1. Example: base ask 100, target bid 101.549 gives 0.01549,
                    // which rounds to 0.015 and shows 1.500.
                    val targetBasePercent = ((BigDecimal(targetBidPrice).subtract(BigDecimal(baseAskPrice)))
                                    .divide(BigDecimal(baseAskPrice),3, BigDecimal.ROUND_HALF_UP))
                                    .multiply(BigDecimal(100))

                    // The reverse direction: buy at the target ask and sell at the base bid.
                    // Example: target ask 200, base bid 198 gives -0.010, shown as -1.000.
                    val baseTargetPercent = ((BigDecimal(baseBidPrice).subtract(BigDecimal(targetAskPrice)))
                                    .divide(BigDecimal(targetAskPrice), 3, BigDecimal.ROUND_HALF_UP))
                                    .multiply(BigDecimal(100))


                    // compareTo returns -1, 0 or 1, so the check below fires when either
                    // direction's spread is at or above targetPercent.
                    val compare1 = targetBasePercent.compareTo(BigDecimal(targetPercent))
                    val compare2 = baseTargetPercent.compareTo(BigDecimal(targetPercent))

                    // The two texts describe the two directions. They sit beside the percentages
                    // set just below.
                    howToTextView1.text =  "${getExchangeName(selectedBaseEx)}\nbuy\n${getExchangeName(selectedTargetEx)}\nsell"
                    howToTextView2.text =  "${getExchangeName(selectedBaseEx)}\nsell\n${getExchangeName(selectedTargetEx)}\nbuy"

                    // The names cross over: the buy-at-base figure goes into
                    // baseTargetPercentTextView and the buy-at-target figure into
                    // targetBasePercentTextView.
                    baseTargetPercentTextView.text = "$targetBasePercent%"
                    targetBasePercentTextView.text = "$baseTargetPercent%"



                    if((compare1 == 1 || compare1 == 0 || compare2 == 1 || compare2 == 0)){
                        // Visibility doubles as the alarm switch. Hiding the panel with
                        // alarmButton silences both alarms.
                        if(alarmLayout.visibility == View.VISIBLE && isSoundOn)
                            soundPool.play(soundId, 1f, 1f, 0, 0, 0.5f)
                    }

                }, {t -> })

        // Chooses which exchange's mid price the price alarm watches. The timer picks up the
        // change on its next tick.
        priceBnbButton.setOnClickListener {
            selectedPriceEx = ExchangeKind.BNB
        }

        priceOkexButton.setOnClickListener {
            selectedPriceEx = ExchangeKind.OKEX
        }

        priceHuobiButton.setOnClickListener {
            selectedPriceEx = ExchangeKind.HUOBI
        }

        priceBitfinexButton.setOnClickListener {
            selectedPriceEx = ExchangeKind.BITFINEX
        }

        priceSoundOnButton.setOnClickListener {
            isPriceSoundOn = true
        }

        priceSoundOffButton.setOnClickListener {
            isPriceSoundOn = false
        }

        // Blank or unparsable input leaves targetPrice unchanged. The label names the exchange
        // selected at this moment, while the timer always uses the current selectedPriceEx.
        priceAlarmSettingButton.setOnClickListener {
            val txt = priceAlarmEditText.text
            if(txt.isBlank()) return@setOnClickListener

            targetPrice = txt.toString().toDoubleOrNull() ?: return@setOnClickListener
            targetPriceTextView.text = "${getExchangeName(selectedPriceEx)} Target Price : $txt"
        }

        // Every second this computes the mid price of the chosen exchange and beeps when it is at
        // or above targetPrice.
        val priceAlarmSubscribe = Flowable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val selectedDataMap = getDataMap(selectedPriceEx)

                    val askPrice = format(selectedDataMap["askPrice"] ?: "")
                    val bidPrice = format(selectedDataMap["bidPrice"] ?: "")

                    // Without both prices the tick returns early, so the current-price label keeps
                    // its last value.
                    if(askPrice.isBlank() || bidPrice.isBlank()) {
                        return@subscribe
                    }

                    // Truncated to four places. Example: ask 201.5 and bid 200.25 sum to 401.75,
                    // and halving gives 200.8750, which is at least 200.00 and triggers the beep.
                    var midPrice = (BigDecimal(askPrice).add(BigDecimal(bidPrice))).divide(BigDecimal(2), 4, RoundingMode.DOWN)

                    val compare = midPrice.compareTo(BigDecimal(targetPrice))


                    currentTargetPriceTextView.text = "current ${getExchangeName(selectedPriceEx)} : $midPrice"

                    if(compare == 1 || compare == 0){
                        if(alarmLayout.visibility == View.VISIBLE && isPriceSoundOn)
                            soundPool.play(soundId, 1f, 1f, 0, 0, 0.5f)
                    }



                }, {t -> })


        // The timers stay in disposable until onDestroy. onStop cancels only the polls, so these
        // two keep ticking while the fragment is stopped.
        disposable.add(orderBookPercentSubscribe)
        disposable.add(priceAlarmSubscribe)
    }

    /**
     * The owned purchases are refreshed before checking "sub1", so the panel state follows the
     * latest subscription status each time billing initializes.
     */
    override fun onBillingInitialized() {
        bp.loadOwnedPurchasesFromGoogle()
        bp.listOwnedProducts()
        if (bp.isSubscribed("sub1")) {
            alarmLayout.visibility = View.VISIBLE
        } else {
            alarmLayout.visibility = View.GONE
        }
    }

    /**
     * Purchases do nothing here, so the panel opens only after billing initializes again on a
     * later onResume.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
    }

    /**
     * bp.initialize runs on every resume, and each run leads to onBillingInitialized. Polls start
     * only when huBnbOkSubscribe is null, which is true on the first resume and after onStop
     * cleared it.
     */
    override fun onResume() {
        super.onResume()
        bp.initialize()

        if(huBnbOkSubscribe == null) {
            callApiAllExchanges()
            // callApiAllExchanges has just assigned both fields, so the !! cannot fail here.
            disposable.add(huBnbOkSubscribe!!)
            disposable.add(bitfinexSubscribe!!)

        }
    }

    /**
     * A null value means no poll of that kind is running, and onResume uses this to decide whether
     * to start the polls.
     */
    var huBnbOkSubscribe : Disposable? = null
    var bitfinexSubscribe : Disposable? = null

    override fun onStop() {
        super.onStop()
        // Only the two poll subscriptions stop here. The one-second timers and the billing
        // processor keep running.
        callApiAllUnSubscribe()


    }

    /**
     * Resetting the fields to null is what lets the next onResume start fresh polls.
     */
    private fun callApiAllUnSubscribe() {
        huBnbOkSubscribe?.dispose()
        bitfinexSubscribe?.dispose()


        huBnbOkSubscribe = null
        bitfinexSubscribe = null
    }

    /**
     * Called from onResume and from the quote buttons. It cancels any running polls before
     * starting new ones, so at most one pair of polls is tracked. Subscriptions started from the
     * quote buttons are tracked only in the two fields, not in disposable.
     */
    private fun callApiAllExchanges() {
        huBnbOkSubscribe?.let {
            if(!it.isDisposed) {
                it.dispose()
            }
        }

        bitfinexSubscribe?.let {
            if(!it.isDisposed) {
                it.dispose()
            }
        }


        // The first tick comes after 3 s, then one every 2 s. Each tick fires three new requests
        // without waiting for the previous ones, and each request handles its own network errors.
        // A failed request therefore blanks only that exchange's map and never reaches this error
        // handler.
        huBnbOkSubscribe = Flowable.interval(3000, 2000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                callHuobiOrderbook()
                                callBinanceTickOrderbook()
                                callOkexTickOrderBook()

                                // This marks only that the requests were issued. Their responses
                                // arrive later on their own subscriptions.
                                debugTextView.text = "status : ok"
                            }, {
                                // Reached only if a call throws while its request is being built.
                                // The interval then ends and the three exchanges stop polling.
                                t -> debugTextView.text = "status : some not ok"
                            })


        // Bitfinex has its own timer every 4 s, so its failure handling (disposing
        // bitfinexSubscribe) leaves the other three exchanges running.
        bitfinexSubscribe = Flowable.interval(4000, 4000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    callBitFinexTickOrderbook()

                    // As above, "ok" means only that the Bitfinex request was issued.
                    debugTextView.text = "status : ok"
                }, {
                    t -> debugTextView.text = "status : some not ok"
                })

    }

    /**
     * Blank input stays blank, and anything else is round-tripped through Double. Example:
     * "0.00001" becomes "1.0E-5", which BigDecimal still parses. Non-numeric text throws
     * NumberFormatException.
     */
    private fun format(data : String) : String {
        return if (data.isBlank()) ""
        else fmt(data.toDouble())
    }

    /**
     * The map keys must match those used in setHuobiData and the share text. removeAllViews keeps
     * repeated calls from stacking duplicate rows, and the addView order is the display order.
     */
    private fun createHuobiWidget() {
        val priceWidget = CoinWidget(context!!)
        val percentWidget = CoinWidget(context!!)
        val amountWidget = CoinWidget(context!!)
        val openWidget = CoinWidget(context!!)
        val askWidget = CoinWidget(context!!)
        val bidWidget = CoinWidget(context!!)

        huobiWidgetMap.put("price", priceWidget)
        huobiWidgetMap.put("percent", percentWidget)
        huobiWidgetMap.put("amount", amountWidget)
        huobiWidgetMap.put("open", openWidget)
        huobiWidgetMap.put("ask", askWidget)
        huobiWidgetMap.put("bid", bidWidget)

        huobiTickLayout.removeAllViews()
        huobiTickLayout.addView(priceWidget)
        huobiTickLayout.addView(percentWidget)
        huobiTickLayout.addView(amountWidget)
        huobiTickLayout.addView(openWidget)
        huobiTickLayout.addView(askWidget)
        huobiTickLayout.addView(bidWidget)
    }

    /**
     * Bitfinex shows high and low in place of percent and open, so its keys differ from Huobi's
     * and must match setBitfinexData.
     */
    private fun createBitfinexWidget() {
        val priceWidget = CoinWidget(context!!)
        val amountWidget = CoinWidget(context!!)
        val highWidget = CoinWidget(context!!)
        val lowWidget = CoinWidget(context!!)
        val askWidget = CoinWidget(context!!)
        val bidWidget = CoinWidget(context!!)

        bitfinexWidgetMap.put("price", priceWidget)
        bitfinexWidgetMap.put("amount", amountWidget)
        bitfinexWidgetMap.put("high", highWidget)
        bitfinexWidgetMap.put("low", lowWidget)
        bitfinexWidgetMap.put("ask", askWidget)
        bitfinexWidgetMap.put("bid", bidWidget)

        bitfinexTickLayout.removeAllViews()
        bitfinexTickLayout.addView(priceWidget)
        bitfinexTickLayout.addView(amountWidget)
        bitfinexTickLayout.addView(highWidget)
        bitfinexTickLayout.addView(lowWidget)
        bitfinexTickLayout.addView(askWidget)
        bitfinexTickLayout.addView(bidWidget)
    }

    /**
     * Same layout and keys as Huobi, filled by setBinanceData.
     */
    private fun createBinanceWidget() {
        val priceWidget = CoinWidget(context!!)
        val percentWidget = CoinWidget(context!!)
        val amountWidget = CoinWidget(context!!)
        val openWidget = CoinWidget(context!!)
        val askWidget = CoinWidget(context!!)
        val bidWidget = CoinWidget(context!!)

        binanceWidgetMap.put("price", priceWidget)
        binanceWidgetMap.put("percent", percentWidget)
        binanceWidgetMap.put("amount", amountWidget)
        binanceWidgetMap.put("open", openWidget)
        binanceWidgetMap.put("ask", askWidget)
        binanceWidgetMap.put("bid", bidWidget)

        binanceTickLayout.removeAllViews()
        binanceTickLayout.addView(priceWidget)
        binanceTickLayout.addView(percentWidget)
        binanceTickLayout.addView(amountWidget)
        binanceTickLayout.addView(openWidget)
        binanceTickLayout.addView(askWidget)
        binanceTickLayout.addView(bidWidget)
    }


    /**
     * Same keys as Bitfinex, filled by setOkexData.
     */
    private fun createOkexWidget() {
        val priceWidget = CoinWidget(context!!)
        val amountWidget = CoinWidget(context!!)
        val highWidget = CoinWidget(context!!)
        val lowWidget = CoinWidget(context!!)
        val askWidget = CoinWidget(context!!)
        val bidWidget = CoinWidget(context!!)

        okexWidgetMap.put("price", priceWidget)
        okexWidgetMap.put("amount", amountWidget)
        okexWidgetMap.put("high", highWidget)
        okexWidgetMap.put("low", lowWidget)
        okexWidgetMap.put("ask", askWidget)
        okexWidgetMap.put("bid", bidWidget)

        okexTickLayout.removeAllViews()
        okexTickLayout.addView(priceWidget)
        okexTickLayout.addView(amountWidget)
        okexTickLayout.addView(highWidget)
        okexTickLayout.addView(lowWidget)
        okexTickLayout.addView(askWidget)
        okexTickLayout.addView(bidWidget)
    }


    /**
     * Example: token "eth" with symbol BTC shows "ETH / BTC", and token "btc" with any symbol
     * shows "BTC / USDT".
     */
    private fun setTitleText() {
        titleTextView.text = "${getCoinInfo().toUpperCase()} / ${getSymbol(symbol).toUpperCase()}"
    }

    /**
     * For Okex, Bitfinex and Huobi, a token of exactly "bcc" becomes "bch". Every other token
     * passes through unchanged.
     */
    private fun getCoinInfo(exchange : String) : String {
        val coin = getCoinInfo()
        return if(exchange == "okex" || exchange == "bitfinex" || exchange == "huobi")
            (if(coin == "bcc") "bch" else getCoinInfo())
        else getCoinInfo()
    }

    /**
     * getString needs the fragment attached to a context, so every request builder and the title
     * depend on that.
     */
    private fun getCoinInfo() : String {
        return getString(R.string.token)
    }

    /**
     * The pair is written without a separator, e.g. "ETHUSDT". zip emits only after both the order
     * book and the ticker have answered, and it pairs them.
     */
    private fun callBinanceTickOrderbook() {
        val binanceOrderbookPub = binanceService.getOrderbook("${getCoinInfo().toUpperCase()}${getSymbol(symbol)}").subscribeOn(Schedulers.io())
        val binanceTicker = binanceService.getTick("${getCoinInfo().toUpperCase()}${getSymbol(symbol)}").subscribeOn(Schedulers.io())

        Flowable.zip(binanceOrderbookPub, binanceTicker,
                BinanceTickOrderbookZipper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pair ->

                    val orderbook = pair.first
                    val tick = pair.second

                    // Each level is a [price, quantity] entry, and index 0 is used as the best
                    // level. An empty side throws, which lands in the error handler below and
                    // blanks the map.
                    val askPrice = orderbook.asks[0][0].toString()
                    val askVolume = orderbook.asks[0][1].toString()
                    val bidPrice = orderbook.bids[0][0].toString()
                    val bidVolume = orderbook.bids[0][1].toString()

                    binanceDataMap["askPrice"] = askPrice
                    binanceDataMap["askVolume"] = askVolume
                    binanceDataMap["bidPrice"] = bidPrice
                    binanceDataMap["bidVolume"] = bidVolume


                    // The price widget shows the best ask, not the last trade.
                    val priceS = fmt(askPrice.toDouble())
                    val percentS =  tick.priceChangePercent
                    val amountS = fmt(tick.volume.toDouble())

                    val openS = fmt(tick.openPrice.toDouble())
                    val askS = "price : ${priceS}\n volume : ${fmt(askVolume.toDouble())}"
                    val bidS = "price : ${fmt(bidPrice.toDouble())}\n volume : ${fmt(bidVolume.toDouble())}"


                    setBinanceData(priceS, percentS, amountS, openS, askS, bidS)

                }, {
                    // Blanking the map makes the spread and price timers show "not support"
                    // instead of comparing stale prices.
                    t ->
                    binanceDataMap["askPrice"] = ""
                    binanceDataMap["askVolume"] = ""
                    binanceDataMap["bidPrice"] = ""
                    binanceDataMap["bidVolume"] = ""

                    setBinanceData("not support", "not support", "not support", "not support", "not support", "not support")
                })
    }

    /**
     * "%s" with a Double gives Double.toString output, e.g. 100.0 or 1.0E-5.
     */
    private fun fmt(d: Double): String {
        return String.format("%s", d)
    }

    /**
     * The first argument of each setContent is the label shown in that widget, and the keys match
     * createBinanceWidget.
     */
    private fun setBinanceData(price : String, percent : String, volume : String, open : String, ask : String, bid : String) {
        binanceWidgetMap["price"]?.setContent("price", price)
        binanceWidgetMap["percent"]?.setContent("percent", percent)
        binanceWidgetMap["amount"]?.setContent("amount", volume)
        binanceWidgetMap["open"]?.setContent("open", open)
        binanceWidgetMap["ask"]?.setContent("ask", ask)
        binanceWidgetMap["bid"]?.setContent("bid", bid)
    }

    private fun showErrorMessage(it: Throwable, layout: LinearLayout) {
        debugTextView.text ="status : ..!"
        val errorText = it.message.toString()

        if (errorText.contains("429") || errorText.contains("404") || errorText.contains("400")) {
        }
    }

    private fun callBitFinexTickOrderbook() {

        // Bitfinex is queried with "USD" where the other exchanges use USDT, giving pairs like
        // "ETHUSD" or "ETHBTC" in upper case.
        val usd = if (getSymbol(symbol) == usdtSymbol) "USD" else getSymbol(symbol)
        val bitfinexOrderbookPub = bitFinexService.getOrderbook("${getCoinInfo("bitfinex").toUpperCase()}$usd").subscribeOn(Schedulers.io())
        val bitfinexTicker = bitFinexService.getTick("${getCoinInfo("bitfinex").toUpperCase()}$usd").subscribeOn(Schedulers.io())

        Flowable.zip(bitfinexOrderbookPub, bitfinexTicker,
                BitFinexTickOrderbookZipper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pair ->

                    val orderbook = pair.first
                    val tick = pair.second

                    // Entries carry price and amount as strings, and the first entry of each side
                    // is used.
                    val askPrice = orderbook.asks[0].price
                    val askVolume = orderbook.asks[0].amount
                    val bidPrice = orderbook.bids[0].price
                    val bidVolume = orderbook.bids[0].amount

                    bitfinexDataMap["askPrice"] = askPrice
                    bitfinexDataMap["askVolume"] = askVolume
                    bitfinexDataMap["bidPrice"] = bidPrice
                    bitfinexDataMap["bidVolume"] = bidVolume

                    // Unlike Binance and Huobi, the price widget here shows the ticker's last
                    // trade price.
                    val priceS = tick.lastPrice
                    val amountS = fmt(tick.volume.toDouble())
                    val highS = tick.high
                    val lowS = tick.low
                    val askS = "price : ${fmt(askPrice.toDouble())}\n volume : ${fmt(askVolume.toDouble())}"
                    val bidS = "price : ${fmt(bidPrice.toDouble())}\n volume : ${fmt(bidVolume.toDouble())}"
                    setBitfinexData(priceS, amountS, highS, lowS, askS, bidS)

                }, {

                    // After disposal, Bitfinex polls again only when callApiAllExchanges runs
                    // again, either from a quote button or from onResume after onStop has cleared
                    // the fields.
                    t ->
                    bitfinexSubscribe?.dispose()
                    bitfinexDataMap["askPrice"] = ""
                    bitfinexDataMap["askVolume"] = ""
                    bitfinexDataMap["bidPrice"] = ""
                    bitfinexDataMap["bidVolume"] = ""
                    setBitfinexData("not support", "not support", "not support", "not support", "not support", "not support")
                })
    }

    private fun setBitfinexData(price : String, amount : String, high : String, low : String, ask : String, bid : String) {
        bitfinexWidgetMap["price"]?.setContent("price", price)
        bitfinexWidgetMap["amount"]?.setContent("amount", amount)
        bitfinexWidgetMap["high"]?.setContent("high", high)
        bitfinexWidgetMap["low"]?.setContent("low", low)
        bitfinexWidgetMap["ask"]?.setContent("ask", ask)
        bitfinexWidgetMap["bid"]?.setContent("bid", bid)
    }

    private fun callOkexTickOrderBook() {
        // Okex pairs are lower case with an underscore, e.g. "eth_usdt", and "bcc" becomes "bch"
        // through getCoinInfo(exchange).
        val okexPub = okexService.getOrderbook("${getCoinInfo("okex").toLowerCase()}_${getSymbol(symbol).toLowerCase()}").subscribeOn(Schedulers.io())
        val okexTick = okexService.getTick("${getCoinInfo("okex").toLowerCase()}_${getSymbol(symbol).toLowerCase()}").subscribeOn(Schedulers.io())

        Flowable.zip(okexPub, okexTick,
                OkexTickOrderbookZipper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pair ->
                    val orderbook = pair.first
                    val tick = pair.second


                    // The ask is read from the last entry of the asks list, while the bid comes
                    // from the first entry of the bids list.
                    val askPrice = orderbook.asks[orderbook.asks.size - 1][0].toString()
                    val askVolume = orderbook.asks[orderbook.asks.size - 1][1].toString()


                    val bidPrice = orderbook.bids[0][0].toString()
                    val bidVolume = orderbook.bids[0][1].toString()

                    okexDataMap["askPrice"] = askPrice
                    okexDataMap["askVolume"] = askVolume
                    okexDataMap["bidPrice"] = bidPrice
                    okexDataMap["bidVolume"] = bidVolume



                    // The ticker's last, high and low are shown as received, without going through
                    // fmt.
                    val priceS = tick.ticker.last
                    val amountS = fmt(tick.ticker.vol.toDouble())
                    val highS = tick.ticker.high
                    val lowS = tick.ticker.low
                    val askS = "price : ${fmt(askPrice.toDouble())}\n volume : ${fmt(askVolume.toDouble())}"
                    val bidS = "price : ${fmt(bidPrice.toDouble())}\n volume : ${fmt(bidVolume.toDouble())}"
                    setOkexData(priceS, amountS, highS, lowS, askS, bidS)

                }, {
                    t ->
                    okexDataMap["askPrice"] = ""
                    okexDataMap["askVolume"] = ""
                    okexDataMap["bidPrice"] = ""
                    okexDataMap["bidVolume"] = ""
                    setOkexData("not support", "not support", "not support", "not support", "not support", "not support")
                })
    }

    private fun setOkexData(price : String, amount : String, high : String, low : String,  ask : String, bid : String) {
        okexWidgetMap["price"]?.setContent("price", price)
        okexWidgetMap["amount"]?.setContent("amount", amount)
        okexWidgetMap["high"]?.setContent("high", high)
        okexWidgetMap["low"]?.setContent("low", low)
        okexWidgetMap["ask"]?.setContent("ask", ask)
        okexWidgetMap["bid"]?.setContent("bid", bid)
    }

    private fun callHuobiOrderbook() {
        // Huobi uses a single merged endpoint that returns the top of book and daily figures
        // together, with the pair in lower case and no separator, e.g. "ethusdt".
        huobiService.getHuobiOrderbook("${getCoinInfo("huobi").toLowerCase()}${getSymbol(symbol).toLowerCase()}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    t ->

                    val tick = t.tick
                    // Each side is a [price, volume] array: index 0 is the price and index 1 the
                    // volume.
                    val askPrice = tick.ask[0]
                    val bidPrice = tick.bid[0]


                    val askVolume = tick.ask[1]
                    val bidVolume = tick.bid[1]

                    huobiDataMap["askPrice"] = askPrice
                    huobiDataMap["askVolume"] = askVolume
                    huobiDataMap["bidPrice"] = bidPrice
                    huobiDataMap["bidVolume"] = bidVolume


                    var priceS = fmt(askPrice.toDouble())
                    // Change from the open price, rounded down at 4 places before the ×100.
                    // Example: ask 105.3, open 100 gives 0.053, shown as 5.3000.
                    var percentS = (BigDecimal(askPrice).subtract(BigDecimal(tick.open))).divide(BigDecimal(tick.open), 4, BigDecimal.ROUND_DOWN).multiply(BigDecimal(100)).toString()
                    var volumeS = fmt(tick.amount)
                    var openS = tick.open.toString()
                    var askS = "price : ${priceS}\n volume : ${fmt(askVolume.toDouble())}"
                    var bidS = "price : ${fmt(bidPrice.toDouble())}\n volume : ${fmt(bidVolume.toDouble())}"


                    setHuobiData(priceS, percentS, volumeS, openS, askS, bidS)

                }, {
                    t ->

                    huobiDataMap["askPrice"] = ""
                    huobiDataMap["askVolume"] = ""
                    huobiDataMap["bidPrice"] = ""
                    huobiDataMap["bidVolume"] = ""
                    setHuobiData("not support", "not support", "not support", "not support", "not support", "not support")
                })
    }

    /**
     * The keys match createHuobiWidget, and the percent widget receives the open-based change
     * worked out in callHuobiOrderbook.
     */
    private fun setHuobiData(price : String, percent : String, volume : String, open : String, ask : String, bid : String) {
        huobiWidgetMap["price"]?.setContent("price", price)
        huobiWidgetMap["percent"]?.setContent("percent", percent)
        huobiWidgetMap["amount"]?.setContent("amount", volume)
        huobiWidgetMap["open"]?.setContent("open", open)
        huobiWidgetMap["ask"]?.setContent("ask", ask)
        huobiWidgetMap["bid"]?.setContent("bid", bid)
    }

    /**
     * This disposes the timers and any polls still in disposable, then releases the sound pool and
     * billing. soundPool is created once per fragment instance, so it is released only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
        soundPool.release()
        bp.release()
    }

    /**
     * Paths are relative to the base URL given to getService, and symbol goes in as a query
     * parameter. Each call returns a Flowable that emits one parsed response.
     */
    interface BinanceService {
        @GET("api/v1/depth")
        fun getOrderbook(@Query("symbol") symbol: String): Flowable<BnbDTO.Orderbook>

        @GET("api/v1/ticker/24hr")
        fun getTick(@Query("symbol") symbol: String): Flowable<BnbDTO.Ticker>
    }

    /**
     * Okex takes the underscore-separated lower-case pair as a query parameter.
     */
    interface OkexService {
        @GET("api/v1/depth.do")
        fun getOrderbook(@Query("symbol") symbol: String): Flowable<OkexDTO.Orderbook>

        @GET("api/v1/ticker.do")
        fun getTick(@Query("symbol") symbol: String): Flowable<OkexDTO.Tick>
    }

    /**
     * A single call returns what the other services split into order book and ticker.
     */
    interface HuobiService {
        @GET("market/detail/merged")
        fun getHuobiOrderbook(@Query("symbol") symbol: String): Flowable<HuobiDTO.Ticker>
    }

    /**
     * Bitfinex puts the pair in the URL path rather than in a query parameter.
     */
    interface BitFinexService {
        @GET("v1/book/{symbol}")
        fun getOrderbook(@Path("symbol") symbol: String): Flowable<BitFinexDTO.Orderbook>

        @GET("v1/pubticker/{symbol}")
        fun getTick(@Path("symbol") symbol: String): Flowable<BitFinexDTO.Ticker>
    }

}
