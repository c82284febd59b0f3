/*
 * Runs a 5x5 pick game in which each cell holds a hidden value from 0 to 4, the player reveals up
 * to five distinct cells, and the five revealed values decide a coin reward. Every change to the
 * field, the revealed flags, the pick order, the rewards and the tap count is saved at once to the
 * "settings" preferences file, so onCreate can rebuild an unfinished round. The fifth pick pays
 * out, disables the board and posts a one-second reset. That reset draws a new field, refills the
 * lives and clears the saved round. Lives and balance come from BaseActivity.
 */
package com.example.administrator.gameapp

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.Random

/**
 * Field values 0 to 4, one per picture; each must stay distinct.
 */
private const val FIELD_GRUSHA = 0
private const val FIELD_BANAN = 1
private const val FIELD_VISHNIA = 2
private const val FIELD_VINO = 3
private const val FIELD_CLUBNIKA = 4

class MegaLotteryActivity : BaseActivity() {

    /**
     * Taps made in the current round, from 0 to 5; it indexes pressedIndex and rewardData.
     */
    var tapCount = 0
    var random = Random()
    /**
     * Hidden value of each cell, in the same order as gameFieldImageViews.
     */
    var fieldData = IntArray(25)
    /**
     * True for cells already revealed this round; those show their picture instead of the cover.
     */
    var fieldState = BooleanArray(25) {
        false
    }
    /**
     * Values picked this round, in tap order; -1 marks an empty slot after a reset or a load.
     */
    var rewardData = IntArray(5)
    /**
     * Cell indexes tapped this round, in tap order; a cell already listed here ignores further
     * taps.
     */
    var pressedIndex = IntArray(5)

    /**
     * Lazy, so the views are looked up only after setContentView in onCreate has run.
     */
    val gameFieldImageViews by lazy {
        listOf<ImageView>(
            findViewById(R.id.image_view_1_1),
            findViewById(R.id.image_view_1_2),
            findViewById(R.id.image_view_1_3),
            findViewById(R.id.image_view_1_4),
            findViewById(R.id.image_view_1_5),
            findViewById(R.id.image_view_2_1),
            findViewById(R.id.image_view_2_2),
            findViewById(R.id.image_view_2_3),
            findViewById(R.id.image_view_2_4),
            findViewById(R.id.image_view_2_5),
            findViewById(R.id.image_view_3_1),
            findViewById(R.id.image_view_3_2),
            findViewById(R.id.image_view_3_3),
            findViewById(R.id.image_view_3_4),
            findViewById(R.id.image_view_3_5),
            findViewById(R.id.image_view_4_1),
            findViewById(R.id.image_view_4_2),
            findViewById(R.id.image_view_4_3),
            findViewById(R.id.image_view_4_4),
            findViewById(R.id.image_view_4_5),
            findViewById(R.id.image_view_5_1),
            findViewById(R.id.image_view_5_2),
            findViewById(R.id.image_view_5_3),
            findViewById(R.id.image_view_5_4),
            findViewById(R.id.image_view_5_5)
        )
    }
    /**
     * Starts at 1 and grows with each reset, and generateFieldData draws resetCounter + 1 times
     * per cell. It is not saved, so it starts again at 1 with each new activity.
     */
    var resetCounter = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mega_lottery)
        fieldData = loadFieldData()
        saveFieldData(fieldData)
        fieldState = loadFieldState()
        rewardData = loadRewardData()
        pressedIndex = loadPressedIndex()
        // The restored tap count must match the filled slots of pressedIndex and rewardData, since
        // the next tap writes at that index.
        tapCount = loadTapCount()

        // Maps a cell value to its picture; any value outside 0 to 4 shows the cover image.
        fun pictureFor(i: Int): Int = when(i) {
            FIELD_GRUSHA -> R.drawable.bt_grusha
            FIELD_BANAN -> R.drawable.bt_banan
            FIELD_VISHNIA -> R.drawable.bt_cherry
            FIELD_VINO -> R.drawable.bt_vino
            FIELD_CLUBNIKA -> R.drawable.bt_clubnika
            else -> R.drawable.bt_game
        }

        // Redraws every cell from fieldState and fieldData, so a restored round shows the cells
        // already picked.
        fun initFieldUi() {
            gameFieldImageViews.forEachIndexed { index, view ->
                if (fieldState[index]) {
                    view.setImageResource(pictureFor(fieldData[index]))
                } else {
                    view.setImageResource(R.drawable.bt_game)
                }
            }
        }

        fun rewardUser() {
            // Counts how many of the five picks hold each value; a value missing from the map
            // counts as 0, and -1 slots are not counted.
            val g = rewardData.groupBy { it }
            val zeros = g[0]?.count() ?: 0
            val ones = g[1]?.count() ?: 0
            val twos = g[2]?.count() ?: 0
            val threes = g[3]?.count() ?: 0
            val fours = g[4]?.count() ?: 0
            // The first matching branch wins, so at most one reward is paid, and with only five
            // picks no two values can both reach 3. Example: picks 3,3,3,1,1 give threes == 3, so
            // the balance grows by 100. Picks 0,1,2,3,4 match no branch and pay nothing.
            when {
                zeros == 3 -> balance += 30
                zeros == 4 -> balance += 60
                zeros == 5 -> balance += 120
                ones == 3 -> balance += 50
                ones == 4 -> balance += 80
                ones == 5 -> balance += 150
                twos == 3 -> balance += 20
                twos == 4 -> balance += 50
                twos == 5 -> balance += 100
                threes == 3 -> balance += 100
                threes == 4 -> balance += 180
                threes == 5 -> balance += 220
                fours == 3 -> balance += 200
                fours == 4 -> balance += 300
                fours == 5 -> balance += 500
            }
            // The balance setter writes to preferences, so this only redisplays the stored value.
            updateBalance()
        }

        fun resetGame() {
            // Cells stay disabled during the one-second delay, because a tap there would write
            // pressedIndex[5] while tapCount is 5 and go out of bounds.
            gameFieldImageViews.forEach { it.isEnabled = false }
            // Handler() binds to the looper of the calling main thread, so the reset runs on the
            // UI thread 1000 ms later.
            Handler().postDelayed({
                // Raised first, so generateFieldData below uses the new count.
                resetCounter++
                rewardData.indices.forEach { rewardData[it] = -1 }
                pressedIndex.indices.forEach { pressedIndex[it] = -1 }
                fieldState.indices.forEach { fieldState[it] = false }
                tapCount = 0
                saveTapCount(tapCount)
                saveRewardData(rewardData)
                savePressedIndex(pressedIndex)
                saveFieldState(fieldState)
                // Lives refill to 5 before initLiveBar redraws them.
                liveCount = 5
                // Each new cell value differs from the old value at the same position.
                fieldData = generateFieldData()
                saveFieldData(fieldData)
                gameFieldImageViews.forEachIndexed { i, view ->
                    view.tag = fieldData[i]
                }
                initLiveBar()
                initFieldUi()
                gameFieldImageViews.forEach { it.isEnabled = true }
            }, 1000)
        }

        // Draws the restored field before the listeners are attached.
        initFieldUi()

        // Each view's tag carries its cell value to the listener below. resetGame rewrites the
        // tags after it draws a new field, so the listeners never read fieldData.
        gameFieldImageViews.forEachIndexed { index: Int,
                                             imageView: ImageView ->
            imageView.tag = fieldData[index]
            imageView.setOnClickListener {
                if (!pressedIndex.contains(index)) {
                    // tapCount is the tap number within the round, 0 to 4, so each tap fills the
                    // next slot of pressedIndex and rewardData.
                    pressedIndex[tapCount] = index
                    // Each change is saved at once, so a round left partway resumes at the same
                    // point.
                    savePressedIndex(pressedIndex)
                    fieldState[index] = true
                    saveFieldState(fieldState)
                    imageView.setImageResource(pictureFor(imageView.tag.toString().toInt()))
                    rewardData[tapCount] = imageView.tag.toString().toInt()
                    saveRewardData(rewardData)
                    // The post-decrement compares the old value, so the tap that takes lives from
                    // 1 to 0 ends the round. Example: starting with 5 lives, the fifth tap sees 1
                    // and pays out.
                    if (liveCount-- == 1) {
                        rewardUser()
                        resetGame()
                    }
                    // Redraws the hearts now; after the fifth tap they all show empty until the
                    // delayed reset refills them.
                    initLiveBar()
                    // This runs before the delayed reset, so tapCount stays at 5 until the posted
                    // block sets it back to 0.
                    tapCount++
                    saveTapCount(tapCount)
                }
            }
        }

        // MainActivity hides the same view id, so it is made visible here.
        findViewById<ImageView>(R.id.back_image_view).apply {
            visibility = View.VISIBLE
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.title_text_view).text = "Mega Lottery"
        findViewById<ImageView>(R.id.info_image_view).setOnClickListener {
            showInfoPopup()
        }
        initLiveBar()
    }

    /**
     * The tap count and the round arrays are kept in "settings", apart from the balance and lives
     * in the "setting" file used by BaseActivity.
     */
    private fun loadTapCount(): Int {
        return getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getInt("cc_key", 0)
    }

    fun saveTapCount(tapCount: Int) {
        getSharedPreferences("settings", Context.MODE_PRIVATE)
            .edit().putInt("cc_key", tapCount).apply()
    }

    private fun loadPressedIndex(): IntArray {
        // Missing keys read as -1, the empty-slot marker.
        val result = IntArray(5) { -1 }
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in result.indices) {
            result[i] = sharedPreferences.getInt("pressed_data_$i", -1)
        }
        return result
    }

    fun savePressedIndex(pressedIndex: IntArray) {
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in pressedIndex.indices) {
            // One edit and apply per slot; each write lands in memory at once and reaches disk
            // asynchronously.
            sharedPreferences.edit().putInt("pressed_data_$i", pressedIndex[i]).apply()
        }
    }

    private fun loadRewardData(): IntArray {
        val result = IntArray(5) { -1 }
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in result.indices) {
            result[i] = sharedPreferences.getInt("reward_data_$i", -1)
        }
        return result
    }

    fun saveRewardData(rewardData: IntArray) {
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in rewardData.indices) {
            sharedPreferences.edit().putInt("reward_data_$i", rewardData[i]).apply()
        }
    }

    private fun loadFieldState(): BooleanArray {
        // Missing keys read as unrevealed.
        val result = BooleanArray(25) { false }
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in result.indices) {
            result[i] = sharedPreferences.getBoolean("field_state_$i", false)
        }
        return result
    }

    fun saveFieldState(fieldState: BooleanArray) {
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in fieldState.indices) {
            sharedPreferences.edit().putBoolean("field_state_$i", fieldState[i]).apply()
        }
    }

    private fun loadFieldData(): IntArray {
        val result = IntArray(25)
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in result.indices) {
            // With no saved field, each cell defaults to a fresh random value from 0 to 4, which
            // onCreate stores at once, so a round left early comes back with the same field.
            result[i] = sharedPreferences.getInt("field_data_$i", Random().nextInt(5))
        }
        return result
    }

    fun saveFieldData(fieldData: IntArray) {
        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        for (i in fieldData.indices) {
            sharedPreferences.edit().putInt("field_data_$i", fieldData[i]).apply()
        }
    }

    override fun updateBalance() {
        findViewById<TextView>(R.id.balance_text_view).text =
            balance.toString()
    }

    /**
     * Builds a whole new field, one value per view, and reads the current fieldData so that every
     * cell changes.
     */
    fun generateFieldData(): IntArray {
        // draws resetCounter + 1 times and retries until the cell gets a different value
        fun pickValue(index: Int): Int {
            val current = fieldData[index]
            var next = 0
            // Only the last draw counts: with resetCounter 2, steps 0, 1 and 2 draw three times
            // and the third value is used.
            for (step in 0..resetCounter) {
                random = Random()
                next = random.nextInt(5)
            }
            // The recursion repeats until the draw differs; each retry has a 4 in 5 chance to
            // succeed, so the depth stays small.
            return if (current == next) pickValue(index) else next
        }
        return Random().apply { random = this }.let {
            val result = IntArray(25)
            // Sized by the views list, which has 25 entries, like the arrays.
            gameFieldImageViews.indices.forEach { result[it] = pickValue(it) }
            result
        }
    }

    fun initLiveBar() {
        // A value n from 0 to 5 shows live_image_view_1 to n full and the rest empty; any other
        // value leaves the images unchanged.
        when (liveCount) {
            0 -> {
                findViewById<ImageView>(R.id.live_image_view_1).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_2).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_3).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_4).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_5).setImageResource(R.drawable.life_empty)
            }
            1 -> {
                findViewById<ImageView>(R.id.live_image_view_1).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_2).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_3).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_4).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_5).setImageResource(R.drawable.life_empty)
            }
            2 -> {
                findViewById<ImageView>(R.id.live_image_view_1).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_2).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_3).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_4).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_5).setImageResource(R.drawable.life_empty)
            }
            3 -> {
                findViewById<ImageView>(R.id.live_image_view_1).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_2).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_3).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_4).setImageResource(R.drawable.life_empty)
                findViewById<ImageView>(R.id.live_image_view_5).setImageResource(R.drawable.life_empty)
            }
            4 -> {
                findViewById<ImageView>(R.id.live_image_view_1).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_2).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_3).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_4).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_5).setImageResource(R.drawable.life_empty)
            }
            5 -> {
                findViewById<ImageView>(R.id.live_image_view_1).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_2).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_3).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_4).setImageResource(R.drawable.life_full)
                findViewById<ImageView>(R.id.live_image_view_5).setImageResource(R.drawable.life_full)
            }
        }
    }

    private fun showInfoPopup() {
        // Uses the framework fragmentManager, which matches the android.app.DialogFragment base of
        // InfoDialog.
        InfoDialog().show(fragmentManager, "info")
    }
}
