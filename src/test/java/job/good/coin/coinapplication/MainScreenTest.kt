package job.good.coin.coinapplication

import android.content.Intent
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView
import job.good.coin.coinapplication.util.SharedHelper
import job.good.coin.coinapplication.view.InfoActivity
import job.good.coin.coinapplication.widget.TabTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {

    @Test
    fun startShowsTabsAndSpendsOneOfTheFirstTenPoints() {
        assertTrue(RuntimeEnvironment.getApplication() is TokenApp)
        val main = launch(MainActivity::class.java)

        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
        assertEquals("Exchange", (tabs.getTabAt(0)!!.customView as TabTextView).tabText.text.toString())
        assertEquals("ALL", (tabs.getTabAt(1)!!.customView as TabTextView).tabText.text.toString())
        assertEquals("10P", main.findViewById<TextView>(R.id.pointTextView).text.toString())
        assertEquals(9, SharedHelper.getCanPlayCount())
        // the interstitial finds no ad, so the splash goes away
        assertEquals(View.GONE, main.findViewById<View>(R.id.splash).visibility)
    }
}
