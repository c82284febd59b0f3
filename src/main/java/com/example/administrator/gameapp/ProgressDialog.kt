/*
 * Full-screen, non-cancelable loading dialog that formats a progress number into the loading_text
 * string, starting at 0. setProgress updates the number later.
 */
package com.example.administrator.gameapp

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView

class ProgressDialog : BaseFullScreenDialog() {

    private var loadTextView :TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =  super.onCreateDialog(savedInstanceState)
        loadTextView = dialog.findViewById(R.id.load_text_view)
        loadTextView!!.text = getString(R.string.loading_text,0.toString())
        return dialog
    }

    fun setProgress(progress : Int){
        // Does nothing before onCreateDialog has found the text view.
        loadTextView?.apply {
            text = getString(R.string.loading_text,progress.toString())
        }
    }

    override val contentView: Int
        get() = R.layout.progress_dialog
}
