package app.util3

import android.util.Base64
import java.security.MessageDigest

object Md5Hasher {
    /**
     * The MD5 digest of the UTF-8 text, Base64 without line breaks.
     */
    fun md5Base64(text: String): String =
        Base64.encodeToString(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
}
