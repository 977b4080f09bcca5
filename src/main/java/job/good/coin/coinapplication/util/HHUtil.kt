/*
 * Helpers for picking a string resource by device language and for applying a bundled asset font
 * to a TextView.
 */
package job.good.coin.coinapplication.util

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import java.util.Locale

fun getStringForKorOrEng(context: Context, korean: Int, eng: Int): String = when (Locale.getDefault()
        .language) {
    // Both labels resolve to the language code, so any Korean locale such as ko-KR picks the
    // Korean resource; all others get English.
    Locale.KOREAN.language, Locale.KOREA.language -> {
        context.getString(korean)
    }
    else -> {
        context.getString(eng)
    }
}

fun fontTf(context: Context, textView: TextView) {
    textView.typeface = Typeface.createFromAsset(context.assets, "fonts/hanna.ttf")
}
