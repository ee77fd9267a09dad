/*
 * Shows a snooze picker inside a host container. show() packs the tick labels, readout labels and
 * snooze lengths into the fragment arguments, and setupViews() reads them back when the view is
 * inflated. The seek bar position indexes all three arrays, so they must line up entry for entry.
 * Confirming converts the chosen length from minutes to milliseconds and hands it to the suspend
 * listener set through setExtensionListener, which decides whether the dialogue closes. Cancel and
 * back remove the dialogue directly.
 */
package com.belrorix.android.apis.ui.buildingblocks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import app.ui.widgets.SeekBarTickLabelsListener

import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.coroutines.launchUI

class CountdownSnoozeDialogue : CustomArgsFragment() {
    private var tickLabels = arrayOf("One", "Two", "6h", "", "Five")
    /**
     * Starts as the same array as tickLabels. setupViews replaces it from the arguments, and the
     * seek bar listener shows these strings while tickLabels label the scale.
     */
    private var realLabels = tickLabels
    /**
     * Snooze lengths in minutes, one per seek bar position; stays empty unless the arguments carry
     * them.
     */
    private var lengths = longArrayOf()
    /**
     * The default accepts every length, so OK closes the dialogue when no listener was set.
     */
    private var onExtensionListener: (suspend (Long) -> Boolean) = { true }

    // Removes this dialogue from the fragment manager it was added to
    private fun removeSelf() {
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    private inner class CancelListener : View.OnClickListener {
        override fun onClick(v: View) {
            removeSelf()
        }
    }

    inner class OnOkay : View.OnClickListener {
        override fun onClick(v: View) {
            launchUI {
                // Selected length is in minutes, the listener gets milliseconds
                val snoozeLength = run {
                    // Leaves the coroutine without calling the listener when the view or seek bar
                    // is gone, for example after the view was destroyed.
                    val view = this@CountdownSnoozeDialogue.view ?: return@launchUI
                    val seekBar = view.findViewById<SeekBar>(R.id.countdown_snooze_seekbar) ?: return@launchUI
                    // Example: a length of 15 at the chosen position gives 15 * 60 * 1000 = 900000
                    // ms.
                    lengths[seekBar.progress] * 60 * 1000L
                }

                // A false result keeps the dialogue open, letting the listener reject the length.
                if (onExtensionListener(snoozeLength)) {
                    removeSelf()
                }
            }
        }
    }

    private fun setupViews(view: View) {
        tickLabels = arguments?.getStringArray("TickLabels") ?: tickLabels
        realLabels = arguments?.getStringArray("RealLabels") ?: realLabels
        lengths = arguments?.getLongArray("VALUES") ?: longArrayOf()
        val scale = view.findViewById<ImageView>(R.id.countdown_snooze_scale)
        val seekBar = view.findViewById<SeekBar>(R.id.countdown_snooze_seekbar)
        val textView = view.findViewById<TextView>(R.id.countdown_snooze_readout)
        // The readout starts from tickLabels at the current position, but once the bar moves it
        // shows realLabels instead.
        textView.text = tickLabels[seekBar.progress]
        // Positions run from 0 to size - 1, so progress always indexes the label arrays; five
        // labels give a max of 4.
        seekBar.max = tickLabels.size - 1
        seekBar.setOnSeekBarChangeListener(SeekBarListener(realLabels, textView))
        scale.addOnLayoutChangeListener(SeekBarTickLabelsListener(scale, seekBar, tickLabels))
        view.findViewById<View>(R.id.countdown_snooze_ok).setOnClickListener(OnOkay())
        view.findViewById<View>(R.id.countdown_snooze_cancel).setOnClickListener(CancelListener())
    }

    /**
     * Returns the dialogue so this call can be chained straight after show().
     */
    fun setExtensionListener(onExtensionListener: (suspend (Long) -> Boolean)): CountdownSnoozeDialogue {
        this.onExtensionListener = onExtensionListener
        return this
    }

    override fun back(): Boolean {
        removeSelf()
        return super.back()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.countdown_snooze_layout, container, false).also { setupViews(it) }
    }

    private class SeekBarListener(private val boxLabels: Array<String>, private val readoutView: TextView) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // progress stays within 0..max, which setupViews sized to the tick labels.
            readoutView.text = boxLabels[progress]
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}

    }

    companion object {
        fun show(activity: FragmentActivity, container: Int, rulerValues: Array<String>, realValues: Array<String>, lengths: LongArray): CountdownSnoozeDialogue {
            val mgr = activity.getSupportFragmentManager()
            // A fragment already under the "Dialogue" tag is removed in the same transaction that
            // adds the new one, so a repeat call replaces it instead of stacking a second
            // dialogue.
            val prev = mgr.findFragmentByTag("Dialogue")
            val trans = mgr.beginTransaction()
            if (prev != null) {
                trans.remove(prev)
            }
            val fragment = CountdownSnoozeDialogue()
            val bundle = Bundle()
            // These keys must match the ones setupViews reads.
            bundle.putStringArray("TickLabels", rulerValues)
            bundle.putStringArray("RealLabels", realValues)
            bundle.putLongArray("VALUES", lengths)
            fragment.arguments = bundle

            trans.add(container, fragment, "Dialogue")
            trans.commit()

            return fragment
        }
    }
}
