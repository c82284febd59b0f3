/*
 * Info popup built on BaseDialog, with a close image that dismisses it.
 */
package com.example.administrator.gameapp

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView

class InfoDialog : BaseDialog() {
    override val contentView: Int
        get() = R.layout.info_dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =super.onCreateDialog(savedInstanceState)
        // Works only after super has set the content view.
        dialog.findViewById<ImageView>(R.id.close_image_view).setOnClickListener { dismiss()}
        return dialog
    }
}
