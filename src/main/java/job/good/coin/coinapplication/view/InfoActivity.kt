/*
 * Shows an info screen where the user can see their remaining plays, watch a rewarded video ad to
 * add plays, start a subscription, and open store or email links. onCreate styles the views, may
 * load an interstitial ad that shows itself once loaded, and wires the click listeners through
 * clickPremium and clickReview. It also starts a BillingProcessor, whose onBillingInitialized
 * callback reports subscription status. For rewarded videos this activity is the listener: a
 * dialog click calls loadRewardedVideoAd, onRewardedVideoAdLoaded shows the ad, and the reward and
 * failure callbacks add to the count stored in SharedHelper and refresh canPlayCountTextView. The
 * lifecycle methods pass pause, resume and destroy on to the rewarded ad.
 */
package job.good.coin.coinapplication.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.exchange.DismissDialogCallback
import job.good.coin.coinapplication.key.HHAdKey
import job.good.coin.coinapplication.util.SharedHelper
import job.good.coin.coinapplication.util.fontTf

import kotlinx.android.synthetic.main.activity_info_video.*

class InfoActivity : AppCompatActivity(), RewardedVideoAdListener,BillingProcessor.IBillingHandler {

    // Assigned only when SharedHelper.canShowAd() is true in onCreate, and read only inside that
    // branch and its own listener, so it is never read uninitialized.
    private lateinit var mInterstitialAd: InterstitialAd
    // Assigned in clickPremium, which onCreate calls before onResume, onPause and onDestroy can
    // run; all three depend on it.
    private lateinit var mRewardedVideoAd : RewardedVideoAd
    // Created in onCreate with this activity as its handler, then used by the subscribe dialog and
    // by onBillingInitialized.
    lateinit var bp: BillingProcessor


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_video)
        val context = this@InfoActivity

        // Applies the shared font helper to each text view on this layout.
        fontTf(context, premiumTextView)
        fontTf(context, appbarTitle)
        fontTf(context, canPlayCountTextView)
        fontTf(context, rechargeTextView)
        fontTf(context, askEmailBtn)
        fontTf(context, reviewBtn)
        fontTf(context, playStoreLink)


        // The interstitial is built and requested only when the stored flag allows ads; otherwise
        // the field stays unassigned.
        if(SharedHelper.canShowAd()) {

            mInterstitialAd = InterstitialAd(context).apply{
                adUnitId = getString(R.string.admob_front_key)
                adListener = object : AdListener(){
                    override fun onAdOpened() {

                    }

                    override fun onAdFailedToLoad(errorCode: Int) {

                    }

                    override fun onAdClosed() {

                    }

                    // Shows the interstitial as soon as it arrives, without any user action; the
                    // isLoaded check keeps show from running on an ad that is not ready.
                    override fun onAdLoaded() {
                        if (mInterstitialAd.isLoaded){
                            mInterstitialAd.show()
                        }
                    }
                }
        }
            mInterstitialAd.loadAd(HHAdKey.getAdRequest())

        }


        // Opens a non-cancelable help dialog whose OK button is handled by DismissDialogCallback.
        findViewById<Button>(R.id.howToButton)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        MaterialDialog.Builder(this@InfoActivity)
                                .content(getString(R.string.how_to_comment))
                                .onPositive(DismissDialogCallback())
                                .positiveText(getString(R.string.dialog_ok))
                                .cancelable(false)
                                .build().show()
                    }
                })

        // clickPremium must run here, because it assigns mRewardedVideoAd, which the lifecycle
        // overrides below use.
        clickPremium()
        clickReview()

        // The result of initialize arrives later in onBillingInitialized; until then subscription
        // state is unknown.
        bp = BillingProcessor(context, getString(R.string.billing_key), this)
        bp.initialize()

        premiumTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Confirming starts the purchase flow for product id "sub1", the same id
                // onBillingInitialized checks; declining only dismisses the dialog.
                MaterialDialog.Builder(this@InfoActivity)
                        .content(getString(R.string.how_to_comment))
                        .onPositive { dialog, _ ->
                            bp.subscribe(this@InfoActivity, "sub1")
                            dialog.dismiss()

                        }
                        .positiveText(getString(R.string.dialog_subscribe_ok))
                        .negativeText(getString(R.string.dialog_negative_text))
                        .onNegative(DismissDialogCallback())
                        .cancelable(false)
                        .build().show()

            }
        })
    }

    // Wires three outbound links: store search, store page for review, and an email chooser.
    private fun clickReview() {

        playStoreLink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the market URI scheme, so it resolves through an app that handles market
                // links.
                val intentUri = Uri.parse("market://search?q=pub:\"SampleDeveloper\"")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = intentUri
                startActivity(intent)
            }
        })

        reviewBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Builds the store details link from this app's own packageName, so the link
                // follows the installed package.
                val intentUri = Uri.parse("market://details?id=" + packageName)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = intentUri
                startActivity(intent)
            }
        })

        askEmailBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The message/rfc822 type limits the chooser to mail apps; the subject is the app
                // bar name followed by a fixed subject string.
                val send = Intent(Intent.ACTION_SEND)
                send.type="message/rfc822"
                send.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@sampledeveloper.example"))
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_bar_name) + getString(R.string.subject_email_ask))

                startActivity(Intent.createChooser(send, getString(R.string.chooser_email_name)))
            }
        })
    }

    // Shows the current count, creates the rewarded ad with this activity as its listener so every
    // ad callback lands here, and wires the recharge button.
    private fun clickPremium() {

        // With the free flag set, unlimited text replaces the count; otherwise a stored count of 3
        // shows as the free-usage label, then 3, then a suffix.
        if(SharedHelper.getIsFree()) {
            canPlayCountTextView.setText(getString(R.string.unlimited_usage))
        }else {
            canPlayCountTextView.setText(getString(R.string.free_usage)+SharedHelper.getCanPlayCount() + " 회")
        }

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener = this@InfoActivity

        rechargeTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {

                MaterialDialog.Builder(this@InfoActivity)
                        .content(getString(R.string.dialog_before_reward_ad))
                        .cancelable(false)
                        .negativeText(getString(R.string.dialog_negative_text))
                        .positiveText(getString(R.string.dialog_ok))
                        .onPositive { dialog, which ->
                            Toast.makeText(this@InfoActivity,getString(R.string.please_wait),Toast.LENGTH_SHORT).show()
                            // Only requests the ad; showing it happens in onRewardedVideoAdLoaded.
                            loadRewardedVideoAd()
                        }
                        .onNegative { dialog, which ->
                            dialog.cancel()
                        }
                        .show()

            }

        })
    }

    // The outcome arrives in onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
    internal fun loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_reward_key),HHAdKey.getAdRequest())
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        Toast.makeText(this,getString(R.string.fail_to_load_reward_ad),Toast.LENGTH_SHORT).show()
        // A failed load still adds one play, and the value returned by addCanPlayCount is shown as
        // the new total, e.g. 4 becomes 5.
        val resultPoint = SharedHelper.addCanPlayCount(1)

        if(SharedHelper.getIsFree()) {
            canPlayCountTextView.setText(getString(R.string.unlimited_usage))
        }else {
            canPlayCountTextView.setText(getString(R.string.free_usage)+resultPoint + " 회")
        }

        // Records the app name and error code in the Crashlytics log.
        Crashlytics.log(getString(R.string.app_name)+"failt load "+errorCode.toString())

    }

    override fun onRewardedVideoAdClosed() {

    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoCompleted() {
        // Finishing the video adds 5 plays; the returned total is shown unless the free flag is
        // set.
        val newCount = SharedHelper.addCanPlayCount(5)

        if(SharedHelper.getIsFree()) {
            canPlayCountTextView.setText(getString(R.string.unlimited_usage))
        }else {
            canPlayCountTextView.setText(getString(R.string.free_usage)+newCount + " 회")
        }

        Toast.makeText(this,getString(R.string.success_recharge_point_reward_ad),Toast.LENGTH_SHORT).show()
    }

    override fun onRewarded(reward: RewardItem) {
        // This callback adds 10 plays; the reward item's own type and amount are not read.
        val newCount = SharedHelper.addCanPlayCount(10)

        if(SharedHelper.getIsFree()) {
            canPlayCountTextView.setText(getString(R.string.unlimited_usage))
        }else {
            canPlayCountTextView.setText(getString(R.string.free_usage)+newCount + " 회")
        }

        Toast.makeText(this,getString(R.string.success_recharge_point_reward_ad),Toast.LENGTH_SHORT).show()
    }

    override fun onRewardedVideoAdLoaded() {
        // Shows the ad right after it loads, which completes the request started from the recharge
        // dialog.
        mRewardedVideoAd.show()
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdOpened() {
        Toast.makeText(this,getString(R.string.toast_ad_open),Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        super.onPause()
        // Each lifecycle override passes this activity to the rewarded ad so the ad follows the
        // activity's state.
        mRewardedVideoAd.pause(this)

    }

    override fun onResume() {
        super.onResume()
        // Reloads the count from SharedHelper every time the screen returns to the front, so
        // totals changed while it was away are shown.
        if(SharedHelper.getIsFree()) {
            canPlayCountTextView.setText(getString(R.string.unlimited_usage))
        }else {
            canPlayCountTextView.setText(getString(R.string.free_usage)+ SharedHelper.getCanPlayCount() + "회")        }
        mRewardedVideoAd.resume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRewardedVideoAd.destroy(this)
    }

    // Refreshes owned purchases from Google before checking "sub1", then only reports by toast
    // whether the user is subscribed; SharedHelper's free flag is not changed here.
    override fun onBillingInitialized() {
        bp.loadOwnedPurchasesFromGoogle()
        bp.listOwnedProducts()
        if(bp.isSubscribed("sub1")){
            Toast.makeText(this,getString(R.string.youarepremium),Toast.LENGTH_SHORT).show()
        }else {
            Toast.makeText(this,getString(R.string.youarenotpremium),Toast.LENGTH_SHORT).show()

        }
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {

    }

    override fun onPurchaseHistoryRestored() {

    }
}
