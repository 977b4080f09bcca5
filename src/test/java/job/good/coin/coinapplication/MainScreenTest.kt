/*
 * Checks MainActivity: its tabs and app bar, point spending, the share and info buttons, tab
 * recolouring, the ad-cycle reset, the no-points popup, the purchase check, the leaving dialog and
 * the ALL tab. Each test starts from a fresh install, launches the screen, and reads views,
 * SharedHelper values, started intents or the latest dialog. start keeps the controller for tests
 * that drive the lifecycle themselves, while launch returns only the activity.
 */
package job.good.coin.coinapplication

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.firebase.messaging.FirebaseMessaging
import job.good.coin.coinapplication.exchange.TedAdmobDialog
import job.good.coin.coinapplication.fragment.ItemListFragment
import job.good.coin.coinapplication.fragment.WebviewFragment
import job.good.coin.coinapplication.util.SharedHelper
import job.good.coin.coinapplication.view.InfoActivity
import job.good.coin.coinapplication.widget.TabTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class MainScreenTest : AppTest() {

    /**
     * The cast throws if a tab's custom view is not a TabTextView.
     */
    private fun tabText(tabs: TabLayout, index: Int) = (tabs.getTabAt(index)!!.customView as TabTextView).tabText

    @Test
    fun startShowsTabsAndSpendsOneOfTheFirstTenPoints() {
        // The count is set before launch and checked as 0 afterwards, so the launch must reset it.
        SharedHelper.setNotificationCount(4)
        // Robolectric builds the application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() is TokenApp)
        val main = launch(MainActivity::class.java)

        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
        assertEquals("Exchange", tabText(tabs, 0).text.toString())
        assertEquals("ALL", tabText(tabs, 1).text.toString())
        assertEquals("OMG Market", main.findViewById<TextView>(R.id.appname).text.toString())
        assertEquals("10P", main.findViewById<TextView>(R.id.pointTextView).text.toString())
        // A fresh install shows 10P while 9 are stored, so the label is set before the point is
        // spent.
        assertEquals(9, SharedHelper.getCanPlayCount())
        // the interstitial finds no ad, so the splash goes away
        assertEquals(View.GONE, main.findViewById<View>(R.id.splash).visibility)
        // Opening the screen subscribes to the noti topic.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("noti"))
        assertEquals(0, SharedHelper.getNotificationCount())
    }

    @Test
    @Config(qualifiers = "ko")
    fun koreanDeviceGetsTheKoreanAppBarName() {
        val main = launch(MainActivity::class.java)
        assertEquals("OMG 시세", main.findViewById<TextView>(R.id.appname).text.toString())
    }

    @Test
    fun shareSendsStoreLinkAndInfoOpensInfoScreen() {
        val main = launch(MainActivity::class.java)

        main.findViewById<View>(R.id.share).performClick()
        val share = shadowOf(main).nextStartedActivity
        // Share sends plain ACTION_SEND text holding the store link.
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("OMG- MARKET INFO\nhttps://play.google.com/store/apps/details?id=hello.coin.omg.moon",
                share.getStringExtra(Intent.EXTRA_TEXT))

        main.findViewById<View>(R.id.info).performClick()
        assertEquals(InfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun selectedTabIsRecoloured() {
        val main = launch(MainActivity::class.java)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        val selected = ContextCompat.getColor(main, R.color.colorPrimaryDark)
        val unselected = ContextCompat.getColor(main, R.color.grey_07)
        // The selected tab uses colorPrimaryDark and the other tab grey_07.
        assertEquals(selected, tabText(tabs, 0).currentTextColor)
        assertEquals(unselected, tabText(tabs, 1).currentTextColor)

        // Selecting tab 1 swaps the two colours.
        tabs.getTabAt(1)!!.select()
        assertEquals(unselected, tabText(tabs, 0).currentTextColor)
        assertEquals(selected, tabText(tabs, 1).currentTextColor)
    }

    @Test
    fun endingTheMainScreenRestartsTheAdCycle() {
        val main = start(MainActivity::class.java)
        SharedHelper.canShowAd()
        // Two calls use up the first two openings of a cycle; without the reset the next call
        // would be the third and return true.
        SharedHelper.canShowAd()
        main.pause().stop().destroy()
        // the next opening is the first of a new cycle, not the third of the old one
        assertFalse(SharedHelper.canShowAd())
    }

    @Test
    fun withoutPointsAPopupThatCannotBeCancelledLeadsToInfoOrBack() {
        SharedHelper.setIsNotFirstLaunch()
        // With the first-launch flag set and 10 points used, the screen opens at 0P.
        SharedHelper.usePlayCount(10)
        val main = launch(MainActivity::class.java)
        assertEquals("0P", main.findViewById<TextView>(R.id.pointTextView).text.toString())
        val popup = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(popup.isShowing)
        // Back does not cancel the popup.
        popup.onBackPressed()
        assertTrue(popup.isShowing)

        popup.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(InfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The positive button opens InfoActivity without finishing the main screen.
        assertFalse(main.isFinishing)

        val second = launch(MainActivity::class.java)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue(second.isFinishing)
    }

    @Test
    fun onlyOnePointIsSpentPerScreen() {
        val controller = start(MainActivity::class.java)
        // Pausing and resuming spend nothing more: still 9 stored and shown.
        val main = controller.pause().resume().get()
        assertEquals(9, SharedHelper.getCanPlayCount())
        assertEquals("9P", main.findViewById<TextView>(R.id.pointTextView).text.toString())
    }

    @Test
    fun purchaseCheckSetsTheFreeFlagOnlyForOwnedProducts() {
        SharedHelper.setIsFree(true)
        launch(MainActivity::class.java)
        // The free flag was set but nothing is owned, so the launch clears it.
        assertFalse(SharedHelper.getIsFree())

        BillingProcessor.markOwned("cheer5")
        launch(MainActivity::class.java)
        // An owned cheer product sets the flag.
        assertTrue(SharedHelper.getIsFree())

        BillingProcessor.reset()
        BillingProcessor.markOwned("6mon")
        // The flag is cleared first, so the true that follows must come from the launch's check of
        // the other owned product.
        SharedHelper.setIsFree(false)
        launch(MainActivity::class.java)
        assertTrue(SharedHelper.getIsFree())
    }

    @Test
    fun backShowsTheLeavingDialogAndOnlyItsFinishCloses() {
        val main = launch(MainActivity::class.java)
        // Back only opens the TedAdmobDialog; it does not finish the screen.
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as TedAdmobDialog
        assertTrue(dialog.isShowing)
        assertFalse(main.isFinishing)

        dialog.findViewById<View>(R.id.reviewButton).performClick()
        val review = shadowOf(main).nextStartedActivity
        assertEquals("market://details?id=hello.coin.omg.moon", review.dataString)
        // The review button opens the store page but neither closes the dialog nor finishes the
        // screen.
        assertFalse(main.isFinishing)

        dialog.findViewById<View>(R.id.finishButton).performClick()
        // Only the finish button ends the screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun allTabListsThePagesAndShowsTheTappedOne() {
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // idle lets the tab switch create the ItemListFragment.
        idle()
        val list = main.supportFragmentManager.fragments.filterIsInstance<ItemListFragment>().single()
        val items = list.view!!.findViewById<RecyclerView>(R.id.itemList)
        // DummyContent supplies 7 items.
        assertEquals(7, items.adapter!!.itemCount)
        // Until the list is measured and laid out, no rows are bound; at 1080 by 1920 the row at
        // position 1 exists.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 1080, 1920)
        val second = items.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Twitter", second.findViewById<TextView>(R.id.itemTitle).text.toString())

        second.performClick()
        // showPage's commit runs later, so idle is needed before the page fragment exists.
        idle()
        val page = list.childFragmentManager.fragments.filterIsInstance<WebviewFragment>().single()
        assertEquals("Twitter", page.view!!.findViewById<TextView>(R.id.webTitle).text.toString())
        // The shadow records the last URL handed to loadUrl, which must be the home_query2 string.
        assertEquals(main.getString(R.string.home_query2),
                shadowOf(page.view!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
