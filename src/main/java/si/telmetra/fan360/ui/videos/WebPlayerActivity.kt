/*
 * Shows a web page in a WebView. Callers launch it through start, which puts the address into the
 * intent, and onCreate sets up the WebView and loads that address.
 */
package si.telmetra.fan360.ui.videos

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.activity_web_player.*

import org.jetbrains.anko.intentFor

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity

class WebPlayerActivity: BaseActivity() {

    override fun getLayoutId() = R.layout.activity_web_player
    private var url: String? = null

    companion object {
        const val URL_EXTRA = "ui.videos.WebPlayerActivity_urlExtra"
        fun start(context: Context, url: String) {
            context.startActivity(context.intentFor<WebPlayerActivity>().apply {
                putExtra(URL_EXTRA, url)
            })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webView.webChromeClient = WebChromeClient()
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.webViewClient = WebViewClient()
        // Scripts on the loaded page may run and open windows.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // With no extra, url stays null and nothing is loaded, so the WebView stays blank.
        url = intent.extras?.getString(URL_EXTRA)
        url?.let {
            webView.loadUrl(it)
        }

        app.component.inject(this)
    }

}
