/*
 * Non-cancelable alert telling the user there is no connection. Its positive button runs
 * onPositiveClick, which the host sets before the button is pressed.
 */
package com.example.administrator.gameapp

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Build
import android.os.Bundle

class NoInternetDialog : DialogFragment() {
    /**
     * When null, the button only closes the dialog.
     */
    var onPositiveClick : (()->Unit)? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the Material alert theme only on API 21 and later, where it exists; older versions
        // use the default builder.
        fun dialog(context: Context) =

                if (Build.VERSION.SDK_INT >= 21)
                    AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                else AlertDialog.Builder(context)
        return dialog(activity)
                .setTitle("No Internet Connection!")
                .setMessage("Make sure network connection is active and try again")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes) { _, _ ->

                    onPositiveClick?.invoke()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()

    }
}
