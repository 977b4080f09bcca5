/*
 * Starts Crashlytics reporting through Fabric and initializes SharedHelper before any activity
 * reads from it.
 */
package job.good.coin.coinapplication

import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import job.good.coin.coinapplication.util.SharedHelper

class TokenApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        SharedHelper.init(this)
    }

}
