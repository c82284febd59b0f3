/*
 * Builds a plain Dialog for subclasses that only name a layout through contentView. The dialog has
 * no title bar, uses the full-screen flag, has a transparent background, and closes on back or on
 * a touch outside it.
 */
package com.example.administrator.gameapp

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.Window
import android.view.WindowManager

abstract class BaseDialog : DialogFragment() {

    @get:LayoutRes
    protected abstract val contentView: Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity)
        if (dialog.window != null) {
            with(dialog.window!!) {
                // requestFeature must run before setContentView below, so the window is set up
                // first.
                requestFeature(Window.FEATURE_NO_TITLE)
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        dialog.setContentView(contentView)
        return dialog
    }
}
