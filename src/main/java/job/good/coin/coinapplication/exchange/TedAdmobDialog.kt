/*
 * Shows a leaving dialog that loads a banner ad into its layout, shows or hides a store-review
 * button, and closes only through its finish button. Builder collects the activity, the unit id
 * and an optional listener, and create() passes the builder itself to the private constructor. The
 * dialog reads every setting from the builder only when onCreate runs. Every listener call is
 * null-safe, so with no listener set the buttons still open the store page or dismiss the dialog.
 */
package job.good.coin.coinapplication.exchange

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import job.good.coin.coinapplication.R
import job.good.coin.coinapplication.key.HHAdKey

/**
 * The leaving dialog: a banner ad for the builder's unit id, a review button (when asked for) that
 * opens the app's store page, and a finish button. Only the finish button reports onFinish.
 */
class TedAdmobDialog private constructor(private val builder: Builder) : Dialog(builder.activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ted_admob)

        val adView = findViewById<AdView>(R.id.dialogAdView)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = builder.unitId
        // onAdShow fires only once the banner has actually loaded, not when the dialog opens, so a
        // banner that never loads reports nothing.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                builder.listener?.onAdShow()
            }
        }
        adView.loadAd(HHAdKey.getAdRequest())

        val reviewButton = findViewById<Button>(R.id.reviewButton)
        reviewButton.visibility = if (builder.showReviewButton) View.VISIBLE else View.GONE
        reviewButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The market: scheme asks the store app for this activity's own package page; the
            // dialog stays open after the click.
            intent.data = Uri.parse("market://details?id=" + builder.activity.packageName)
            builder.activity.startActivity(intent)
            builder.listener?.onReviewClick()
        }

        findViewById<Button>(R.id.finishButton).setOnClickListener {
            // Dismissing before onFinish means the dialog is already closed when the listener
            // reacts, for example by finishing the activity.
            dismiss()
            builder.listener?.onFinish()
        }
    }

    /**
     * Both setters return the builder so calls chain; showReviewButton starts false, so the review
     * button is GONE unless asked for.
     */
    class Builder(val activity: Activity, val adType: Int, val unitId: String) {
        var listener: OnBackPressListener? = null
        var showReviewButton = false

        fun setOnBackPressListener(listener: OnBackPressListener): Builder {
            this.listener = listener
            return this
        }

        fun showReviewButton(show: Boolean): Builder {
            showReviewButton = show
            return this
        }

        fun create(): TedAdmobDialog = TedAdmobDialog(this)
    }
}
