/*
 * Shows one web page under a title, both passed through the arguments by newInstance and read back
 * in onCreateView. JavaScript is enabled, and a plain WebViewClient keeps link navigation inside
 * this WebView instead of handing it to another app.
 */
package job.good.coin.coinapplication.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import job.good.coin.coinapplication.R

/**
 * Shows one web page under its title; links open inside the same view.
 */
class WebviewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        // Without arguments the title is null and the TextView shows nothing.
        view.findViewById<TextView>(R.id.webTitle).text = arguments?.getString(ARG_TITLE)

        val webView = view.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // A missing url falls back to an empty string rather than null.
        webView.loadUrl(arguments?.getString(ARG_URL) ?: "")
        return view
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(url: String, title: String): WebviewFragment {
            val fragment = WebviewFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_URL, url)
                putString(ARG_TITLE, title)
            }
            return fragment
        }
    }
}
