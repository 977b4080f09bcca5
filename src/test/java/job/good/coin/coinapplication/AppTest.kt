/*
 * Gives every test a fresh install and a clean ending under Robolectric. Before each test it
 * empties SharedHelper's preferences, resets BillingProcessor's recorded purchases and requests,
 * and starts a StandInExchange. After each test it destroys every activity still alive, drains the
 * main looper and closes the exchange. Only activities opened through start or launch are tracked,
 * so tests must use them for teardown to reach them; idle and waitUntil are how tests let queued
 * main-thread work run.
 */
package job.good.coin.coinapplication

import android.app.Activity
import android.content.SharedPreferences
import android.os.Looper
import com.anjlab.android.iab.v3.BillingProcessor
import job.good.coin.coinapplication.util.SharedHelper
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInExchange

/**
 * Base of the app's tests: each starts from a fresh install (no stored points, nothing bought) with
 * the stand-in exchange serving the app's https and websocket addresses, and ends every activity it
 * started.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var exchange: StandInExchange
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun freshInstall() {
        // SharedHelper keeps the preferences of the first test's application: empty them.
        val field = SharedHelper::class.java.getDeclaredField("prefs\$delegate")
        // The field name is Kotlin's backing field for a lazily delegated prefs property; reading
        // it with get(null) needs the field to be static.
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val prefs = field.get(null) as Lazy<SharedPreferences>
        // Clears only a Lazy that was already created; reading value on an uncreated one would
        // build it now, and there would be nothing stored to clear.
        if (prefs.isInitialized()) prefs.value.edit().clear().commit()
        BillingProcessor.reset()
        exchange = StandInExchange.start()
    }

    @After
    fun endActivities() {
        // Tests such as endingTheMainScreenRestartsTheAdCycle destroy their own activity, so
        // destroyed ones are skipped instead of being driven through the lifecycle a second time.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Runs work posted during teardown before the exchange closes underneath it.
        idle()
        exchange.close()
    }

    /** Starts the activity as the system would and lets its first posted work run. */
    fun <T : Activity> start(type: Class<T>): ActivityController<T> {
        // setup() drives the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        val controller = Robolectric.buildActivity(type).setup()
        controllers.add(controller)
        idle()
        return controller
    }

    fun <T : Activity> launch(type: Class<T>): T = start(type).get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, for work that waits on real threads. */
    fun waitUntil(what: String, seconds: Int = 10, condition: () -> Boolean) {
        // The deadline is in wall-clock milliseconds: the default of 10 seconds gives now plus
        // 10000.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            // The condition is checked after each idle, so results that background threads posted
            // to the main thread are applied before they are judged; the 50 ms sleep gives those
            // threads time to work.
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }
}
