/*
 * Base for dialogs shown with FullScreenDialogTheme that the user cannot close with back or with a
 * touch outside; subclasses give the layout through contentView.
 */
package com.example.administrator.gameapp

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.support.annotation.LayoutRes

abstract class BaseFullScreenDialog : DialogFragment() {
    /**
     * Reset to true each time the view is destroyed.
     */
    var available = true

    @get:LayoutRes
    protected abstract val contentView: Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.FullScreenDialogTheme)
        dialog.setContentView(contentView)
        setCancelable(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        available = true
    }
}
