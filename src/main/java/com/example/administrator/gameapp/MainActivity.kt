/*
 * Home screen: hides the back image and shows the balance on each resume through updateBalance.
 * One image opens MegaLotteryActivity, and the two other play images answer with a toast.
 */
package com.example.administrator.gameapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<ImageView>(R.id.back_image_view).visibility = View.GONE
        findViewById<TextView>(R.id.title_text_view).text = "Best Casino"

        findViewById<ImageView>(R.id.imageView6).setOnClickListener {
            startGameActivity()
        }

        findViewById<ImageView>(R.id.play_image_view_2).setOnClickListener {
            // Only a message; the balance is not checked or changed here.
            toast("No enough coins")
        }

        findViewById<ImageView>(R.id.play_image_view_3).setOnClickListener {
            toast("No enough coins")
        }
    }

    /**
     * Called from BaseActivity.onResume, so the figure is current after returning from a game.
     */
    override fun updateBalance() {
        findViewById<TextView>(R.id.balance_text_view).text = balance.toString()

    }


    private fun startGameActivity() {
        startActivity(Intent(this, MegaLotteryActivity::class.java))
    }


}
