/*
 * Shows the page from the "url" extra full-screen in a WebView with JavaScript, zoom, popups and
 * DOM storage enabled. Two callback paths share state with the activity. The chrome client's
 * progress reports show or update a progress dialog and hide the WebView, while the view client's
 * stopProgress flag ends that once the page first becomes visible. While resumed, a repeating
 * timer keeps a touch listener that checks connectivity on each press and shows a no-internet
 * dialog. Back walks the WebView's history before leaving.
 */
package com.example.administrator.gameapp

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

class WWWActivity : AppCompatActivity() {
    /**
     * Cleared when a page starts and set once it first becomes visible; while set, further
     * progress reports only hide the dialog.
     */
    private var stopProgress: Boolean = false;
    private var countDownTimer: CountDownTimer? = null
    val noInternetDialog by lazy { NoInternetDialog() }
    /**
     * Its available flag is cleared by showProgress when the dialog is shown, and hideProgress
     * dismisses only while it is cleared.
     */
    private val progressDialog by lazy { ProgressDialog() }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_www);
        findViewById<WebView>(R.id.web_view).webChromeClient = (MyWebChromeClient())
        findViewById<WebView>(R.id.web_view).webViewClient = (MyWebViewClient())


        findViewById<WebView>(R.id.web_view).settings.apply {
            // enable zoom
            setSupportZoom(true)
            this.builtInZoomControls = true
            useWideViewPort = true
            // To enable javascript on the page
            this.javaScriptEnabled = true

            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }
        findViewById<WebView>(R.id.web_view).isFocusable = true;
        findViewById<WebView>(R.id.web_view).isFocusableInTouchMode = true;
        var settings = findViewById<WebView>(R.id.web_view).settings
        settings.javaScriptEnabled = true
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.web_view).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // Without this extra the WebView stays blank.
        if (intent.hasExtra("url")) {
            findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url"));
        }


    }

    override fun onResume() {
        super.onResume()
        // Counts 10 s in 1 s ticks and restarts itself in onFinish, so it runs until onPause
        // cancels it. Each tick installs the touch listener again, replacing the previous one.
        countDownTimer = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<WebView>(R.id.web_view).setOnTouchListener { _, event ->
                    Log.d("TouchDebug", "OnTouch")
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            Log.d("TouchDebug", "OnTouch:ACTION_DOWN")
                            // Returning true consumes the press so the page gets no touch while
                            // offline; false lets the WebView handle it normally.
                            if (!isNetworkAvailable()) {
                                // The isVisible check keeps repeated presses from showing the same
                                // dialog fragment twice.
                                if (noInternetDialog.isVisible == false)
                                    noInternetDialog.show(fragmentManager, "internet")
                                true;

                            } else {
                                if (noInternetDialog.isVisible)
                                    noInternetDialog.dismiss()
                                false;
                            }
                        }
                        else -> false
                    }
                }
            }

            override fun onFinish() {
                start();
            }
        }
        countDownTimer?.start();
    }

    override fun onPause() {
        super.onPause()
        // Cancelled and cleared here and rebuilt in onResume, so no timer ticks while the activity
        // is paused.
        countDownTimer?.cancel()
        countDownTimer = null
    }


    fun isNetworkAvailable(): Boolean {

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        // Reflects only whether the active network reports itself connected, not whether the
        // page's server answers.
        val isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected

        Log.d("TouchDebug", "Network: $isAvailable")
        return isAvailable
    }


    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack();
        } else {
            finish()
        }
    }

    private fun showProgress(newProgress: Int) {
        // After the page is visible, late progress callbacks close the dialog instead of reopening
        // it.
        if (stopProgress) {
            hideProgress()
            return
        }
        findViewById<WebView>(R.id.web_view).visibility = View.INVISIBLE;

        // The first call shows the dialog; later calls update it only once the fragment is
        // resumed, so updates arriving before that are dropped.
        if (progressDialog.available) {
            progressDialog.show(fragmentManager, "progress")
            progressDialog.available  = false
        } else {
            if (progressDialog.isResumed)
                progressDialog.setProgress(newProgress)
        }
    }

    private fun hideProgress() {
        findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE;
        // dismissAllowingStateLoss lets this run even after the activity's state has been saved.
        if (!progressDialog.available)
            progressDialog.dismissAllowingStateLoss()
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            // For example, reports of 10, 60 and 100 show the dialog, set it to 60 if it is
            // resumed, then hide it and reveal the page.
            if (newProgress == 100) {
                hideProgress()
            } else {
                showProgress(newProgress)
            }
        }
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                stopProgress = false;
        }
        /**
         * This can fire before progress reaches 100, so the dialog closes early and stays closed
         * for the rest of that load.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            stopProgress = true;
            hideProgress()
        }
    }

}
