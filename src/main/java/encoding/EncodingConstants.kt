/*
 * Names UTF-8 as a shared charset constant.
 */
package encoding

import java.nio.charset.Charset

object EncodingConstants {
    val CHARSET: Charset = Charsets.UTF_8
}
