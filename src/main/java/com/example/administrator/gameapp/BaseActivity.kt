/*
 * Base for screens that show the coin balance. Subclasses supply updateBalance, and onResume calls
 * it each time the screen comes back. balance and liveCount read and write the "setting"
 * preferences file, so every subclass sees the same values.
 */
package com.example.administrator.gameapp

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

abstract class BaseActivity : AppCompatActivity() {
    abstract fun updateBalance()
    private var toast : Toast? = null

    override fun onResume() {
        super.onResume()
        updateBalance()
    }

    /**
     * Cancels the previous toast first, so a new message replaces the old one instead of waiting
     * behind it.
     */
    protected fun Context.toast(msg: String) {
        toast?.cancel()
        toast = Toast.makeText(this,msg,Toast.LENGTH_LONG)
        toast?.show()
    }

    protected var balance: Int
        get() = getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getInt("balance", 0)
        set(value) {
            getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("balance", value)
                    .apply()
        }

    /**
     * Reads 5 when nothing is stored yet.
     */
    protected var liveCount: Int
        get() = getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getInt("live", 5)
        set(value) {
            getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("live", value)
                    .commit()
        }
}
