/*
 * Decides which screen follows the splash. While online, a background coroutine fetches a JSON
 * reply from a URL built with the device's ANDROID_ID. It then switches to the UI thread and opens
 * WWWActivity with the reply's "url" when "id" is 1, or MainActivity otherwise. Failures retry
 * after 300 ms, and when offline a Snackbar offers a manual retry. Both next screens finish the
 * splash without animation.
 */
package com.example.administrator.gameapp

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import java.net.URL
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.newFixedThreadPoolContext
import kotlinx.coroutines.experimental.android.UI
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * Two-thread pool for the network call, closed in onDestroy along with the activity.
     */
    private val backgroundContext = newFixedThreadPoolContext(2, "bg")
    private var job: Job? = null
    /**
     * As a delegated property, its getValue runs on every read, so each loadContent call checks
     * again.
     */
    private val isOnline by NetworkHelperDelegateImpl()

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        loadContent()
        }
    fun loadContent() {
        if (isOnline) {
            job = launch(backgroundContext) {
                try {
                    val result = loadData()
                    var jsonObject = JSONObject(result)

                    // toIntOrNull turns a non-numeric id into null, which falls to the else
                    // branch; a missing "id" key makes get throw and takes the retry path.
                    var status = jsonObject.get("id").toString().toIntOrNull()


                    // Adding UI to this coroutine's context keeps job as the parent, which is how
                    // cancelling job in onDestroy reaches this step.
                    launch(coroutineContext + UI){
                        when (status) {
                        1 -> {
                            //open webView
                            var url = jsonObject.opt("url");
                            // When status is 1 but the url is absent or empty, nothing opens and
                            // the splash stays.
                            if (url != null && url.toString().length > 0)
                                // Quote characters are stripped first, e.g. a value of "abc" with
                                // surrounding quotes becomes abc.
                                openWebView(url.toString().replace("\"", "", true))
                        }
                        else -> openMainActivity()
                        }
                    }
                } catch (e: Exception) {
                    // Each failure waits 300 ms, then starts a fresh attempt that re-checks
                    // isOnline and replaces job.
                    delay(300)
                    loadContent()
                    e.printStackTrace()
                }
            }
        } else {
            val root = findViewById<ConstraintLayout>(R.id.root);
            showSnackbar(root, "No Internet Connection!", 3000, "Retry", View.OnClickListener {
                loadContent()
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancellation takes effect at the retry delay, so no further attempts start after the
        // screen is gone, and the UI step of a request still in flight never runs.
        job?.cancel()
        backgroundContext.close()
    }

    @SuppressLint("HardwareIds")
    fun loadData(): String {
        // The ID fills the string resource's format argument, so each device requests its own URL.
        val android_id = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        var url = URL(getString(R.string.url, android_id))
        // readText blocks until the whole body arrives, so this must run on backgroundContext and
        // never on the UI thread.
        return url.readText()
    }

    fun showSnackbar(view: View, message: String, duration: Int, buttonText: String, listener: View.OnClickListener) {
        Snackbar.make(view, message, duration).setAction(buttonText, listener).show()
    }

    fun openMainActivity() {
        var intent = Intent(this, MainActivity::class.java);
        startActivity(intent);
        end();
    }

    fun openWebView(url:String) {
        var intent = Intent(this, WWWActivity::class.java);
        intent.putExtra("url", url)
        startActivity(intent);
        end();
    }

    /**
     * Finishing after startActivity drops the splash from the back stack, and
     * overridePendingTransition(0, 0) suppresses the exit animation.
     */
    private fun end() {
        finish()
        overridePendingTransition(0, 0)
    }

}
