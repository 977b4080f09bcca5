/*
 * Runs a purchase screen: onCreate creates and initializes a BillingProcessor with this activity
 * as its handler, and three layouts each start a purchase of a fixed product id. The purchase
 * result comes back through onActivityResult, which offers it to the processor first; the
 * processor then reports onProductPurchased or onBillingError. bp must be set in onCreate before
 * any click or callback, and it is released in onDestroy.
 */
package job.good.coin.coinapplication.view

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.Toast

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.util.SharedHelper

class BillingActivity : AppCompatActivity(), BillingProcessor.IBillingHandler{
    /**
     * Being lateinit, reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bp: BillingProcessor

    override fun onBillingInitialized() {
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Toast.makeText(this, getString(R.string.success_pay_bill), Toast.LENGTH_SHORT).show()
        // Any of the three products sets the same flag, whatever productId arrives.
        SharedHelper.setIsFree(true)
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // The numeric error code is appended straight onto the message text.
        Toast.makeText(this, getString(R.string.fail_pay_bill) + errorCode.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results the processor does not claim go on to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        bp = BillingProcessor(this, getString(R.string.billing_key), this)
        bp.initialize()

        findViewById<LinearLayout>(R.id.purchaseItemLayout1).setOnClickListener {
            requestPurchase("cheer1")
        }
        findViewById<LinearLayout>(R.id.purchaseItemLayout2).setOnClickListener {
            requestPurchase("cheer2")
        }
        findViewById<LinearLayout>(R.id.purchaseItemLayout3).setOnClickListener {
            requestPurchase("cheer3")
        }
    }

    private fun requestPurchase(item: String) {
        bp.purchase(this, item)
    }

    override fun onDestroy() {
        // Frees the processor before the activity itself is torn down.
        bp.release()
        super.onDestroy()
    }
}
