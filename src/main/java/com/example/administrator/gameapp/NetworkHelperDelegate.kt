/*
 * Property delegate that reports whether the active network is connected, asking
 * ConnectivityManager on every read.
 */
package com.example.administrator.gameapp

import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.app.FragmentActivity
import kotlin.reflect.KProperty

interface NetworkHelperDelegate {
    operator fun getValue(activity: FragmentActivity, property: KProperty<*>) : Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // Null when no network is active, which counts as offline.
        return activeNetwork != null &&
                activeNetwork.isConnected
    }

    /**
     * Writes are ignored; each read checks the network again.
     */
    operator fun setValue(splashActivity: SplashActivity, property: KProperty<*>, value: Boolean) {
    }

}
