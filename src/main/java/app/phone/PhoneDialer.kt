/*
 * Starts phone calls directly and turns a TextView's text into a tappable number. dialNumber trims
 * the number and checks CALL_PHONE, then hands an ACTION_CALL start to JobManager.runMain. It
 * returns false on null or blank input, a missing permission, or an exception. linkifyPhoneNumber
 * wraps the view's whole text in a DialClickableSpan. Tapping that span opens the dialer with the
 * number filled in instead of calling it.
 */
package app.phone

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belrorix.android.apis.utils.threading.JobManager

/**
 * Util to start a phone call and linkify a phone number (converts a plain-text phone number into a clickable link).
 */
object PhoneDialer {
    fun dialNumber(context: Context, phoneNumber: String?): Boolean {
        try {
            // The trim predicate strips spaces and control characters at both ends. A null or
            // all-blank number returns false before any intent is built.
            val number: String? = phoneNumber?.trim { it <= ' ' }?.takeIf { it.isNotEmpty() } ?: return false
            val dialIntent = Intent(Intent.ACTION_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number)
                .setData(Uri.parse("tel:$number"))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION)

            // Without CALL_PHONE nothing starts, and the method returns false.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CALL_PHONE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Returning true means the permission check passed and the start was handed to
                // runMain, not that the call began.
                JobManager.runMain { context.safeStartActivity(dialIntent) }
                return true
            }
        } catch (_: Exception) {
        }

        return false
    }

    fun linkifyPhoneNumber(dataView: TextView) {
        val dataText: CharSequence? = dataView.text
        // Blank text becomes null, which makes the span length below zero.
        val txt: String? = dataText?.toString().takeUnless { it.isNullOrBlank() }
        val clickableSpan: DialClickableSpan = DialClickableSpan(txt, dataView)
        val spannableString = SpannableString(dataView.text)
        // The span covers the full text, from 0 to the trimmed-free original length; with null txt
        // it covers 0 to 0.
        spannableString.setSpan(clickableSpan, 0, txt?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dataView.text = spannableString
        // ClickableSpan only receives taps when the view uses LinkMovementMethod.
        dataView.movementMethod = LinkMovementMethod.getInstance()
    }

    class DialClickableSpan(private val number: String?, private val view: TextView) : ClickableSpan() {
        override fun onClick(widget: View) {
            // ACTION_DIAL only opens the dialer with the number filled in, so this path needs no
            // CALL_PHONE permission.
            view.context.startActivity(
                Intent(Intent.ACTION_DIAL)
                    .setData(Uri.parse("tel:$number"))
            )
        }

        /**
         * Draws the link blue and without an underline instead of using the theme's link style.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = Color.BLUE
        }
    }

    private fun Context.safeStartActivity(intent: Intent) {
        startActivity(intent)
    }
}
