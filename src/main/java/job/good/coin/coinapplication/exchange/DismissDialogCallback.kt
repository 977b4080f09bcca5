/*
 * Dialog button callback that only dismisses the dialog it was clicked in, whichever button action
 * triggered it.
 */
package job.good.coin.coinapplication.exchange

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class DismissDialogCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
