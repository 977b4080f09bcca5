/*
 * Runs the main screen: a two-tab pager, a splash overlay hidden by the interstitial ad's
 * lifecycle, a blocking points popup and a billing check. onCreate wires the pager and tabs, then
 * starts billing. checkBilling runs both one second later and again from onBillingInitialized. The
 * interstitial is shown as soon as it loads, which hides the splash. onResume spends one play
 * count per activity instance, or shows a non-cancelable popup when none can be spent. Free
 * status, counts and launch flags are kept in SharedHelper, so other screens can read what this
 * activity writes.
 */
package job.good.coin.coinapplication

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.messaging.FirebaseMessaging

import job.good.coin.coinapplication.exchange.ExchangeFragment
import job.good.coin.coinapplication.exchange.OnBackPressListener
import job.good.coin.coinapplication.exchange.TedAdmobDialog
import job.good.coin.coinapplication.fragment.ItemListFragment
import job.good.coin.coinapplication.fragment.WebviewFragment
import job.good.coin.coinapplication.key.HHAdKey
import job.good.coin.coinapplication.util.SharedHelper
import job.good.coin.coinapplication.util.getStringForKorOrEng
import job.good.coin.coinapplication.view.InfoActivity
import job.good.coin.coinapplication.widget.TabTextView

import kotlinx.android.synthetic.main.activity_main.*

import me.leolin.shortcutbadger.ShortcutBadger

class MainActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {

    /**
     * Built at the end of onCreate, before onResume first reads it. It cannot be cancelled, so the
     * user must either open InfoActivity or finish this activity.
     */
    lateinit var pointPopup: MaterialDialog
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var bp : BillingProcessor
    /**
     * Set after one play count is spent. From then on onResume only refreshes the points text, so
     * each activity instance deducts at most one count.
     */
    var isUsedHeart: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Setting the ViewPager For the Tabs
        pager.adapter = PagerAdapter(
                supportFragmentManager, this@MainActivity)

        //Setting the Tab Layout Using the View Pager
        tabs.setupWithViewPager(pager)

        // There are only two pages, so this keeps both fragments alive rather than letting the
        // pager destroy the off-screen one.
        pager.offscreenPageLimit = 7

        setCustomTab()

        //set app bar name
        appname.text = getStringForKorOrEng(this, R.string.app_bar_name, R.string.app_bar_name_eng)
        appname.typeface = Typeface.createFromAsset(assets, "fonts/hanna.ttf")
        splashName.typeface = Typeface.createFromAsset(assets, "fonts/hanna.ttf")

        // listener for app bar icon
        clickAppbarIcon()

        //subscribe to the notification topic
        FirebaseMessaging.getInstance().subscribeToTopic("noti")

        //remove notification count
        SharedHelper.clearNotificationCount()
        // Clears both the stored notification count and the launcher badge on every creation of
        // this activity.
        ShortcutBadger.removeCount(this)

        shimmerLayout.startShimmer()

        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // The shared text is the token name in upper case followed by the store link built
                // from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.token).toUpperCase() + "- MARKET INFO\n" + "https://play.google.com/store/apps/details?id=" + packageName)
                intent.type = "text/plain"
                startActivity(intent)
            }
        })

        if (SharedHelper.isFirstLaunch()) {
            SharedHelper.setIsNotFirstLaunch()
        }

        // Billing setup does not block. Purchase state is read later in checkBilling, after the
        // one-second delay and again when initialization completes.
        bp = BillingProcessor(this, getString(R.string.billing_key), this)
        bp.initialize()

        Handler().postDelayed(object : Runnable {
            override fun run() {
                checkBilling()
            }
        }, 1000)

        MobileAds.initialize(this, getString(R.string.admob_key))

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_front_key)

        // The splash stays up until the ad either fails, which hides it at once, or opens, which
        // hides it 500 ms later. If the ad loads but never opens, nothing here hides the splash.
        // Closing the ad does nothing.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                disappearSplash()
            }

            override fun onAdOpened() {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        disappearSplash()
                    }
                }, 500)
            }

            override fun onAdClosed() {
            }

            override fun onAdLeftApplication() {
            }

            // Hides the splash view and stops its animation so the animation does not keep running
            // behind the content.
            private fun disappearSplash() {
                val splash = findViewById<RelativeLayout>(R.id.splash)
                splash.visibility = View.GONE
                animationView.cancelAnimation()
            }
        }

        mInterstitialAd.loadAd(HHAdKey.getAdRequest())

        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(HHAdKey.getAdRequest())

        pointPopup = MaterialDialog.Builder(this)
                .content(getString(R.string.please_comment))
                .onPositive {
                    dialog, which ->
                    dialog.dismiss()
                    val intent = Intent(this, InfoActivity::class.java)
                    startActivity(intent)
                }
                .positiveText(getString(R.string.dialog_ok))
                .onNegative { dialog, which ->
                    dialog.dismiss()
                    finish()
                }
                .negativeText(getString(R.string.back))
                .cancelable(false)
                .build()
    }

    override fun onResume() {
        super.onResume()
        // The text is set before any deduction. For example, a count of 3 shows "3P", then drops
        // to 2, and "2P" appears only on the next resume.
        pointTextView.text = SharedHelper.getCanPlayCount().toString() + "P"
        if (isUsedHeart) {
            return
        }
        // When no count can be spent, the popup is shown. Returning from InfoActivity calls
        // onResume again, which repeats this check.
        if (SharedHelper.canPlayVideo()) {
            SharedHelper.usePlayCount(1)
            isUsedHeart = true
            if (pointPopup.isShowing) {
                pointPopup.dismiss()
            }
        } else {
            if (!pointPopup.isShowing) {
                pointPopup.show()
            }
        }
    }


    //custom tabs
    private fun setCustomTab() {
        //Iterating the Tabs and Setting the Custom onew
        for (i in 0..1) {
            // Indices 0 and 1 match the adapter's count of two, and the index decides the tab's
            // text.
            var customTabView = tabs.getTabAt(i)
            val view = TabTextView(this)
            view.setTabText(i)
            customTabView?.customView = view
        }


        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // The cast requires every tab to carry a TabTextView custom view, as set in the
                // loop above. A null tab or a different view would throw here.
                val view = tab?.customView as TabTextView
                view.tabText.setTextColor(ContextCompat.getColor(applicationContext, R.color.grey_07))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val view = tab?.customView as TabTextView
                view.tabText.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark))
            }
        })

        // Tab 0 is already selected before the listener is added, so selecting it alone would only
        // count as a reselect. Selecting 1 first forces the selected and unselected callbacks,
        // leaving tab 0 in the primary colour and tab 1 grey.
        tabs.getTabAt(1)?.select()
        tabs.getTabAt(0)?.select()
    }

    //check Billing
    private fun checkBilling() {
        // Any one of the five one-time products, or any of the three subscriptions, marks the user
        // free. Otherwise the flag is reset to false, so a lapsed subscription clears it.
        if(bp.isPurchased("cheer1") || bp.isPurchased("cheer2") || bp.isPurchased("cheer3") || bp.isPurchased("cheer4") || bp.isPurchased("cheer5")){
            SharedHelper.setIsFree(true)
        } else if (bp.isSubscribed("1mon") || bp.isSubscribed("3mon") || bp.isSubscribed("6mon")){
            SharedHelper.setIsFree(true)
        } else {
            SharedHelper.setIsFree(false)
        }
    }

    //when click app bar icon
    private fun clickAppbarIcon(){
        info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent = Intent(this@MainActivity, InfoActivity::class.java)
                startActivity(intent)
            }
        })
    }

    // 팁을 지불하는 부분
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // 구매가 성공 함
        Toast.makeText(this, getString(R.string.success_purchase_app), Toast.LENGTH_SHORT).show()
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // Only the numeric error code is shown. The throwable is not used.
        Toast.makeText(this, errorCode.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onBillingInitialized() {
        checkBilling()
    }

    override fun onPurchaseHistoryRestored() {

    }

    // pager adapter
    class PagerAdapter(fm: FragmentManager, val context: Context) : FragmentStatePagerAdapter(fm) {


        /**
         * Position 0 is the exchange screen and position 1 is the item list built with 7. Any
         * other position gets a web view, but getCount returns 2.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            when (position) {
                0 -> fragment = ExchangeFragment()
                1 -> fragment = ItemListFragment.newInstance(7)
                else -> fragment = WebviewFragment.newInstance(context.getString(R.string.home_query1), context.getString(R.string.seven_title_eng))
            }

            return fragment
        }

        override fun getCount(): Int {
            return 2
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets SharedHelper react to this activity ending, after the framework's own teardown.
        SharedHelper.onDestroy()
    }

    override fun onBackPressed() {
        // Back does not close the activity directly. The dialog's onFinish callback is the only
        // path here that calls finish.
        TedAdmobDialog.Builder(this, 2, getString(R.string.admob_banner_key)).setOnBackPressListener(object : OnBackPressListener{
            override fun onFinish() {
                finish()
            }

            override fun onReviewClick() {}

            override fun onAdShow() {}

        }).showReviewButton(true).create().show()
    }
}
