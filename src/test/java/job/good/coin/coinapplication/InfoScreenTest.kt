/*
 * Checks InfoActivity and BillingActivity. Each test sets SharedHelper or BillingProcessor state,
 * launches a screen, clicks its views, and then reads the latest toast, the next started intent,
 * or the stored values. positive() clicks the latest MaterialDialog, so it must come right after
 * the click that opened that dialog. The tests cover the points label, recharging with reward
 * callbacks, the interstitial cycle, the subscription prompt, the links, and the cheer purchases.
 */
package job.good.coin.coinapplication

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.gms.ads.reward.RewardItem
import job.good.coin.coinapplication.util.SharedHelper
import job.good.coin.coinapplication.view.BillingActivity
import job.good.coin.coinapplication.view.InfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class InfoScreenTest : AppTest() {

    private fun label(info: InfoActivity) = info.findViewById<TextView>(R.id.canPlayCountTextView).text.toString()

    /**
     * The cast throws if the latest dialog is not a MaterialDialog.
     */
    private fun positive() = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

    @Test
    fun labelShowsStoredPointsOrUnlimitedWhenFree() {
        SharedHelper.addCanPlayCount(3)
        // At launch the label has no space before 회, unlike the text set after a recharge below.
        assertEquals("Free points : 3회", label(launch(InfoActivity::class.java)))
        SharedHelper.setIsFree(true)
        // The free flag wins over the 3 stored points.
        assertEquals("unlimited", label(launch(InfoActivity::class.java)))
    }

    @Test
    fun rechargeGrantsOneWithoutAnAdAndTheRewardCallbacksFiveAndTen() {
        SharedHelper.addCanPlayCount(2)
        val info = launch(InfoActivity::class.java)
        info.findViewById<View>(R.id.rechargeTextView).performClick()
        positive()
        idle()
        // The positive button grants one point at once, 2 to 3, even though no reward ad loaded,
        // as the toast confirms.
        assertEquals(3, SharedHelper.getCanPlayCount())
        assertEquals("Free points : 3 회", label(info))
        assertEquals(info.getString(R.string.fail_to_load_reward_ad), ShadowToast.getTextOfLatestToast())

        info.onRewardedVideoCompleted()
        // Completing the video adds 5: 3 to 8.
        assertEquals(8, SharedHelper.getCanPlayCount())
        // An item with nothing overridden still adds 10.
        info.onRewarded(object : RewardItem {})
        // The reward adds 10: 8 to 18, and the label follows.
        assertEquals(18, SharedHelper.getCanPlayCount())
        assertEquals("Free points : 18 회", label(info))
    }

    @Test
    fun interstitialIsTriedOnEveryThirdOpeningOnly() {
        // The private field is read by reflection; a non-null value means that opening tried an
        // interstitial.
        val field = InfoActivity::class.java.getDeclaredField("mInterstitialAd")
        field.isAccessible = true
        // Four openings in a row from a fresh install: only the third tries, and the fourth starts
        // a new count.
        val tried = (1..4).map { field.get(launch(InfoActivity::class.java)) != null }
        assertEquals(listOf(false, false, true, false), tried)
    }

    @Test
    fun subscribeAsksForSub1AndStaysUnpaid() {
        val info = launch(InfoActivity::class.java)
        // At launch a non-subscriber gets the not-premium toast.
        assertEquals(info.getString(R.string.youarenotpremium), ShadowToast.getTextOfLatestToast())
        info.findViewById<View>(R.id.premiumTextView).performClick()
        positive()
        idle()
        // The only product asked for is sub1; the purchase never completes, so the user stays
        // unsubscribed.
        assertEquals(listOf("sub1"), BillingProcessor.requested())
        assertFalse(BillingProcessor(info, "", info).isSubscribed("sub1"))

        BillingProcessor.markOwned("sub1")
        launch(InfoActivity::class.java)
        // The new launch sees the owned subscription and toasts premium; the older activity is
        // used only to read the string.
        assertEquals(info.getString(R.string.youarepremium), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun howToReviewDeveloperAndEmailLinks() {
        val info = launch(InfoActivity::class.java)
        info.findViewById<View>(R.id.howToButton).performClick()
        val howTo = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(info.getString(R.string.how_to_comment), howTo.contentView!!.text.toString())
        howTo.getActionButton(DialogAction.POSITIVE).performClick()
        // The positive button closes the how-to dialog.
        assertFalse(howTo.isShowing)

        info.findViewById<View>(R.id.reviewBtn).performClick()
        // The review button opens this app's store page; the next link opens a developer search on
        // the store.
        assertEquals("market://details?id=hello.coin.omg.moon", shadowOf(info).nextStartedActivity.dataString)
        info.findViewById<View>(R.id.playStoreLink).performClick()
        assertEquals("market://search?q=pub:\"SampleDeveloper\"", shadowOf(info).nextStartedActivity.dataString)
        info.findViewById<View>(R.id.askEmailBtn).performClick()
        val chooser = shadowOf(info).nextStartedActivity
        // The email goes through a chooser that wraps a message/rfc822 intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals("OMG 시세 question", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun cheerItemsAskForTheirProductsAndReportTheOutcome() {
        val billing = launch(BillingActivity::class.java)
        for (id in listOf(R.id.purchaseItemLayout1, R.id.purchaseItemLayout2, R.id.purchaseItemLayout3)) {
            // All three items are clicked without waiting, so all three requests are made before
            // the failures are reported.
            billing.findViewById<View>(id).performClick()
        }
        idle()
        assertEquals(listOf("cheer1", "cheer2", "cheer3"), BillingProcessor.requested())
        assertEquals("Payment failed: 3", ShadowToast.getTextOfLatestToast())
        // Failed purchases leave the free flag false.
        assertFalse(SharedHelper.getIsFree())

        // A success callback with null details is enough to set the free flag and show the success
        // toast.
        billing.onProductPurchased("cheer2", null)
        assertTrue(SharedHelper.getIsFree())
        assertEquals(billing.getString(R.string.success_pay_bill), ShadowToast.getTextOfLatestToast())
    }
}
