/*
 * Lowercases text as it enters a field. The nested filter returns a replacement only when the
 * inserted range holds an uppercase character.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields.helpers

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import java.util.Locale

interface InputFilterHelper : InputFilter {

    class AllLowerInputFilter : InputFilter {
        override fun filter(
            source: CharSequence, start: Int, end: Int,
            dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence? {
            // One uppercase character lowercases the whole inserted range, so "aB" becomes "ab"; a
            // styled source keeps its spans.
            for (i in start until end) {
                if (Character.isUpperCase(source[i])) {
                    val chars = CharArray(end - start)
                    TextUtils.getChars(source, start, end, chars, 0)
                    val s = String(chars).lowercase(Locale.getDefault())
                    if (source is Spanned) {
                        val sp = SpannableString(s)
                        TextUtils.copySpansFrom(source, start, end, null, sp, 0)
                        return sp
                    } else {
                        return s
                    }
                }
            }
            // Null tells the framework to keep the input as typed.
            return null
        }
    }

}
